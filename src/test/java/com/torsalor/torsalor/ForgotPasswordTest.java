/*
 * Tests the forgot-password screen, opened from the log-in screen's forgotpasswrd button. A
 * registered email gets a mail carrying its password and the field is cleared, an empty field is
 * named, and an unknown email shows Server Error.
 */
package com.torsalor.torsalor;

import static com.torsalor.torsalor.MainActivityTest.answer;
import static com.torsalor.torsalor.MainActivityTest.kept;
import static com.torsalor.torsalor.MainActivityTest.openFromLogin;
import static com.torsalor.torsalor.MainActivityTest.registered;
import static com.torsalor.torsalor.MainActivityTest.type;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Test
    public void aRegisteredEmailGetsItsPasswordMailed() throws Exception {
        StandInServer backend = StandInServer.start();
        // asha is registered straight with StandInServer so that the screen's lookup finds her.
        registered("asha", "asha@mail.example", "pass9");
        Forgot_Password_Activity screen = openFromLogin(R.id.forgotpasswrd, Forgot_Password_Activity.class);
        EditText email = screen.findViewById(R.id.et_uname);

        email.setText("asha@mail.example");
        assertEquals("Your Password has been sent on your registered email.", answer(screen.findViewById(R.id.btn_login)));
        // Success empties the email field, and the mail the server kept must carry the password
        // given at registration.
        assertEquals("", email.getText().toString());
        assertEquals("Your password is pass9", kept(backend.mails, "to", "asha@mail.example").get("text"));
    }

    @Test
    public void anEmptyOrUnknownEmailIsRefused() throws Exception {
        StandInServer.start();
        Forgot_Password_Activity screen = openFromLogin(R.id.forgotpasswrd, Forgot_Password_Activity.class);
        View submit = screen.findViewById(R.id.btn_login);

        assertEquals("Please enter registered email !", answer(submit));
        type(screen, R.id.et_uname, "nobody@mail.example");
        // An email the server never registered comes back as Server Error, the same text the
        // screens show for any refused request.
        assertEquals("Server Error", answer(submit));
    }
}
