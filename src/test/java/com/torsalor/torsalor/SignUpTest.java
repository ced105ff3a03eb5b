/*
 * Tests the sign-up screen reached from the log-in screen's btn_register button. A complete form
 * registers the user with StandInServer, logs them in and opens the booking screen, and each
 * missing or malformed field is named in form order. It also checks that the address row shows for
 * salutation index 0 and hides for index 2.
 */
package com.torsalor.torsalor;

import static com.torsalor.torsalor.MainActivityTest.answer;
import static com.torsalor.torsalor.MainActivityTest.kept;
import static com.torsalor.torsalor.MainActivityTest.openFromLogin;
import static com.torsalor.torsalor.MainActivityTest.opened;
import static com.torsalor.torsalor.MainActivityTest.type;
import static com.torsalor.torsalor.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.torsalor.torsalor.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private static void select(Sign_Up screen, int salutation) {
        screen.<Spinner>findViewById(R.id.spnr_slutation).setSelection(salutation);
        // Spinner selection callbacks are posted to the main looper, so it is run before the test
        // looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewUserSignsUpAndIsLoggedInOnTheBookingScreen() throws Exception {
        StandInServer backend = StandInServer.start();
        Sign_Up screen = openFromLogin(R.id.btn_register, Sign_Up.class);
        select(screen, 0);
        type(screen, R.id.et_uname_signup, "anil");
        // A password with a space in it must reach the server unchanged.
        type(screen, R.id.et_pass_signup, "pass word");
        type(screen, R.id.et_name_sinup, "Anil Rao");
        type(screen, R.id.et_address, "anil@mail.example");
        type(screen, R.id.et_profession, "9876543210");
        // The address row is visible for index 0, so its text is sent as well.
        type(screen, R.id.address_real, "12 Ring Road, Rohini");

        assertEquals("You have successfully register.", answer(screen.findViewById(R.id.btn_submit)));
        Map<String, String> user = kept(backend.users, "username", "anil");
        // Index 0 of the salutation spinner is stored as Dr.
        assertEquals("Dr.", user.get("salutation"));
        assertEquals("Anil Rao", user.get("name"));
        assertEquals("anil@mail.example", user.get("email"));
        assertEquals("9876543210", user.get("mobile"));
        assertEquals("pass word", user.get("password"));
        assertEquals("12 Ring Road, Rohini", user.get("address"));
        // isLogin is already set when the success dialog shows, before the booking screen runs.
        assertTrue(CommonUtils.getBooleanPreferences(screen, "isLogin"));

        Book_Appointment booking = opened(screen, Book_Appointment.class);
        // The booking screen logs in with the new account and stores the user_id the server gave
        // it as uid.
        waitFor(() -> user.get("user_id").equals(CommonUtils.getPreferences(booking, "uid")));
    }

    @Test
    public void eachFieldIsCheckedAndTheAddressShowsForDrOnly() throws Exception {
        Sign_Up screen = openFromLogin(R.id.btn_register, Sign_Up.class);
        View address = screen.findViewById(R.id.adressll);
        select(screen, 2);
        // Index 2 hides the row as INVISIBLE, so it keeps its space in the layout; index 0 shows
        // it again.
        assertEquals(View.INVISIBLE, address.getVisibility());
        select(screen, 0);
        assertEquals(View.VISIBLE, address.getVisibility());

        View submit = screen.findViewById(R.id.btn_submit);
        assertEquals("Please enter username !", answer(submit));
        type(screen, R.id.et_uname_signup, "sunita");
        assertEquals("Please enter password !", answer(submit));
        type(screen, R.id.et_pass_signup, "pw");
        assertEquals("Please enter Name !", answer(submit));
        type(screen, R.id.et_name_sinup, "Sunita");
        type(screen, R.id.et_address, "sunita@mail");
        assertEquals("Please enter valid Email id !", answer(submit));
        type(screen, R.id.et_address, "sunita@mail.example");
        assertEquals("Please enter profession !", answer(submit));
    }
}
