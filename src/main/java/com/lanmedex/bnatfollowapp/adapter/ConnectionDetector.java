/*
 * Checks the active network through ConnectivityManager. It can also show a dialog with the given
 * message whose single button opens the system's wireless settings.
 */
package com.lanmedex.bnatfollowapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.lanmedex.bnatfollowapp.R;

/**
 * Tells whether the device has a connected network, and offers the system's network settings
 * when it has none.
 */
public class ConnectionDetector {

    private final Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no active network, which counts as not
        // connected; a network that is still connecting also gives false.
        return info != null && info.isConnected();
    }

    public void openConnectionSettings(final Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.open_settings, (dialog, which) ->
                        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)))
                .show();
    }
}
