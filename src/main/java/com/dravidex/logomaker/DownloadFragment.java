/*
 * Hosts the save screen. The draft button saves the editor state under a typed name. The JPG and
 * PNG buttons open a dialog of nine export sizes, each a scale of the canvas width from 0.2 to
 * 3.5. Each size button calls startDownload, which either opens a purchase dialog (when the logo
 * needs buying and the scale is above 0.33) or asks for a filename, calls
 * LogoMakerActivity.saveLogo and requests an interstitial ad. checkPurchaseStatus reads the
 * pending logo id back from shared preferences, rebuilds open dialogs, syncs purchased ids and
 * hides the banner, with all editor, billing and draft state read through LogoMakerActivity's
 * static fields.
 */
package com.dravidex.logomaker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFragment extends Fragment {

	/**
	 * Built anew on each showInterstitial call that passes the ads and network check, and set back
	 * to null in onAdClosed.
	 */
	InterstitialAd interstitialAd;

	LinearLayout jpgButton, pngButton, draftButton;
	/**
	 * Kept so checkPurchaseStatus can tell which dialogs are open and hide or rebuild them after a
	 * purchase.
	 */
	MaterialDialog pngDialog,jpgDialog,purchaseDialog;

    /**
     * Stays null when setupAdView skips the banner, which is why showAd, hideAd and
     * checkPurchaseStatus test it before use.
     */
    AdView adView = null;
    /**
     * Set by getLogoPurchaseType from the logo layer, or from preferences in checkPurchaseStatus,
     * and 0 until either runs. isLogoPurchased compares against it, so getLogoPurchaseType must
     * run first, as isDownloadAllowed ensures.
     */
    int purchasedLogoId = 0;

    /**
     * Both storage permissions are requested together, though requestStoragePermission checks only
     * the write permission before asking.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Passed as the second customView argument of every MaterialDialog built here, and nothing in
     * this class changes it.
     */
    boolean dismissable = true;

    // Logos of purchase type 1 can only be downloaded in large sizes once bought.
    private boolean isDownloadAllowed() {
        // The && short-circuits: for any purchase type other than 1, isLogoPurchased is never
        // called. For type 1, getLogoPurchaseType has already refreshed purchasedLogoId before the
        // lookup.
        boolean allowed = true;
        if( getLogoPurchaseType() == 1 && !isLogoPurchased() ) { allowed = false; }
        return allowed;
    }

    /**
     * Scans layers in order and stops at the first of type 3, casting it to SvgLogo. Its getZ
     * value becomes purchasedLogoId and its getStyleId is returned. With no such layer it returns
     * 0 and leaves purchasedLogoId as it was, so the download is allowed.
     */
    private int getLogoPurchaseType() {
        int type = 0;
        for( BaseLayer layer: LogoMakerActivity.editor.state.layers) {
            if( layer.type == 3) {
                purchasedLogoId = ((SvgLogo)layer).getZ();
                type = ((SvgLogo)layer).getStyleId();
                break;
            }
        }
        return type;
    }

    /**
     * Linear search of the drafts dialog's purchased ids for purchasedLogoId, where a null array
     * counts as not purchased. Example: ids {4, 9} with purchasedLogoId 9 returns true at the
     * second step.
     */
    private boolean isLogoPurchased() {
        boolean purchased = false;
        int[] purchasedStyles = LogoMakerActivity.draftsDialog.getPurchasedIds();
        if( purchasedStyles != null ) {
            for( int i=0;i<purchasedStyles.length;i++ ) {
                if( purchasedStyles[i] == purchasedLogoId ) {
                    purchased = true;
                    break;
                }
            }
        }
        return purchased;
    }

    /**
     * The JPG dialog passes type 0 and the PNG dialog type 1; value is the scale of the canvas
     * width, and transparent is a request for a transparent background.
     */
    private void startDownload(final int type,final double value,final boolean transparent) {
        // Only a scale above 0.33 on a logo that isDownloadAllowed rejects leads to the purchase
        // dialog. The options 0.2, 0.25 and 0.33 never reach it and always go to the filename
        // dialog.
        if((!isDownloadAllowed() && value > 0.33 && type == 0) || (!isDownloadAllowed() && value > 0.33 && type == 1)) {
            // Stored in purchaseDialog so checkPurchaseStatus can hide it once the purchase is
            // recorded.
            purchaseDialog = new MaterialDialog.Builder(getContext()).title("Purchase").customView(R.layout.purchase,dismissable).positiveText("Later").build();
            purchaseDialog.show();
            LinearLayout purchase = (LinearLayout) purchaseDialog.getCustomView().findViewById(R.id.purchase);
            purchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The logo id is written to preferences before the billing flow starts, so
                    // checkPurchaseStatus can read which logo the flow was for.
                    SharedPreferences.Editor editor = LogoMakerActivity.prefs.edit();
                    editor.putInt("logo_id_to_purchased", purchasedLogoId);
                    // commit writes synchronously, so the id is on disk before launchPurchaseFlow
                    // is reached.
                    editor.commit();

                    try {
                        if (LogoMakerActivity.billingHelper != null) LogoMakerActivity.billingHelper.endAsync();
                        // The outcome of the flow is delivered to
                        // LogoMakerActivity.purchaseFinishedListener, not to this click handler.
                        LogoMakerActivity.billingHelper.launchPurchaseFlow(getActivity(), "logo_premium", 1400, LogoMakerActivity.purchaseFinishedListener, "");
                        DraviDexApplication.getInstance().trackEvent("Logo Purchase", "Purchase Button Clicked", "Purchase Button Clicked");

                    } catch (Exception e) {
                        // Reached on any exception from the launch, including a null
                        // billingHelper. The error is tracked as its own event and the user sees a
                        // long toast.
                        e.printStackTrace();
                        DraviDexApplication.getInstance().trackEvent("Logo Purchase", "Purchase Button Clicked Error", "Purchase Button Clicked Error");
                        Toast.makeText(getActivity(), "Please try again a few times, or get support from support@app.example", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else
        {
            // The permission is only requested, not awaited: the filename dialog opens at once,
            // whatever the user answers.
            requestStoragePermission(getActivity());

            // The default name appends the current milliseconds, so repeated downloads get
            // distinct suggested names.
            new MaterialDialog.Builder(getContext())
                    .title(R.string.select_name).content("You can rename the filename if you want.")
                    .inputType(InputType.TYPE_CLASS_TEXT).positiveText("Download").negativeText("Cancel")
                    .input("Filename", "Logo_" + System.currentTimeMillis(), new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog,
                                      CharSequence input) {
                            // Scales above 3 force an opaque output; of the nine options, only 3.5
                            // is above 3.
                            boolean transparentOutput = value > 3 ? false : transparent;
                            DraviDexApplication.getInstance().trackEvent("Logo Download", "Downloaded a Logo", "Downloaded a Logo");
                            // The interstitial is requested only after the saveLogo call returns.
                            LogoMakerActivity.saveLogo(input.toString(), false,type, value, transparentOutput);
                            showInterstitial();
                        }

                    }).show();
        }
    }

    /**
     * Static and given the activity explicitly, so it needs no fragment instance. When write
     * access is missing, both storage permissions are requested with request code 1.
     */
    public static void requestStoragePermission(Activity activity) {
        int writePermission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        }
    }

    /**
     * Does nothing when setupAdView made no banner.
     */
    void showAd() {
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }

	void showInterstitial() {

        // Proceeds only when the activity's adsAllowed flag is set and the connectivity service
        // reports an active network; otherwise the call has no effect.
        if (LogoMakerActivity.adsAllowed && ((ConnectivityManager) getActivity().
                getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null) {
            // The listener shows the ad as soon as it loads, so it appears right after the
            // download rather than on a later trigger.
            interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId(getString(R.string.adMob_interstitial));

            AdRequest.Builder adBuilder = new AdRequest.Builder();
            AdRequest ad;
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitialAd.show();
                }

                @Override
                public void onAdClosed() {
                    System.gc();
                    // Clearing the listener and the field drops this fragment's references to the
                    // closed ad; System.gc only asks for a collection.
                    interstitialAd.setAdListener(null);
                    interstitialAd = null;
                }
            });

            ad = adBuilder.build();
            interstitialAd.loadAd(ad);
        }
    }

    /**
     * Builds the JPG size dialog from the download_options layout, whose rows are the ids
     * png_download_1 to png_download_9; showPngDialog reuses the same layout.
     */
    protected void showJpgDialog() {
        jpgDialog = new MaterialDialog.Builder(getContext())
                .title("Download JPG in different sizes")
                .customView(R.layout.download_options, dismissable).positiveText("Later").build();
        jpgDialog.show();

        View view = jpgDialog.getCustomView();

        LinearLayout saveJpg1 = (LinearLayout) view.findViewById(R.id.png_download_1);
        LinearLayout saveJpg2 = (LinearLayout) view.findViewById(R.id.png_download_2);
        LinearLayout saveJpg3 = (LinearLayout) view.findViewById(R.id.png_download_3);
        LinearLayout saveJpg4 = (LinearLayout) view.findViewById(R.id.png_download_4);
        LinearLayout saveJpg5 = (LinearLayout) view.findViewById(R.id.png_download_5);
        LinearLayout saveJpg6 = (LinearLayout) view.findViewById(R.id.png_download_6);
        LinearLayout saveJpg7 = (LinearLayout) view.findViewById(R.id.png_download_7);
        LinearLayout saveJpg8 = (LinearLayout) view.findViewById(R.id.png_download_8);
        LinearLayout saveJpg9 = (LinearLayout) view.findViewById(R.id.png_download_9);

        TextView t1 = (TextView) view.findViewById(R.id.download_option_1);
        TextView t2 = (TextView) view.findViewById(R.id.download_option_2);
        TextView t3 = (TextView) view.findViewById(R.id.download_option_3);
        TextView t4 = (TextView) view.findViewById(R.id.download_option_4);
        TextView t5 = (TextView) view.findViewById(R.id.download_option_5);
        TextView t6 = (TextView) view.findViewById(R.id.download_option_6);
        TextView t7 = (TextView) view.findViewById(R.id.download_option_7);
        TextView t8 = (TextView) view.findViewById(R.id.download_option_8);
        TextView t9 = (TextView) view.findViewById(R.id.download_option_9);

        // Labels give the output width per option. Example: a 1080px canvas shows 216, 270, 360,
        // 540, 1080, 1620, 2160, 3240 and 3780px. Integer division truncates the first four, and
        // the 1.5 and 3.5 products are cast to int after multiplying.
        int width = LogoMakerActivity.editor.getCanvasWidth();

        t1.setText( (width/5) + "px" );
        t2.setText( (width/4) + "px" );
        t3.setText( (width/3) + "px" );
        t4.setText( (width/2) + "px" );
        t5.setText( (width*1) + "px" );
        t6.setText( (int)(width*1.5) + "px" );
        t7.setText( (width*2) + "px" );
        t8.setText( (width*3) + "px" );
        t9.setText( (int)(width*3.5) + "px" );

        // Only buttons four to nine, the sizes above 0.33, are restyled. The first three keep their
        // layout background in both states.
        if( isDownloadAllowed() ) {
            saveJpg4.setBackgroundResource(R.drawable.download_btn);
            saveJpg5.setBackgroundResource(R.drawable.download_btn);
            saveJpg6.setBackgroundResource(R.drawable.download_btn);
            saveJpg7.setBackgroundResource(R.drawable.download_btn);
            saveJpg8.setBackgroundResource(R.drawable.download_btn);
            saveJpg9.setBackgroundResource(R.drawable.download_btn);
        } else {
            saveJpg4.setBackgroundResource(R.drawable.download_btn_disabled);
            saveJpg5.setBackgroundResource(R.drawable.download_btn_disabled);
            saveJpg6.setBackgroundResource(R.drawable.download_btn_disabled);
            saveJpg7.setBackgroundResource(R.drawable.download_btn_disabled);
            saveJpg8.setBackgroundResource(R.drawable.download_btn_disabled);
            saveJpg9.setBackgroundResource(R.drawable.download_btn_disabled);
        }

        // Each button passes type 0 and the scale matching its label order: 0.2, 0.25, 0.33, then
        // 0.5, 1.0, 1.5, 2.0, 3.0 and 3.5.
        saveJpg1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDownload(0,0.2,false);
            }
        });

        saveJpg2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDownload(0,0.25,false);
            }
        });

        saveJpg3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDownload(0,0.33,false);
            }
        });

        // From this button on, the scale is above 0.33, so a tap opens the purchase dialog when
        // isDownloadAllowed is false.
        saveJpg4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDownload(0,0.5,false);
            }
        });

        saveJpg5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDownload(0,1.0,false);
            }
        });

        saveJpg6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDownload(0,1.5,false);
            }
        });

        saveJpg7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDownload(0,2.0,false);
            }
        });

        saveJpg8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDownload(0,3.0,false);
            }
        });

        saveJpg9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDownload(0,3.5,false);
            }
        });
    }

    /**
     * Mirrors showJpgDialog but passes type 1 to startDownload. The dialog is kept in pngDialog so
     * checkPurchaseStatus can rebuild it.
     */
    protected void showPngDialog() {
        pngDialog = new MaterialDialog.Builder(getContext())
                .title("Download PNG in different sizes")
                .customView(R.layout.download_options,dismissable).positiveText("Later").build();
        pngDialog.show();

        View view = pngDialog.getCustomView();
        LinearLayout savePng1 = (LinearLayout) view.findViewById(R.id.png_download_1);
        LinearLayout savePng2 = (LinearLayout) view.findViewById(R.id.png_download_2);
        LinearLayout savePng3 = (LinearLayout) view.findViewById(R.id.png_download_3);
        LinearLayout savePng4 = (LinearLayout) view.findViewById(R.id.png_download_4);
        LinearLayout savePng5 = (LinearLayout) view.findViewById(R.id.png_download_5);
        LinearLayout savePng6 = (LinearLayout) view.findViewById(R.id.png_download_6);
        LinearLayout savePng7 = (LinearLayout) view.findViewById(R.id.png_download_7);
        LinearLayout savePng8 = (LinearLayout) view.findViewById(R.id.png_download_8);
        LinearLayout savePng9 = (LinearLayout) view.findViewById(R.id.png_download_9);

        TextView t1 = (TextView) view.findViewById(R.id.download_option_1);
        TextView t2 = (TextView) view.findViewById(R.id.download_option_2);
        TextView t3 = (TextView) view.findViewById(R.id.download_option_3);
        TextView t4 = (TextView) view.findViewById(R.id.download_option_4);
        TextView t5 = (TextView) view.findViewById(R.id.download_option_5);
        TextView t6 = (TextView) view.findViewById(R.id.download_option_6);
        TextView t7 = (TextView) view.findViewById(R.id.download_option_7);
        TextView t8 = (TextView) view.findViewById(R.id.download_option_8);
        TextView t9 = (TextView) view.findViewById(R.id.download_option_9);

        int width = LogoMakerActivity.editor.getCanvasWidth();

        t1.setText( (width/5) + "px" );
        t2.setText( (width/4) + "px" );
        t3.setText( (width/3) + "px" );
        t4.setText( (width/2) + "px" );
        t5.setText( (width*1) + "px" );
        t6.setText( (int)(width*1.5) + "px" );
        t7.setText( (width*2) + "px" );
        t8.setText( (width*3) + "px" );
        t9.setText( (int)(width*3.5) + "px" );

        // isDownloadAllowed is read once per build, so the button styling changes only when the
        // dialog is rebuilt, as checkPurchaseStatus does.
        if( isDownloadAllowed() ) {
            savePng4.setBackgroundResource(R.drawable.download_btn);
            savePng5.setBackgroundResource(R.drawable.download_btn);
            savePng6.setBackgroundResource(R.drawable.download_btn);
            savePng7.setBackgroundResource(R.drawable.download_btn);
            savePng8.setBackgroundResource(R.drawable.download_btn);
            savePng9.setBackgroundResource(R.drawable.download_btn);
        } else {
            savePng4.setBackgroundResource(R.drawable.download_btn_disabled);
            savePng5.setBackgroundResource(R.drawable.download_btn_disabled);
            savePng6.setBackgroundResource(R.drawable.download_btn_disabled);
            savePng7.setBackgroundResource(R.drawable.download_btn_disabled);
            savePng8.setBackgroundResource(R.drawable.download_btn_disabled);
            savePng9.setBackgroundResource(R.drawable.download_btn_disabled);
        }

        savePng1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(1,0.20,false);
            }
        });
        savePng2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDownload(1,0.25,false);
            }
        });
        savePng3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDownload(1,0.33,false);
            }
        });
        // The first PNG option above 0.33, and so the first one that can be blocked.
        savePng4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDownload(1,0.5,false);
            }
        });
        savePng5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(1,1.0,false);
            }
        });
        savePng6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDownload(1,1.5,false);
            }
        });
        savePng7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDownload(1,2.0,false);
            }
        });
        savePng8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDownload(1,3.0,false);
            }
        });
        savePng9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startDownload(1,3.5,false);
            }
        });
    }

    /**
     * Public entry point for rechecking a purchase. It resolves which logo id to check and, when
     * the drafts dialog reports it as bought, clears the pending id and refreshes dialogs, sync
     * and ads.
     */
    public void checkPurchaseStatus() {

        // A nonzero stored id, saved when the purchase button was tapped, replaces the field. A
        // stored 0 keeps whatever getLogoPurchaseType last set.
        if( LogoMakerActivity.prefs.getInt("logo_id_to_purchased",0) != 0 ) {
            purchasedLogoId = LogoMakerActivity.prefs.getInt("logo_id_to_purchased",purchasedLogoId);
        }

        // The return value acts as a flag: any nonzero result counts as bought, and 0 leaves
        // everything unchanged.
        long result = LogoMakerActivity.draftsDialog.findPurchasedLogo(purchasedLogoId);
        if( result != 0 ) {
            SharedPreferences.Editor editor = LogoMakerActivity.prefs.edit();
            // Stored as 0 so the next call falls back to the field value.
            editor.putInt("logo_id_to_purchased",0);
            editor.commit();

            // Open size dialogs are hidden and rebuilt so their button backgrounds are recomputed
            // by isDownloadAllowed.
            if( jpgDialog != null && jpgDialog.isShowing() ) { jpgDialog.hide(); showJpgDialog(); }
            if( pngDialog != null && pngDialog.isShowing() ) { pngDialog.hide(); showPngDialog(); }
            // Hidden whenever it exists, whether or not it is showing.
            if( purchaseDialog != null ) { purchaseDialog.hide(); }
            // With a token, the purchased ids are posted to the URL in R.string.url_3. Otherwise
            // navigator gets result 5, so setCallback must have run or this call throws.
            if( LogoMakerActivity.userToken != "" ) {
                new SyncLogosTask().execute(new String[]{getActivity().getResources().getString(R.string.url_3)});
            } else {
                navigator.onResult(5);
            }

            // Refreshes the activity's ads flag and hides the banner at once; adView may be null
            // when setupAdView made none.
            LogoMakerActivity.updateAdsFlag();
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts the purchased ids to the server. onPreExecute builds the comma-separated list on the
     * UI thread before doInBackground sends it, so logoIds is complete when the request is built.
     */
    class SyncLogosTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Filled by onPreExecute. Example: ids {4, 9} become "4,9," with a trailing comma, and the
         * field stays empty when there are no purchased ids.
         */
        String logoIds = "";
        protected Boolean syncLogos(String... params)
        {
            try {
                // Form-encoded POST with function, token and logo_ids fields, sent to the URL
                // given as the first parameter.
                HttpPost httpPost = new HttpPost(params[0]);
                HttpClient httpClient = new DefaultHttpClient();
                List postParams = new ArrayList(2);
                postParams.add(new BasicNameValuePair("function","sync_userlogos"));
                postParams.add(new BasicNameValuePair("token",LogoMakerActivity.userToken));
                postParams.add(new BasicNameValuePair("logo_ids",logoIds));
                httpPost.setEntity(new UrlEncodedFormEntity(postParams));
                HttpResponse response = httpClient.execute(httpPost);

                // Returns true only for status 200 with a body whose logos field is a JSON array.
                // Any other status, or a ParseException, IOException or JSONException, returns
                // false.
                if( response.getStatusLine().getStatusCode() == 200 )
                {
                    HttpEntity entity = response.getEntity();
                    String resultObject = EntityUtils.toString(entity);

                    JSONObject json = new JSONObject(resultObject);
                    JSONArray jsonArray = json.getJSONArray("logos");

                    // Each entry is read as an object, so an array holding a non-object throws
                    // JSONException and the task returns false.
                    for( int i = 0;i < jsonArray.length();i++ ) {
                        jsonArray.getJSONObject(i);
                    }

                    return true;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        protected void onSyncResult(Boolean result) {

        }

        public SyncLogosTask() {

        }

        /**
         * Runs off the UI thread, since Android forbids network access on the main thread.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            return syncLogos(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSyncResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground. getPurchasedIds is called again for the
            // null check, the loop bound and each element.
            if( LogoMakerActivity.draftsDialog.getPurchasedIds() != null ) {
                for( int i = 0; i < LogoMakerActivity.draftsDialog.getPurchasedIds().length; i++ ) {
                    logoIds += LogoMakerActivity.draftsDialog.getPurchasedIds()[i] + ",";
                }
            }
        }
    }

    /**
     * Adds the banner first, then wires the three buttons. The draft button saves under a typed
     * name and refreshes the drafts list; the JPG and PNG buttons track an event and open their
     * size dialogs.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_three, container,
				false);

        setupAdView(rootView);

        jpgButton = (LinearLayout) rootView.findViewById(R.id.save_jpg);
		pngButton = (LinearLayout) rootView.findViewById(R.id.save_png);
        draftButton = (LinearLayout) rootView.findViewById(R.id.save_draft);

        draftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new MaterialDialog.Builder(getContext())
                        .title("Save as Draft?")
                        .content("So you can edit it any time you want...")
                        .inputType(InputType.TYPE_CLASS_TEXT).positiveText("Save").negativeText("Cancel")
                        .input("Enter draft name", "Draft_" + System.currentTimeMillis(), new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog,
                                          CharSequence input) {
                                // The drafts list is refreshed after saving so the new draft
                                // appears in it.
                                LogoMakerActivity.draftsDialog.save(LogoMakerActivity.editor.state,input.toString(),false);
                                LogoMakerActivity.draftsDialog.refresh();
                            }
                        }).show();

            }
        });

		jpgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DraviDexApplication.getInstance().trackEvent("Logo Download", "Download JPG Dialog", "Download JPG Dialog");
                showJpgDialog();
            }
        });
		pngButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DraviDexApplication.getInstance().trackEvent("Logo Download", "Download PNG Dialog", "Download PNG Dialog");
                showPngDialog();
            }
		});

		return rootView;
	}

	/**
	 * Receives result 5 from checkPurchaseStatus when there is no user token; null until
	 * setCallback is called.
	 */
	private OnResultListener navigator;

	public void setCallback(OnResultListener callback) {
		navigator = callback;
	}
	void hideAd() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    /**
     * Adds a smart banner to the admob container only when showAds is set and a network is active;
     * otherwise adView stays null. This tests showAds, while showInterstitial tests adsAllowed.
     */
    void setupAdView(View rootView)
    {
        if (LogoMakerActivity.showAds && ((ConnectivityManager) getActivity().
                getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null) {
            adView = new AdView(getActivity());
            adView.setAdUnitId(getString(R.string.adMob_smart));
            adView.setAdSize(AdSize.SMART_BANNER);

            // Find the Ad Container
            ViewGroup adContainer = (ViewGroup)rootView.findViewById(R.id.admob);

            // Add the AdView to it
            adContainer.addView(adView);

            AdRequest.Builder adBuilder = new AdRequest.Builder();

            Log.v("AD STATUS", "BEFORE LISTENER");
            // The listener only logs load and close events and has no effect on layout.
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.v("AD STATUS", "AD LOADED");
                }

                @Override
                public void onAdClosed() {
                    Log.v("AD STATUS", "AD CLOSED");
                    System.gc();
                }
            });

            AdRequest ad = adBuilder.build();

            adView.loadAd(ad);
        }
    }
}
