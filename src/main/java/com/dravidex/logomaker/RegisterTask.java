/*
 * Registers an account in the background by posting the email, the password and a comma-joined
 * list of purchased logo ids as a form to a server URL taken from resources, then parsing the JSON
 * reply. On success it stores the returned token and email in static fields of LogoMakerActivity
 * and in its shared preferences, and the listener gets onResult(1) on the UI thread. On failure
 * errorMessage is shown as a toast. onPreExecute resets the message, doInBackground runs register,
 * and onPostExecute hands the result to showResult.
 */
package com.dravidex.logomaker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

class RegisterTask extends AsyncTask<Void, Void, Boolean> {
    Context context = null;
    private Exception exception;
    String email = "";
    String password = "";
    String logoIds = "";
    String errorMessage;
    private OnResultListener listener;

    public RegisterTask(String email, String password, Context context) {
        this.email = email;
        this.password = password;
        this.context = context;

        // Appends each purchased id followed by a comma, so ids {7, 9} give "7,9," with a trailing
        // comma; with no purchased ids logoIds stays empty.
        if (LogoMakerActivity.draftsDialog.getPurchasedIds() != null) {
            for (int i = 0; i < LogoMakerActivity.draftsDialog.getPurchasedIds().length; i++) {
                logoIds = logoIds + LogoMakerActivity.draftsDialog.getPurchasedIds()[i] + ",";
            }
        }
    }

    protected Boolean register(Void... urls) {

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(context.getResources().getString(R.string.url_3));

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("function", "register"));
                nameValuePairs.add(new BasicNameValuePair("email", email));
                nameValuePairs.add(new BasicNameValuePair("password", password));
                nameValuePairs.add(new BasicNameValuePair("logo_ids", logoIds));
                // The pairs go in the request body URL-encoded as form fields.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpClient.execute(httpPost);

                // Get the response
                BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line = "";
                StringBuffer sb = new StringBuffer();

                // Lines are joined without separators; JSON treats line breaks only as whitespace,
                // so parsing is unaffected.
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }

                JSONObject obj = new JSONObject(sb.toString());
                // Only the first element of the "android" array is read; a missing key or an empty
                // array throws JSONException, which the outer catch turns into a false result.
                JSONArray jsonArray = obj.getJSONArray("android");

                // Codes 1 to 6 each map to a message; for example error_code "3" sets the
                // already-in-use text and the method returns false.
                if (jsonArray.getJSONObject(0).has("error_code")) {
                    if (jsonArray.getJSONObject(0).getString("error_code").equals("1")) {
                        errorMessage = "Please fill all form.\n";
                    }
                    if (jsonArray.getJSONObject(0).getString("error_code").equals("2")) {
                        errorMessage = "Please enter a valid password.\n";
                    }
                    if (jsonArray.getJSONObject(0).getString("error_code").equals("3")) {
                        errorMessage = "Email you entered is already in use.\n";
                    }
                    if (jsonArray.getJSONObject(0).getString("error_code").equals("4")) {
                        errorMessage = "Please enter a valid email address.\n";
                    }
                    if (jsonArray.getJSONObject(0).getString("error_code").equals("5")) {
                        errorMessage = "No logo added into users account.\n";
                    }
                    if (jsonArray.getJSONObject(0).getString("error_code").equals("6")) {
                        errorMessage = "Registration is not completed.\n";
                    }
                    if (errorMessage != "") {
                        return false;
                    }
                }

                // Reached when no error path has returned; the token and email come from the same
                // first object.
                LogoMakerActivity.userToken = jsonArray.getJSONObject(0).getString("token");
                LogoMakerActivity.userEmail = jsonArray.getJSONObject(0).getString("email_address");

                SharedPreferences.Editor editor = LogoMakerActivity.prefs.edit();

                editor.putString("useremail", LogoMakerActivity.userEmail);
                editor.putString("token", LogoMakerActivity.userToken);

                // commit writes synchronously on this background thread, so the stored login is in
                // place before showResult runs.
                editor.commit();

                return true;
            } catch (ClientProtocolException e) {
                // Network failures get the server_unreachable text and fall through to the final
                // return false once finally has run.
                errorMessage = context.getString(R.string.server_unreachable);
                Log.d("Error", e.toString());
            } catch (IOException e) {
                errorMessage = context.getString(R.string.server_unreachable);
                Log.d("Error", e.toString());
            } finally {
                // Runs on every exit from the inner try, including the early returns, and releases
                // the client's connections.
                httpClient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            // Catches anything else, such as JSONException from a malformed reply, and keeps it in
            // exception.
            this.exception = e;
            Log.d("Error", e.toString());
            return false;
        }
        return false;
    }

    public void setListener(OnResultListener listener) {
        this.listener = listener;
    }

    /**
     * Success calls the listener, which must be set before the task finishes. Failure toasts
     * errorMessage.
     */
    protected void showResult(Boolean result) {

        if (result) {
            listener.onResult(1);
        } else {
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Runs off the UI thread; the toast and the listener call happen later in onPostExecute on
        // the UI thread.
        return register(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Set on the UI thread before doInBackground runs, so each run begins with no message.
        errorMessage = "";
    }
}
