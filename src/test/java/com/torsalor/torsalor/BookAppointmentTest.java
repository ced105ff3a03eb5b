/*
 * Drives the booking screen, Book_Appointment, under Robolectric through log-out confirmation, the
 * info, alert, website and directions buttons, the auto-scrolling promotion pager, double-back
 * exit and the booking form sent to StandInServer. Each test builds the screen with open(), acts
 * through clicks and typed text, and reads results from shadows: the next started Intent, the
 * latest dialog or toast, saved preferences and the records the server kept. Timed behaviour is
 * moved on with idle, which runs the main looper's clock forward. Helpers shared with the other
 * screen tests come from MainActivityTest.
 */
package com.torsalor.torsalor;

import static com.torsalor.torsalor.MainActivityTest.answer;
import static com.torsalor.torsalor.MainActivityTest.kept;
import static com.torsalor.torsalor.MainActivityTest.opened;
import static com.torsalor.torsalor.MainActivityTest.registered;
import static com.torsalor.torsalor.MainActivityTest.type;
import static com.torsalor.torsalor.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torsalor.torsalor.utils.Alert_Activity;
import com.torsalor.torsalor.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BookAppointmentTest {

    /** Opens the booking screen as the log-in does, with Intent(context, Book_Appointment.class). */
    private static ActivityController<Book_Appointment> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Book_Appointment.class);
        // setup() takes the activity through create, start and resume, as a real launch does.
        return Robolectric.buildActivity(Book_Appointment.class, intent).setup();
    }

    private static void idle(long millis) {
        // idleFor moves the main looper's clock forward and runs every task that falls due in that
        // time, such as the pager's delayed scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void logOutAsksFirstAndNoKeepsTheUserIn() {
        Book_Appointment activity = open().get();
        // isLogin is set by hand so the test can see which answer clears it.
        CommonUtils.saveBooleanPreferences(activity, "isLogin", true);

        activity.findViewById(R.id.logout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to logout ? ", ((TextView) dialog.findViewById(R.id.txtDiaMsg)).getText().toString());
        // No must only close the dialog: the activity keeps running and isLogin stays true.
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(CommonUtils.getBooleanPreferences(activity, "isLogin"));

        activity.findViewById(R.id.logout).performClick();
        // Yes clears isLogin, sets isLogout, finishes the activity and starts MainActivity, the
        // log-in screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(CommonUtils.getBooleanPreferences(activity, "isLogin"));
        assertTrue(CommonUtils.getBooleanPreferences(activity, "isLogout"));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoAndAlertOpenTheirScreens() {
        Book_Appointment activity = open().get();
        int[] buttons = {R.id.info, R.id.btn_our, R.id.alert};
        // The three arrays line up by index, and two of the buttons lead to the same
        // Info_activity.
        Class<?>[] screens = {Info_activity.class, Info_activity.class, Alert_Activity.class};
        String[] texts = {"Info", "Info", "Alerts"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // opened checks the class of the started Intent and builds that screen; the first
            // child of its content view is the layout root, here a TextView holding the screen's
            // title.
            ViewGroup content = opened(activity, screens[i].asSubclass(Activity.class)).findViewById(android.R.id.content);
            assertEquals(texts[i], ((TextView) content.getChildAt(0)).getText().toString());
        }
    }

    @Test
    public void websiteOpensInABrowser() {
        Book_Appointment activity = open().get();
        activity.findViewById(R.id.webnn).performClick();

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // This screen's address carries a www prefix; MainActivityTest expects the log-in screen's
        // address without one.
        assertEquals("http://www.autoservice.example", browser.getDataString());
    }

    @Test
    public void promotionsMoveOnEveryTwoSecondsUntilPaused() {
        ActivityController<Book_Appointment> controller = open();
        ViewPager pager = controller.get().findViewById(R.id.view_pager);
        // 1073741820 sits just below Integer.MAX_VALUE / 2 (1073741823), leaving about a billion
        // pages of the looping adapter on either side.
        assertEquals(1073741820, pager.getCurrentItem());
        assertEquals(R.drawable.slider3, shownImage(pager));

        // One 2000 ms interval moves the pager exactly one page forward, and the image shown
        // changes with it.
        idle(2000);
        assertEquals(1073741821, pager.getCurrentItem());
        assertEquals(R.drawable.slide6, shownImage(pager));

        // Pausing stops the auto-scroll, so four seconds, two whole intervals, pass with no change
        // of page.
        controller.pause();
        idle(4000);
        assertEquals(1073741821, pager.getCurrentItem());

        // Resuming restarts the timer from zero, so one more interval brings the next page.
        controller.resume();
        idle(2000);
        assertEquals(1073741822, pager.getCurrentItem());
        assertEquals(R.drawable.slider3, shownImage(pager));
    }

    private static int shownImage(ViewPager pager) {
        // The current page is built afresh into a throwaway container and the drawable resource it
        // was made from is read back, with no search through the pager's children.
        FrameLayout container = new FrameLayout(pager.getContext());
        ImageView page = (ImageView) pager.getAdapter().instantiateItem(container, pager.getCurrentItem());
        return shadowOf(page.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void directionsOpenMapsFromTheSavedPosition() {
        // Grants location and gives the GPS provider a fix before the screen opens, so the start
        // point in the maps link is 28.61,77.2.
        MainActivityTest.deviceAt(28.61, 77.2);
        Book_Appointment activity = open().get();

        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aruns kwik fit,ROHINI", shadowOf(dialog).getItems()[0].toString());
        // Picking the first centre starts a maps Intent from the saved position (saddr) to that
        // centre's fixed coordinates (daddr), aimed at the maps app's package.
        shadowOf(dialog).clickOnItem(0);

        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?saddr=28.61,77.2&daddr=28.7333101,77.124089", maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
    }

    @Test
    public void directionsNeedALocationProviderAndAPosition() {
        // Without the permission no position is saved; choosing a centre must leave the screen
        // open, and whatever it started is cleared so the second half sees only its own Intents.
        Book_Appointment withoutPermission = open().get();
        withoutPermission.findViewById(R.id.fab).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse(withoutPermission.isFinishing());
        shadowOf(withoutPermission).clearNextStartedActivities();

        MainActivityTest.deviceAt(28.61, 77.2);
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Book_Appointment activity = open().get();
        // Both providers are switched off after the screen has opened with the fix, so the
        // provider check in canGetLocation fails even though a position is saved.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        activity.findViewById(R.id.fab).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        Book_Appointment activity = open().get();

        // The first back only shows the toast; once the 2000 ms window has passed, the next back
        // counts as a first press again, and only a back right after that finishes the activity.
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        idle(2000);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLoggedInUserBooksAndTheCustomerGetsAnSms() throws Exception {
        // The returned server's lists hold the appointments and messages that the app sends.
        StandInServer backend = StandInServer.start();
        String userId = registered("kiran", "kiran@mail.example", "pw&5");
        // With a saved username and password the screen logs in by itself when it opens; waitFor
        // blocks until that reply has stored the registered user_id as uid.
        CommonUtils.savePreferences(RuntimeEnvironment.getApplication(), "username", "kiran");
        CommonUtils.savePreferences(RuntimeEnvironment.getApplication(), "password", "pw&5");
        Book_Appointment activity = open().get();
        waitFor(() -> userId.equals(CommonUtils.getPreferences(activity, "uid")));

        // Selection callbacks are posted to the main looper, and idle(0) runs them without moving
        // the clock.
        activity.<Spinner>findViewById(R.id.spnr_slutation).setSelection(1);
        idle(0);
        type(activity, R.id.et_uname, "Kiran Das & Co");
        type(activity, R.id.et_mobile, "+919811122233");
        type(activity, R.id.et_problem, "Brakes & oil=check");
        activity.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so 0 is January, and the field shows day-month-year as 5-1-2027.
        picker.updateDate(2027, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("5-1-2027", activity.<TextView>findViewById(R.id.date).getText().toString());

        assertEquals("Your Enquiry is registered, Our executive will contact you shortly.",
                answer(activity.findViewById(R.id.btn_submit)));
        // Spaces, ampersands, a plus sign and an equals sign were typed on purpose; each field is
        // checked to have reached the server unchanged.
        Map<String, String> appointment = kept(backend.appointments, "mobile", "+919811122233");
        assertEquals("Kiran Das & Co", appointment.get("name"));
        assertEquals("Brakes & oil=check", appointment.get("desirable"));
        assertEquals(userId, appointment.get("user_id"));
        // The test never types a location; the screen sends Gurgaon_Location by itself.
        assertEquals("Gurgaon_Location", appointment.get("location"));
        assertEquals("5-1-2027", appointment.get("appointmentdate"));
        // A successful booking empties all three typed fields.
        assertEquals("", activity.<EditText>findViewById(R.id.et_uname).getText().toString());
        assertEquals("", activity.<EditText>findViewById(R.id.et_mobile).getText().toString());
        assertEquals("", activity.<EditText>findViewById(R.id.et_problem).getText().toString());

        // The SMS goes out after the booking reply, so the test waits until the server's message
        // list has an entry.
        waitFor(() -> !backend.messages.isEmpty());
        assertEquals("Dear Kiran Das & Co, Thanks For your Enquiry at Arun's Kwik Fit center at Gurgaon_Location, Thanks. TorsaLor",
                kept(backend.messages, "to", "+919811122233").get("message"));
    }

    @Test
    public void bookingNamesWhatIsMissingAndReportsABackendThatRefusesOrDoesNotAnswer() throws Exception {
        Book_Appointment activity = open().get();
        View submit = activity.findViewById(R.id.btn_submit);

        // Empty fields are named in form order, name, mobile, date, then problem; a date set
        // straight into the date field counts as chosen.
        assertEquals("Please enter name !", answer(submit));
        type(activity, R.id.et_uname, "Kiran Das");
        assertEquals("Please enter mob no.!", answer(submit));
        type(activity, R.id.et_mobile, "9811122233");
        assertEquals("Please select date !", answer(submit));
        type(activity, R.id.date, "5-1-2027");
        assertEquals("Please enter Desirable training programs !", answer(submit));
        type(activity, R.id.et_problem, "Brake noise");
        // With every field filled the request reaches the server; no user is logged in here, the
        // server's refusal shows as Server Error, and the typed name stays in place.
        StandInServer.start();
        assertEquals("Server Error", answer(submit));
        assertEquals("Kiran Das", activity.<EditText>findViewById(R.id.et_uname).getText().toString());

        // With the server stopped the request fails outright and shows the same Server Error; the
        // finally block restarts the server so later tests find it running.
        StandInServer.stop();
        try {
            assertEquals("Server Error", answer(submit));
        } finally {
            StandInServer.start();
        }
    }
}
