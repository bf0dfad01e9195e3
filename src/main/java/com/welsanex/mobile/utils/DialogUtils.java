/*
 * Builds and shows a no-internet alert with a retry button and a quit button, each wired to the
 * listener the caller passes in.
 */
package com.welsanex.mobile.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.welsanex.engrish.R;

public class DialogUtils {
    public static void displayNoInternetDialog(Context context,
                                               DialogInterface.OnClickListener retryFunction,
                                               DialogInterface.OnClickListener quitAppFunction) {
        // The context must be able to show windows, such as an Activity, because the dialog is
        // shown straight away.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.retry_crawling, retryFunction);
        builder.setNegativeButton(R.string.quit_app, quitAppFunction);
        builder.setTitle(context.getString(R.string.no_internet_connection_title));
        builder.setMessage(context.getString(R.string.no_internet_connection_message));

        AlertDialog dialog = builder.create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
