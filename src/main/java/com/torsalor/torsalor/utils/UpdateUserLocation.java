package com.torsalor.torsalor.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class UpdateUserLocation {

    // Saves the last known position of the first enabled provider that has one; needs the location permission.
    public static void getOnlyLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                CommonUtils.savePreferences(context, "update_user_latitude", String.valueOf(location.getLatitude()));
                CommonUtils.savePreferences(context, "update_user_longitude", String.valueOf(location.getLongitude()));
                return;
            }
        }
    }
}
