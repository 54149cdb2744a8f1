/*
 * Logs a user in off the UI thread by sending the email, the password and the ids of purchased
 * logos. On success it stores the returned token and email address in LogoMakerActivity's static
 * fields and in its shared preferences. The constructor builds the id list, and doInBackground
 * delegates to sendRequest. onPostExecute then hands the Boolean to onResult, which either
 * notifies the listener or shows message as a toast.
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

class LoginTask extends AsyncTask<Void, Void, Boolean> {
	String email = "";
	String password = "";
	String message;
	/**
	 * Each id is followed by a comma: ids 5 and 9 give "5,9,". The list stays empty when
	 * getPurchasedIds returns null.
	 */
	String logoIds = "";
	Context context;

	/**
	 * Dereferences LogoMakerActivity.draftsDialog, so that dialog must exist before the task is
	 * constructed.
	 */
	public LoginTask(String email, String password, Context context) {
		this.email = email;
		this.password = password;
		this.context = context;
		if (LogoMakerActivity.draftsDialog.getPurchasedIds() != null) {
			for (int i = 0; i < LogoMakerActivity.draftsDialog.getPurchasedIds().length; i++) {
				logoIds = logoIds + LogoMakerActivity.draftsDialog.getPurchasedIds()[i] + ",";
			}
		}
	}

	private Exception exception;

	/**
	 * Posts function=login, email, password and logo_ids to the url_3 resource URL and reads the
	 * reply's "android" array as the reset task does.
	 */
	protected Boolean sendRequest(Void... p) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(context.getResources().getString(R.string.url_3));
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("function", "login"));
				nameValuePairs.add(new BasicNameValuePair("email", email));
				nameValuePairs.add(new BasicNameValuePair("password", password));
				nameValuePairs.add(new BasicNameValuePair("logo_ids", logoIds));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				StringBuffer sb = new StringBuffer("");
				String line = "";

				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}

				JSONObject json = new JSONObject(sb.toString());

				JSONArray jarr = json.getJSONArray("android");

				if (jarr.getJSONObject(0).has("error_code")) {

					// Only error_code "1" has a message; it reports a wrong email or password.
					if (jarr.getJSONObject(0).getString("error_code").equals("1")) {
						message = "Email or Password is wrong.\n";
					}

					if (message != "") {
						return false;
					}
				}
				// Both reads throw JSONException if the entry lacks token or email_address, and
				// that happens before any preference is written, so the outer catch returns false
				// with nothing stored.
				LogoMakerActivity.userToken = jarr.getJSONObject(0).getString("token");
				LogoMakerActivity.userEmail = jarr.getJSONObject(0).getString("email_address");

				SharedPreferences.Editor editor = LogoMakerActivity.prefs.edit();
				editor.putString("useremail", LogoMakerActivity.userEmail);
				editor.putString("token", LogoMakerActivity.userToken);
				// commit writes synchronously, which here happens on the background thread.
				editor.commit();
				return true;

			} catch (ClientProtocolException e) {
				message = context.getString(R.string.server_unreachable);
				Log.d("Error", e.toString());
			} catch (IOException e) {
				message = context.getString(R.string.server_unreachable);
				Log.d("Error", e.toString());
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			this.exception = e;
			Log.d("Error", e.toString());
			return false;
		}

		return false;
	}

	OnResultListener listener;

	public void setListener(OnResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Runs on the UI thread through onPostExecute. Success sends 1 to the listener, while failure
	 * only shows the toast and never calls the listener.
	 */
	protected void onResult(Boolean result) {
		if (result) {
			listener.onResult(1);
		} else {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();

		}
	}

	protected void onPreExecute() {
		super.onPreExecute();
		// Clears message on the UI thread before doInBackground starts.
		message = "";

	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return sendRequest(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onResult(result);

	}
}
