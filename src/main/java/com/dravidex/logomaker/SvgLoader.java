/*
 * Holds one logo's metadata and, on request, downloads its encrypted SVG text and places it in the
 * shared editor held in LogoMakerActivity's static fields. startFetch creates a new AsyncTask each
 * time. onPreExecute shows a blocking progress dialog, and doInBackground does the HTTP GET and
 * decryption off the UI thread, leaving the result in svgText. onPostExecute, back on the UI
 * thread, closes the dialog. It then either shows an error toast or replaces every type-3 layer
 * with a new SvgLogo, adding any pending company name once as a text layer below it. The stored
 * context is used for resources, the dialog and toasts.
 */
package com.dravidex.logomaker;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Downloads an encrypted SVG logo and places it in the editor.
 */
public class SvgLoader {

    private SvgCallback listener;
    private String thumbUrl, svgUrl, title;

    /**
     * premium 1 marks a paid entry for the list adapter; both values are later handed to SvgLogo,
     * where they land in its z and styleId parameters.
     */
    private Integer type, premium;
    Context context;

    public SvgLoader(Integer type, String thumbUrl, String svgUrl, String title, Integer premium, Context context) {
        this.type = type;
        this.thumbUrl = thumbUrl;
        this.svgUrl = svgUrl;
        this.title = title;
        this.premium = premium;
        this.context = context;
    }

