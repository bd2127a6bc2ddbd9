/*
 * Shows a rate-this-app prompt once a stored counter reaches 5, and opens the store listing when
 * the user accepts. setRateAlert is meant to be called repeatedly. Each call reads the counter
 * through AppPreferences, and only the call that finds it at 5 shows the dialog.
 */
package com.velbeto.dp.bbm.humor.AppRatingManager;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.velbeto.dp.bbm.humor.AppPreferences.AppPreferences;
import com.velbeto.dp.bbm.humor.R;

public class AppRating {

    private AppPreferences preferences;

    public void setRateAlert(final Context context) {

        preferences = new AppPreferences(context);
        // startcount is computed before the check so that both buttons can store 6. Trace: the
        // first five calls raise the stored value from 0 to 5, and the sixth call sees 5 and shows
        // the dialog.
        final int startcount = preferences.getRateStart() + 1;
        if (preferences.getRateStart() == 5) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The dialog is not cancelable, so it closes only through a button. Either button
            // saves 6, after which the value is never 5 again and the prompt does not come back.
            builder.setMessage(context.getString(R.string.dialog_title))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.dialog_rate),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    preferences.saveRateStart(startcount);
                                    goToMarket(context);

                                }
                            })
                    .setNegativeButton(context.getString(R.string.dialog_later),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    preferences.saveRateStart(startcount);
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // Once 6 is stored, startcount is 7 and nothing is saved, so the counter stays at 6.
            if (startcount < 6) {
                preferences.saveRateStart(startcount);
            }
        }
    }

    public void goToMarket(Context context) {

        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "couldnt launch market",
                    Toast.LENGTH_LONG).show();
        }

    }

}
