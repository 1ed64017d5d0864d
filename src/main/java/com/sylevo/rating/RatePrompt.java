/*
 * Shows a two-button dialog built with the support library's AlertDialog. The positive button
 * opens the store page through a market: URI, and the negative button has no listener, so it only
 * closes the dialog.
 */
package com.sylevo.rating;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.sylevo.mixgramcollage.R;

/**
 * Asks the user to rate the app. "Rate" opens this package's page in the store app, "Later" just
 * closes the dialog. The context must have an AppCompat theme.
 */
public class RatePrompt {

    private final Context context;

    public RatePrompt(Context context) {
        this.context = context;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setMessage(R.string.rate_prompt_message)
                .setPositiveButton(R.string.rate_prompt_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The id comes from getPackageName, so the link points at whichever
                            // package this code runs in.
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // No store app on this device: there is nowhere to rate.
                        }
                    }
                })
                .setNegativeButton(R.string.rate_prompt_later, null)
                .show();
    }
}
