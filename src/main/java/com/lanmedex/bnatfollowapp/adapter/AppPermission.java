/*
 * Finds which of the two runtime permissions in PERMISSIONS are not yet granted and asks for just
 * those in one system request with code 1. When both are already granted, nothing is shown.
 */
package com.lanmedex.bnatfollowapp.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions the app uses and lacks: CALL_PHONE for the about screen's
 * calls and WRITE_EXTERNAL_STORAGE for saving a picture.
 */
public class AppPermission {

    private static final String[] PERMISSIONS = {Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Context context;

    public AppPermission(Context context) {
        this.context = context;
    }

    public void checkPermission(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // The answer comes back to the given activity's onRequestPermissionsResult under
            // request code 1; the stored context is used only for the checks.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
        }
    }
}
