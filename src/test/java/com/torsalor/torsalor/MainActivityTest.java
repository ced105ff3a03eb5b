/*
 * Tests the log-in screen and holds static helpers that the other screen tests import. launch
 * starts the manifest's launcher, deviceAt grants location and sets a GPS fix, and waitFor and
 * answer run the main looper until a background reply arrives. opened turns a started Intent into
 * a running screen, while registered and kept talk to StandInServer directly and search what it
 * recorded. StandInServer is started once before any test of this class runs.
 */
package com.torsalor.torsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torsalor.torsalor.utils.CommonUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the launcher of the manifest, as the device does. */
    static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher Intent is looked up from the manifest, not written out, so the cast below
        // fails if the manifest launches some other class.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> activity = Class.forName(launcher.getComponent().getClassName());
        return (MainActivity) Robolectric.buildActivity(activity.asSubclass(MainActivity.class), launcher).setup().get();
    }

    /** Grants the location permission and gives the GPS provider a last known position. */
    static void deviceAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Only fine location is granted, the one permission that CommonUtils.checkPermission looks
        // at.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // UpdateUserLocation reads this fix through getLastKnownLocation on the first enabled
        // provider that has one.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the main looper, where Ion hands on its answers, until done; fails after 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before the first idle, so one that already holds returns at
        // once; after that it is polled every 20 ms.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            // Fails with timed out once 10000 ms pass without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs every task already due on the main looper, which is where the background
            // replies land.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Clicks the button and returns the message of the dialog that the screen shows next. */
    static String answer(View button) throws InterruptedException {
        // The dialog already on show is remembered so it is not mistaken for the answer to this
        // click.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        button.performClick();
        // A ProgressDialog is also an AlertDialog, so it is skipped while the request runs; the
        // wait ends at the first other new dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The answer is the dialog's message text, for example Please enter username ! when that
        // field is empty.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Opens the screen that the activity started, as the system does. */
    static <T extends Activity> T opened(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // Fails unless the next started Intent names this class; getNextStartedActivity consumes
        // the Intent, so a second call sees the one after it.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The screen is built from the very Intent that was started, so any extras it carried
        // reach it.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Types the text into a field of the screen. */
    static void type(Activity screen, int field, String text) {
        screen.<TextView>findViewById(field).setText(text);
    }

    /** Starts the app and opens the screen behind a button of the log-in screen. */
    static <T extends Activity> T openFromLogin(int button, Class<T> screen) throws Exception {
        MainActivity main = launch();
        main.findViewById(button).performClick();
        return opened(main, screen);
    }

    /** Registers a user with the backend stand-in, as the sign-up does, and returns the user_id. */
    static String registered(String username, String email, String password) throws Exception {
        // Only the password is URL-encoded, so a password such as pw&5 stays one parameter; the
        // username and email go into the query as given.
        URL register = new URL("http://backend.example/torsalor/demo/api.php?auth=admin&f=register&username="
                + username + "&email=" + email + "&password=" + URLEncoder.encode(password, "UTF-8"));
        try (InputStream in = register.openStream()) {
            // The \A delimiter makes next() return the whole response body, which is parsed as
            // JSON for its user_id.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getString("user_id");
        }
    }

    /** The first record that the stand-in kept with this value. */
    static Map<String, String> kept(List<Map<String, String>> records, String key, String value) {
        for (Map<String, String> record : records) {
            // Calling equals on value copes with records that lack the key, whose get returns
            // null.
            if (value.equals(record.get(key))) {
                return record;
            }
        }
        // fail throws an AssertionError, so the null return after it is never reached.
        fail("nothing kept with " + key + "=" + value);
        return null;
    }

    @BeforeClass
    public static void standIn() throws IOException {
        // Started once for this class; the other test classes call start themselves in the tests
        // that need the server.
        StandInServer.start();
    }

    @Test
    public void startsWithItsScreenAndSavesTheLastKnownLocation() throws Exception {
        deviceAt(28.61, 77.2);
        MainActivity activity = launch();

        assertNotNull(activity.findViewById(R.id.btn_login));
        // Launching with the permission granted saves the fix as strings, 28.61 and 77.2.
        assertEquals("28.61", CommonUtils.getPreferences(activity, "update_user_latitude"));
        assertEquals("77.2", CommonUtils.getPreferences(activity, "update_user_longitude"));
    }

    @Test
    public void withoutThePermissionItAsksForLocation() throws Exception {
        MainActivity activity = launch();

        // Without deviceAt nothing is granted, so the launch asks for the location permissions and
        // saves no position.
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
        // The log-in screen's address has no www prefix, unlike the booking screen's.
        assertEquals("http://autoservice.example", browser.getDataString());
    }

    @Test
    public void aRegisteredUserLogsInAndTheBookingScreenOpens() throws Exception {
        String userId = registered("ravi", "ravi@mail.example", "secret1");
        deviceAt(28.61, 77.2);
        MainActivity activity = launch();
        EditText username = activity.findViewById(R.id.et_uname);
        EditText password = activity.findViewById(R.id.et_upassword);
        CheckBox showPassword = activity.findViewById(R.id.checkBox);
        // Checking the box shows the password as plain text, and unchecking it masks the password
        // again.
        showPassword.setChecked(true);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        showPassword.setChecked(false);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        username.setText("ravi");
        password.setText("secret1");
        activity.findViewById(R.id.btn_login).performClick();
        // The log-in reply arrives in the background, so the wait ends when the screen has started
        // its next activity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        opened(activity, Book_Appointment.class);
        // A successful log-in saves the server's user_id as uid and sets isLogin.
        assertEquals(userId, CommonUtils.getPreferences(activity, "uid"));
        assertTrue(CommonUtils.getBooleanPreferences(activity, "isLogin"));
    }

    @Test
    public void loginNamesWhatIsMissingAndRefusesAWrongPassword() throws Exception {
        registered("meera", "meera@mail.example", "right");
        deviceAt(28.61, 77.2);
        MainActivity activity = launch();
        View login = activity.findViewById(R.id.btn_login);

        // Missing fields are named in order, username then password; a wrong password starts no
        // screen and saves no uid.
        assertEquals("Please enter username !", answer(login));
        type(activity, R.id.et_uname, "meera");
        assertEquals("Please enter password !", answer(login));
        type(activity, R.id.et_upassword, "wrong");
        assertEquals("Login or Password does not match !!!", answer(login));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", CommonUtils.getPreferences(activity, "uid"));
    }
}