    // scales a value given for a 540px reference screen to the current screen
    int scaleForScreen(int val) {
        // The product is computed in int before the float division: on a 1080 by 1920 screen, val
        // 40 gives 1920*40/540 = 142.2, truncated to 142.
        return (int) (Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels) * val / 540.0F);
    }

    public Integer getPremium() {
        return premium;
    }

    public String decrypt(String encryptedData) {
        byte [] decrypted = null;
        try {
            // The key bytes come from a string resource in the default charset; AES accepts only
            // 16, 24 or 32 key bytes.
            String cryptoPass = context.getResources().getString(R.string.svg_security_key);

            SecretKeySpec skeySpec = new SecretKeySpec(cryptoPass.getBytes(), "AES");

            // ECB with PKCS5 padding has to match how the served data was encrypted; the response
            // is Base64 text, decoded before the cipher runs.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            decrypted = cipher.doFinal(Base64.decodeBase64(encryptedData.getBytes()));

        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return new String(decrypted);
    }

    public void setListener(SvgCallback listener) {
        this.listener = listener;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    /* Downloads the SVG of this logo and adds it to the editor */
    public void startFetch() {
        // A new task per call, because an AsyncTask instance can execute only once; quick repeated
        // calls each run their own download.
        new FetchSvgTask().execute();
    }

    public class FetchSvgTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Written on the worker thread and read in onFetchResult afterwards; it stays "" when the
         * download fails.
         */
        String svgText = "";
        ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            try {

                HttpGet httpGet = new HttpGet(svgUrl);
                HttpClient httpClient = new DefaultHttpClient();
                // Blocking request, made on the worker thread with a new DefaultHttpClient for
                // every run.
                HttpResponse response = httpClient.execute(httpGet);

                // Only status 200 counts as success; any other status, or a parse or IO exception
                // below, returns false and leads to the error toast.
                if (response.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    String encryptedData = EntityUtils.toString(entity);

                    svgText = decrypt(encryptedData);

                    return true;
                } else {
                    return false;
                }

            } catch (ParseException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the UI thread, which is where the editor, dialog and views may
            // be touched.
            this.onFetchResult(result);
        }


        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait...");
            progressDialog.setTitle("Image Loading");
            progressDialog.show();
            // Not cancellable, so the user cannot dismiss it; onFetchResult closes it for both
            // outcomes.
            progressDialog.setCancelable(false);
        }


        protected void onFetchResult(Boolean success) {
            progressDialog.cancel();

            if (!success) {
                Toast.makeText(context.getApplicationContext(), "Unable to fetch data from server", Toast.LENGTH_LONG).show();
            } else {
                try {

                    // Layers are collected first and removed in a second loop, so removeObject
                    // never changes the layer collection while it is being iterated.
                    Vector<BaseLayer> toRemove = new Vector<>();

                    // deselect everything and remove any other SVG objects (type 3) from the editor
                    for (BaseLayer obj : LogoMakerActivity.editor.state.layers) {
                        obj.setSelected(false);
                        // Type 3 is the value SvgLogo sets for itself, so only earlier logos are
                        // removed, while every layer is deselected.
                        if (obj.type == 3) {
                            toRemove.add(obj);
                        }
                    }

                    for (BaseLayer obj : toRemove) {
                        if (obj.type == 3) {
                            LogoMakerActivity.editor.removeObject(obj);
                        }
                    }

                    toRemove.removeAllElements();


                    // smaller side of the canvas
                    int base;
                    if (LogoMakerActivity.editor.getCanvasWidth() >= LogoMakerActivity.editor.getCanvasHeight()) {
                        base = LogoMakerActivity.editor.getCanvasHeight();
                    } else {
                        base = LogoMakerActivity.editor.getCanvasWidth();
                    }

                    // add small padding
                    float initialWidth = (float) (base / 1.5 - scaleForScreen(40));

                    // add svg as object to editor
                    SvgLogo svgObj = new SvgLogo(svgText, initialWidth, 300, 300, type, premium, context, null);

                    // For a logo taller than wide, it is rebuilt with width*width/height as the
                    // new target, so the height, which scales with the width, ends near the first
                    // width; a 578 by 867 logo gets a target of about 385.
                    if (svgObj.getHeight() > svgObj.getWidth()) {
                        svgObj = new SvgLogo(svgText, (svgObj.getWidth() * svgObj.getWidth() / svgObj.getHeight()), 300, 300, type, premium, context, null);
                    }

                    svgObj.setX(LogoMakerActivity.editor.getCanvasWidth() / 2);
                    // Y is half the logo height plus a 60-pixel reference margin scaled to the
                    // screen.
                    svgObj.setY(svgObj.getHeight() / 2 + scaleForScreen(60));
                    svgObj.setSelected(true);

                    // need to refresh the picker panel
                    svgObj.refreshPalette();

                    LogoMakerActivity.editor.addObject(svgObj);
                    LogoMakerActivity.editor.invalidate();

                    String compText = LogoMakerActivity.companyName;
                    // A name counts only if something is left after removing newlines and spaces,
                    // so " \n " adds no text.
                    if (compText.length() > 0 && compText.replace("\n", "").replace(" ", "").length() > 0) {
                        // save the current state
                        LogoMakerActivity.editor.pushState();

                        int txSize = scaleForScreen(45);
                        // dominantColor always returns a colour string, "#444444" when it finds no
                        // usable non-white fill.
                        String bg = svgObj.dominantColor();

                        int txColor = Color.parseColor(bg);

                        // The 300, 700 position is temporary; the text is moved under the logo
                        // below.
                        TextElement tx = new TextElement(300, 700, txSize, txColor, LogoEditor.getCurrentFont(), compText, LogoMakerActivity.editor.defaultBold, LogoMakerActivity.editor.defaultItalic, 0, 0, 0, context);
                        tx.setSelected(false);

                        int midPoint = LogoMakerActivity.editor.getCanvasWidth() / 2;

                        // Adds half the logo height, half the text height and a scaled 12-pixel
                        // gap to the logo's Y, so with centred positions the text sits just under
                        // the logo.
                        int txY = svgObj.getY() + svgObj.getHeight() / 2 + tx.getHeight() / 2 + scaleForScreen(12);

                        tx.setX(midPoint);
                        tx.setY(txY);

                        LogoMakerActivity.editor.addObject(tx);
                        LogoMakerActivity.editor.invalidate();
                        // Cleared so that later logo loads do not add the name again.
                        LogoMakerActivity.companyName = "";
                    } else {
                        // With no name, the logo's dominant colour becomes the editor's current
                        // colour instead.
                        LogoMakerActivity.editor.setCurrentColor(Color.parseColor(svgObj.dominantColor()));
                    }

                    // hide the logo list
                    LogoMakerActivity.imageListLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    // Any exception while placing the logo, such as an SVG parse failure from
                    // SvgLogo, ends here; the layers removed above are not restored.
                    Toast.makeText(context, "A problem occured while loading the logo, please try another one", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }
    }
}
