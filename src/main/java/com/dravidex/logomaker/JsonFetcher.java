/*
 * Sends an HTTP POST with no body to the given URL, reads the whole response as ISO-8859-1 text
 * with a newline after each line, and parses it as a JSON object. Each stage logs its own failure
 * and carries on, so the caller gets null rather than an exception when the text does not parse.
 */
package com.dravidex.logomaker;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFetcher {

    public static JSONObject fetchJson(String url) {
        String json = "";
        StringBuilder sb = new StringBuilder();
        InputStream is = null;

        //http post
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);

            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
        }
        //convert response to string
        try {
            // If the connection failed, is is still null here, so reading fails, the failure is
            // logged, and json keeps its initial value.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            json = sb.toString();
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
        } finally {
            try {
                // Closing in finally releases the stream even when reading fails.
                if (is != null) is.close();
            } catch (IOException e) {
            }
        }

        //try to parse the string to a JSON object
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            Log.e("log_tag", "Error parsing data " + e.toString());
            return null;
        }
    }
}
