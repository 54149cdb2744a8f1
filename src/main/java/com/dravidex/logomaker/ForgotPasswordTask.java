/*
 * Sends a password-reset request for one email address off the UI thread and reports the outcome
 * to a listener. AsyncTask runs onPreExecute first, which clears message. It then runs
 * doInBackground, which delegates to sendRequest, and finally onPostExecute, which passes the
 * Boolean to onResult. The message field carries the error text across threads: sendRequest sets
 * it on failure and onResult shows it as a toast when the result is false.
 */
package com.dravidex.logomaker;

import android.content.Context;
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

class ForgotPasswordTask extends AsyncTask<Void, Void, Boolean> {
    	
		String email = "";
		Context context;
		/**
		 * Error text for the toast; reset in onPreExecute and set only by the error-code branches
		 * and the network catches.
		 */
		String message;
		
		public ForgotPasswordTask(String email,Context context){
			this.email = email;
			this.context=context;
		}
		
		
        /**
         * Written by the outer catch in sendRequest; not read in this class.
         */
        private Exception exception;

        /**
         * Posts function=forgot and email to the URL in the url_3 string resource, then parses the
         * JSON reply and returns false on a recognised error code or any exception.
         */
        protected Boolean sendRequest(Void... p) {
			try{
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(context.getResources().getString(R.string.url_3));
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("function", "forgot"));
					nameValuePairs.add(new BasicNameValuePair("email", email));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);
					// readLine drops the line breaks, so the joined body must still form one JSON
					// object.
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	
	
	                StringBuffer sb = new StringBuffer("");
	                  String line = "";
	                 
	                  while ((line = reader.readLine()) != null) 
	                  {
	                      sb.append(line);
	                  }
	                  
	                  JSONObject json = new JSONObject(sb.toString());
	                  
	                  // The reply must hold an "android" array; a missing key or an empty array
	                  // throws JSONException, which the outer catch turns into false.
	                  JSONArray jarr = json.getJSONArray("android");
					  
					  if(jarr.getJSONObject(0).has("error_code"))
					  {
						  
						 // getString coerces the stored value, so a numeric 1 in the JSON also
						 // matches "1".
						 if(jarr.getJSONObject(0).getString("error_code").equals("1"))
						 {
							 message="Enter your email.\n";
						 }
						 if(jarr.getJSONObject(0).getString("error_code").equals("2"))
						 {
							 message="The email you entered does not exists in the system.\n";
						 }
						 if(jarr.getJSONObject(0).getString("error_code").equals("3"))
						 {
							 message="There is an error in the system, please contact support with your account details.\n";
						 }
						 if(jarr.getJSONObject(0).getString("error_code").equals("4"))
						 {
							 message="There is an error at our mail servers at the moment, please try again later.\n";
						 }
					  
						if(message!="")
						{
							return false;
						}
					  }
					 
					  return true;

	
				}
				catch (ClientProtocolException e) {
					// Network errors fall through to the final return false with their own message.
					message=context.getString(R.string.server_unreachable);
					Log.d("Error",e.toString());
				} catch (IOException e) {
					message=context.getString(R.string.server_unreachable);
					Log.d("Error",e.toString());
				} finally {
					// Runs on every exit from the inner try, including the returns, and releases
					// the client's connections.
					httpclient.getConnectionManager().shutdown();
				}
			}
			catch (Exception e) {
				// Exceptions other than the two network ones, such as JSONException, end here with
				// message left as it was.
				this.exception = e;
				Log.d("Error",e.toString());
				return false;
			}
			
			return false;
        }
        
        /**
         * Gets 3 on success and 4 on failure; it must be set before the task finishes, since
         * onResult calls it without a null check.
         */
        OnResultListener listener;
        public void setListener(OnResultListener listener) {
            this.listener = listener;
        }
        
     
        
        protected void onResult(Boolean result) {
        	Log.v("Forgot POST EXECUTE", "YES");
        	if(result)
        	{
        		listener.onResult(3);
        	}
        	else
        	{
        		listener.onResult(4);
        		Toast.makeText(context,message, Toast.LENGTH_LONG).show();
        		
        	}
        }
        
        protected void onPreExecute() {
            super.onPreExecute();
            Log.v("Forgot pre EXECUTE", "YES");
            // Runs on the UI thread before doInBackground, so each run starts with empty error
            // text.
            message="";
            
            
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
