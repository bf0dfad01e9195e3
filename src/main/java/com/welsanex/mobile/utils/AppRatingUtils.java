/*
 * Keeps two values in a private preferences file: a start counter that onStart raises by one, and
 * a done flag. showRateDialogIfNeeded reads both and shows a three-button dialog only when the
 * flag is unset and the counter has reached STARTS_BEFORE_PROMPT. Each button writes back state
 * that later checks read. Only starts already counted take part in the check, so with onStart
 * called before each check, the fifth start is the first one that prompts.
 */
package com.welsanex.mobile.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.welsanex.engrish.R;

/**
 * Counts the app's starts and, once enough have passed, asks the user to rate the app. Rating or
 * declining stops the prompt; "Later" asks again after as many starts more.
 */
public class AppRatingUtils {
    private static final String PREFERENCES = "app_rating";
    private static final String STARTS = "starts";
    private static final String DONE = "done";
    private static final int STARTS_BEFORE_PROMPT = 5;

    /**
     * apply writes the new count to disk asynchronously, but later reads of the same preferences
     * see it at once.
     */
    public static void onStart(Activity activity) {
        SharedPreferences prefs = getPreferences(activity);
        prefs.edit().putInt(STARTS, prefs.getInt(STARTS, 0) + 1).apply();
    }

    public static void showRateDialogIfNeeded(final Activity activity) {
        final SharedPreferences prefs = getPreferences(activity);

        // Example: with STARTS at 4 this returns. At 5 or more the dialog shows, and it keeps
        // showing on every later call until a button changes the state; closing it without a
        // button changes nothing.
        if (prefs.getBoolean(DONE, false) || prefs.getInt(STARTS, 0) < STARTS_BEFORE_PROMPT) {
            return;
        }

        String appName = activity.getString(R.string.app_name);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.rate_title, appName));
        builder.setMessage(activity.getString(R.string.rate_message, appName));
        builder.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The done flag is set before the store opens, so no later start prompts again.
                prefs.edit().putBoolean(DONE, true).apply();
                // Opens the store page for this app's own package name through an ACTION_VIEW
                // intent.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            }
        });
        builder.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Resetting the counter instead of setting done makes the prompt return after
                // STARTS_BEFORE_PROMPT further starts, which is 5 here.
                prefs.edit().putInt(STARTS, 0).apply();
            }
        });
        builder.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Has the same lasting effect as rating, but without opening the store.
                prefs.edit().putBoolean(DONE, true).apply();
            }
        });
        builder.show();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
