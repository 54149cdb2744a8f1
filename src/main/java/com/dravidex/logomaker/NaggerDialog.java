/*
 * Shows a rating prompt with three buttons and records in the given SharedPreferences, under one
 * boolean key, whether the user has opted out. Rate opens the store listing and then saves the
 * opt-out, Later only closes the dialog, and Never saves the opt-out without opening anything.
 * Callers can check isNaggingDismissed to decide whether to show the prompt again.
 */
package com.dravidex.logomaker;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class NaggerDialog extends Dialog {

    private SharedPreferences preferences = null;
    /**
     * The flag under this key is only ever set to true here and is never cleared by this class.
     */
    private final String prefKey = "naggingDismissed";

    public NaggerDialog(Context context, SharedPreferences preferences) {
        super(context);
        this.preferences = preferences;
    }

    private View.OnClickListener rateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The dismissal is saved even when no app handles the market link.
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dravidex.logomaker"));
            try {
                getContext().startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
            }

            saveDismissal();
        }
    };

    private View.OnClickListener laterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes without writing the flag, so isNaggingDismissed stays false and the prompt
            // can appear again.
            dismiss();
        }
    };

    private View.OnClickListener neverListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveDismissal();
        }
    };

    private void saveDismissal() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(prefKey, true);
        // commit writes synchronously, so the flag is stored before the dialog closes.
        editor.commit();
        dismiss();
    }

    public boolean isNaggingDismissed() {
        // Defaults to false when the key has never been written.
        return preferences.getBoolean(prefKey, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nagger);
        setTitle(R.string.naggertitle);

        // Listeners are attached after setContentView, because findViewById needs the inflated
        // nagger layout.
        Button button = (Button) findViewById(R.id.button_yes);
        button.setOnClickListener(rateListener);

        button = (Button) findViewById(R.id.button_later);
        button.setOnClickListener(laterListener);

        button = (Button) findViewById(R.id.button_never);
        button.setOnClickListener(neverListener);
    }
}
