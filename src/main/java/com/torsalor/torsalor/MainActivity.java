/*
 * Login screen: on creation it checks a permission and either fetches the device location or asks
 * for that permission, then wires up the views. The login button runs checkValidation and, only
 * when both fields hold text, userLogin. userLogin stores the typed credentials in preferences and
 * sends them as query parameters of a GET request through Ion. The asynchronous callback parses
 * the reply as JSON, stores its user_id and an isLogin flag, and opens Book_Appointment, while
 * network or parse failures show an error dialog instead. The remaining links open the
 * password-reset screen, the sign-up screen or a web page.
 */
package com.torsalor.torsalor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.torsalor.torsalor.utils.CommonUtils;
import com.torsalor.torsalor.utils.UpdateUserLocation;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    EditText et_uname, et_password;
    Button log_in,btn_signup;
    /**
     * Static, so it outlives this activity instance and is shared by every instance in the
     * process; it is set true once a login reply yields a user_id.
     */
    public static  Boolean CHECK_LOGIN = false;
    CheckBox mCbShowPwd;
    TextView webnn,forgotpasswrd;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

       // The location is fetched only when the permission check passes; otherwise the permission
       // is requested and no location is fetched in this call.
       if (CommonUtils.checkPermission(getApplicationContext())) {

            UpdateUserLocation.getOnlyLocation(MainActivity.this);
        } else {

            CommonUtils.requestPermission(MainActivity.this);

        }

        // Non-cancelable so the user cannot dismiss it while a login request is pending; userLogin
        // shows it and each callback branch hides it.
        progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setMessage("Please waiit... ");
        progressDialog.setCancelable(false);

        webnn=findViewById(R.id.webnn);
        forgotpasswrd=findViewById(R.id.forgotpasswrd);
        et_uname=findViewById(R.id.et_uname);
        et_password=findViewById(R.id.et_upassword);
        log_in=findViewById(R.id.btn_login);
        btn_signup=findViewById(R.id.btn_register);
        mCbShowPwd=findViewById(R.id.checkBox);

        // Unchecked masks the password; checked swaps in HideReturnsTransformationMethod so the
        // characters appear as typed.
        mCbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!isChecked) {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

            }
        });



        log_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // userLogin runs only when validation returns true; on failure checkValidation has
                // already shown its own dialog.
                if (checkValidation())

                    userLogin();

            }
        });

        forgotpasswrd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(getApplicationContext(),Forgot_Password_Activity.class);
                startActivity(i);
            }
        });
        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(getApplicationContext(),Sign_Up.class);
                startActivity(i);
            }
        });
        webnn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the site in whatever app handles ACTION_VIEW for an http URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://autoservice.example"));
                startActivity(intent);


            }
        });
    }

    /**
     * Username is checked before password, so only the first empty field gets a dialog and focus;
     * with both empty, only "Please enter username !" appears. Returns true only when both fields
     * have text, and whitespace-only text counts as filled.
     */
    private boolean checkValidation() {
        boolean ret = false;
        if (!et_uname.getText().toString().isEmpty() && !et_uname.getText().toString().equals("")) {
            if (!et_password.getText().toString().isEmpty() && !et_password.getText().toString().equals("")) {
                ret = true;
            } else {
                CommonUtils.showCustomDialog(MainActivity.this, "Please enter password !");
                et_password.requestFocus();

            }
        } else {
            CommonUtils.showCustomDialog(MainActivity.this, "Please enter username !");
            et_uname.requestFocus();

        }

        return ret;
    }


    public void userLogin() {

        // Shown before any work starts and stays up until the callback hides it.
        progressDialog.show();
           String username = et_uname.getText().toString();
           String password = et_password.getText().toString();

        // Credentials are written before the request is sent, so they are stored even when the
        // login later fails.
        CommonUtils.savePreferences(getApplicationContext(),"username",username);
        CommonUtils.savePreferences(getApplicationContext(),"password",password);
        Log.v("Your Username",""+username);

        // Uri.encode escapes characters such as & or spaces, so a value like "a&b" stays one
        // parameter instead of splitting the query string.
        Ion.with(MainActivity.this)
                .load("http://backend.example/torsalor/demo/api.php?auth=admin&f=login&email="+Uri.encode(username)
                        +"&password="+Uri.encode(password)
                )

                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A non-null e means the request itself failed; the progress dialog is
                        // hidden before the error dialog is shown.
                        if (e != null) {
                            Log.e("Error Result",e.toString());
                            progressDialog.hide();
                            CommonUtils.showCustomDialog(MainActivity.this,"Login or Password does not match !!!");
                        }
                        else {
                            Log.d("Result", "" + result);
                            progressDialog.hide();
                            try {
                                // A reply that is not a JSON object throws here and lands in the
                                // catch, which shows the mismatch dialog.
                                JSONObject json_response = new JSONObject(result);

                                if (!(json_response.equals("false"))) {
                                    // getString throws when user_id is absent, which also routes
                                    // to the catch block.
                                    String user_id = json_response.getString("user_id");
                                    CommonUtils.savePreferences(getApplicationContext(), "uid", user_id);
                                    // uid and isLogin persist in preferences, so the logged-in
                                    // state outlives this activity.
                                    CommonUtils.saveBooleanPreferences(getApplicationContext(), "isLogin", true);
                                    Intent i = new Intent(getApplicationContext(), Book_Appointment.class);
                                    startActivity(i);
                                    CHECK_LOGIN = true;

                                } else {
                                    CommonUtils.showCustomDialog(MainActivity.this, "Please check username or password !");
                                }
                            } catch (Exception e1) {
                                CommonUtils.showCustomDialog(MainActivity.this, "Login or Password does not match !!!");
                                Log.d("Within", "Catch");
                                progressDialog.hide();
                                e1.printStackTrace();
                            }

                        }
                    }
                });


    }

}
