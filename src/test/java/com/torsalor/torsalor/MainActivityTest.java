package com.torsalor.torsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.torsalor.torsalor.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the launcher of the manifest, as the device does. */
    static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> activity = Class.forName(launcher.getComponent().getClassName());
        return (MainActivity) Robolectric.buildActivity(activity.asSubclass(MainActivity.class), launcher).setup().get();
    }

    /** Grants the location permission and gives the GPS provider a last known position. */
    static void deviceAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void startsWithItsScreenAndSavesTheLastKnownLocation() throws Exception {
        deviceAt(28.61, 77.2);
        MainActivity activity = launch();

        assertNotNull(activity.findViewById(R.id.btn_login));
        assertEquals("28.61", CommonUtils.getPreferences(activity, "update_user_latitude"));
        assertEquals("77.2", CommonUtils.getPreferences(activity, "update_user_longitude"));
    }

    @Test
    public void withoutThePermissionItAsksForLocation() throws Exception {
        MainActivity activity = launch();

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals("", CommonUtils.getPreferences(activity, "update_user_latitude"));
    }

    @Test
    public void websiteOpensInABrowser() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.webnn).performClick();

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://autoservice.example", browser.getDataString());
    }
}
