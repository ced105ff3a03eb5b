/*
 * Gathers static helpers for the fine-location permission check and request, a one-button message
 * dialog, and string and boolean values. The values are kept in one private SharedPreferences file
 * that the screens share through keys such as update_user_latitude, uid and isLogin.
 */
package com.torsalor.torsalor.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class CommonUtils {

    private static final String PREFS = "torsalor";
    /**
     * Request code that comes back with the result of requestPermissions.
     */
    private static final int LOCATION_REQUEST = 1;

    public static boolean checkPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity) {
        // Asks for both fine and coarse location, while checkPermission looks at fine location
        // alone.
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST);
    }

    public static void showCustomDialog(Activity activity, String message) {
        // The listener for OK is null, so OK just dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void savePreferences(Context context, String key, String value) {
        // apply() writes to disk in the background, but the new value is readable through
        // getPreferences at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getPreferences(Context context, String key) {
        // A missing key reads as the empty string, which GPSTracker2 and the tests treat as
        // nothing saved.
        return prefs(context).getString(key, "");
    }

    public static void saveBooleanPreferences(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanPreferences(Context context, String key) {
        // A missing key reads as false.
        return prefs(context).getBoolean(key, false);
    }
}
