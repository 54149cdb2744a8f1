/*
 * Checks an in-app purchase with a remote server in the background. doInBackground posts the
 * purchase data and signature as form fields to the URL in R.string.url_4, then reads
 * verification_result from the first object of the response's "android" array. onPreExecute resets
 * the result to 0 first, so a missing or unknown value counts as not verified. On the UI thread,
 * showResult consumes the pending purchase through the activity's billing helper only when the
 * request completed and the server sent 1; in every other case it records an analytics event and
 * shows a toast.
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

class PurchaseVerifier extends AsyncTask<Void, Void, Boolean> {

    	private Exception lastError;
    	String purchaseData = "";
    	String signature = "";
    	billing.Purchase pendingItem;
    	Context context;
    	/**
    	 * Only the value 1 leads to the purchase being consumed; it is set from the strings "0" or
    	 * "1" in the response.
    	 */
    	int verificationResult;
    	
    	public PurchaseVerifier(String purchaseData, String signature, billing.Purchase pendingItem, Context context) {
    		this.purchaseData = purchaseData;
    		this.signature = signature;
    		this.pendingItem = pendingItem;
    		this.context = context;
    	}
    	
        @Override
        protected Boolean doInBackground(Void... v) {
        	try {

    		    HttpClient httpclient = new DefaultHttpClient();
    		    HttpPost httppost = new HttpPost(context.getResources().getString(R.string.url_4));

    		    try {
    		        // Form fields sent to the verification server
    		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    		        nameValuePairs.add(new BasicNameValuePair("purchase_data", purchaseData));
    		        nameValuePairs.add(new BasicNameValuePair("signature", signature));
    		        
    		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

    		        // Execute HTTP Post Request
    		        HttpResponse response = httpclient.execute(httppost);
    		        BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
    		        StringBuffer sb = new StringBuffer();
    		        String line = "";
    		        while ((line = in.readLine()) != null) {
    		            sb.append(line);
    		        }
    		       
    		        JSONObject json = new JSONObject(sb.toString());
    		        JSONArray jArray = json.getJSONArray("android"); 
    		        // Only the strings "0" and "1" change the result; any other value, or a
    		        // missing key, leaves the 0 set in onPreExecute.
    		        if (jArray.getJSONObject(0).has("verification_result")) {
    		        	if (jArray.getJSONObject(0).getString("verification_result").equals("0")) {
        		        	this.verificationResult = 0;
        		        } else if (jArray.getJSONObject(0).getString("verification_result").equals("1")) {
        		        	this.verificationResult = 1;
        		        }
    		        }

    		        // Returns true whenever a JSON response was parsed, even one with no
    		        // verification_result, so true means the call completed, not that the purchase
    		        // is valid.
    		        return true;
    		        
    		    } catch (ClientProtocolException e) {
    		        Log.d("Error", e.toString());
    		    } catch (IOException e) {
    		    	Log.d("Error", e.toString());
    		    }     		
	
        	} catch (Exception e) {
				this.lastError = e;
				Log.d("Error", e.toString());
				return false;
			}
			return false;
        	
        	
        }

        protected void showResult(Boolean en) {
        	Log.v("Verification Post", "YES");
        	if (en) {   
        		if (this.verificationResult == 1) {
                	LogoMakerActivity.billingHelper.consumePurchase(this.pendingItem, LogoMakerActivity.consumeFinishedListener);
                } else {
                	DraviDexApplication.getInstance().trackEvent("Logo Purchase", "Fake Purchase Caught!", "Fake Purchase Caught!");
                	// The two toast texts tell apart a completed check that did not return 1 (text
                	// 1) from a request that did not complete (text 2).
                	Toast.makeText(context, "Purchase Not Verified 1", Toast.LENGTH_LONG).show();
                }
            } else {
            	DraviDexApplication.getInstance().trackEvent("Logo Purchase", "Fake Purchase Caught!", "Fake Purchase Caught!");
            	Toast.makeText(context, "Purchase Not Verified 2", Toast.LENGTH_LONG).show();
            }
         }

        protected void onPreExecute() {
        	super.onPreExecute();
        	Log.v("Verification Pre", "YES");
        	this.verificationResult = 0;
        }

        protected void onPostExecute(Boolean en) {
            showResult(en);
        }
    }
