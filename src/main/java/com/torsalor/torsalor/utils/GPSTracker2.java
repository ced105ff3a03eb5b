package com.torsalor.torsalor.utils;

import android.content.Context;
import android.location.LocationManager;

public class GPSTracker2 {

    private final Context context;
    private final LocationManager locationManager;

    public GPSTracker2(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    // True when a provider is on and UpdateUserLocation has saved a position to start from.
    public boolean canGetLocation() {
        return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                && !CommonUtils.getPreferences(context, "update_user_latitude").isEmpty();
    }
}
