/*
 * Asks the backend to send a forgotten password. The button handler first checks that the email
 * field is not empty; sendPassword then sends a GET request to the forgotpassword action with the
 * URL-encoded email. The progress dialog shown before the request is hidden in every callback
 * branch. Success means only that the reply parses as a JSON object, after which the field is
 * cleared.
 */
package com.torsalor.torsalor;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.torsalor.torsalor.utils.CommonUtils;

import org.json.JSONObject;

public class Forgot_Password_Activity extends AppCompatActivity {
    ProgressDialog progressDialog;
    EditText et_uname;
    Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot__password_);
        et_uname = findViewById(R.id.et_uname);
        submit = findViewById(R.id.btn_login);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please waiit... ");
        // Not cancelable, so the user waits until the request callback hides it.
        progressDialog.setCancelable(false);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkValidation())
                    sendPassword();

            }
        });
    }

    /**
     * Tests only for empty text: no email format check is made, and text made only of spaces
     * passes.
     */
    private boolean checkValidation() {
        boolean valid = false;
        if (et_uname.getText().toString().isEmpty() || et_uname.getText().toString().equals("")) {
            CommonUtils.showCustomDialog(Forgot_Password_Activity.this, "Please enter registered email !");
            et_uname.requestFocus();
        } else {
            valid = true;
        }
        return valid;
    }
    public void sendPassword() {
        progressDialog.show();
        String email = et_uname.getText().toString();
        Log.v("Your email",""+email);
        Ion.with(Forgot_Password_Activity.this).
                load("http://backend.example/demo/api.php?auth=admin&f=forgotpassword&email=" + Uri.encode(email)
                ).
                asString().
                setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A network or I/O failure arrives here; the email stays in the field so
                        // the user can retry.
                        if (e != null) {
                            Log.e("Error Result", e.toString());
                            progressDialog.hide();
                            CommonUtils.showCustomDialog(Forgot_Password_Activity.this, "Server Error");
                        } else {
                            Log.d("Result", "" + result);
                            progressDialog.hide();

                            try {
                                // Only checks that the response is valid JSON
                                new JSONObject(result);
                                Log.d("user_id","user_id");

                                // Shown for any reply that is a JSON object, whatever its fields
                                // hold.
                                CommonUtils.showCustomDialog(Forgot_Password_Activity.this, "Your Password has been sent on your registered email.");
                                et_uname.setText("");

                            } catch (Exception e1) {
                                CommonUtils.showCustomDialog(Forgot_Password_Activity.this, "Server Error");

                                Log.d("Within", "Catch");

                                progressDialog.hide();
                                e1.printStackTrace();
                            }

                        }
                    }
                });
    }
}
