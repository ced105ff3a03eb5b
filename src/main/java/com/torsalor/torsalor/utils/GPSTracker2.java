package com.torsalor.torsalor.utils;

import android.content.Context;
import android.location.LocationManager;

public class GPSTracker2 {

    private final LocationManager locationManager;

    public GPSTracker2(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
