/*
 * Registration screen: a salutation spinner and several text fields feed a GET request to the
 * register endpoint. Each spinner selection is saved under the "Salutaion" preference and sets
 * whether the address row is visible, which only "Dr." makes it; register later reads that
 * preference rather than the spinner. Submit runs checkValidation, which stops at the first bad
 * field, and then register, which URL-encodes every field, stores username and password in
 * preferences and sends the request through Ion. When the reply parses as a JSON object the
 * callback sets isLogin and opens Book_Appointment; otherwise it shows "Server Error".
 */
package com.torsalor.torsalor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.torsalor.torsalor.utils.CommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Sign_Up extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

   Spinner spinner;
   EditText uname ,pass,name,address,adress_real,profession;
   Button submit;
   /**
    * Order matters: onItemSelected indexes this array with the spinner position, which lines up
    * because the adapter is built from this same array.
    */
   String[] salutation={"Dr.","Mr.","Mrs.","Ms."};
    String username,adressreal,password,Name,addr,prof;
    ProgressDialog progressDialog;
    LinearLayout adressll;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign__up);
        // Default salutation, so register has a value before any spinner callback; onItemSelected
        // overwrites it.
        CommonUtils.savePreferences(getApplicationContext(),"Salutaion","Mr.");

        adressll=findViewById(R.id.adressll);
        spinner=findViewById(R.id.spnr_slutation);
        uname=findViewById(R.id.et_uname_signup);
        pass=findViewById(R.id.et_pass_signup);
        name=findViewById(R.id.et_name_sinup);
        address=findViewById(R.id.et_address);
        adress_real=findViewById(R.id.address_real);
        profession=findViewById(R.id.et_profession);
        submit=findViewById(R.id.btn_submit);

        progressDialog = new ProgressDialog(Sign_Up.this);
        progressDialog.setMessage("Please waiit... ");
        progressDialog.setCancelable(false);

        spinner.setOnItemSelectedListener(this);
        // The spinner's closed view uses R.layout.spinner_item, while its drop-down list uses the
        // platform's simple dropdown layout.
        ArrayAdapter aa = new ArrayAdapter(getApplicationContext(), R.layout.spinner_item,salutation);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(aa);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // register runs only when every check passes; otherwise the failing check has
                // already shown its dialog.
                if (checkValidation())


                register();
            }
        });
    }

    /**
     * Checks run in the order username, password, name, email and profession, and stop at the
     * first failure, which gets a dialog and focus. The address field must pass emailValidator.
     * The adress_real field is not checked, so it may be empty even while its row is shown.
     */
    private boolean checkValidation() {
        boolean ret = false;
        if (!uname.getText().toString().isEmpty() && !uname.getText().toString().equals("")) {
            if (!pass.getText().toString().isEmpty() && !pass.getText().toString().equals("")) {

                if (!name.getText().toString().isEmpty() && !name.getText().toString().equals("")) {

                    if (emailValidator(address.getText().toString())) {

                        if (!profession.getText().toString().isEmpty() && !profession.getText().toString().equals("")) {
                            ret = true;
                        } else {
                            CommonUtils.showCustomDialog(Sign_Up.this, "Please enter profession !");
                            profession.requestFocus();
                        }

                    } else {
                        CommonUtils.showCustomDialog(Sign_Up.this, "Please enter valid Email id !");
                        address.requestFocus();
                    }

                } else {
                    CommonUtils.showCustomDialog(Sign_Up.this, "Please enter Name !");
                    name.requestFocus();
                }
            } else {
                CommonUtils.showCustomDialog(Sign_Up.this, "Please enter password !");
                pass.requestFocus();

            }
        } else {
            CommonUtils.showCustomDialog(Sign_Up.this, "Please enter username !");
            uname.requestFocus();
        }
        return ret;
    }

    public boolean emailValidator(String Email)
    {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(Email);

        return matcher.matches();


    }

    public void register() {

        progressDialog.show();

        // Every field is URL-encoded so it can be concatenated into the query string without
        // breaking it apart.
        adressreal=Uri.encode(adress_real.getText().toString());
        username=Uri.encode(uname.getText().toString());
        password = Uri.encode(pass.getText().toString());
        Name=Uri.encode(name.getText().toString());
        addr=Uri.encode(address.getText().toString());
        prof=Uri.encode(profession.getText().toString());

        // The salutation comes from preferences, not from the spinner, and goes into the URL
        // without encoding.
        String savedSalutation=CommonUtils.getPreferences(getApplicationContext(),"Salutaion");

        // Preferences receive the raw text, unlike the encoded copies used in the URL.
        CommonUtils.savePreferences(getApplicationContext(),"username",uname.getText().toString());
        CommonUtils.savePreferences(getApplicationContext(),"password",pass.getText().toString());
        Log.v("Your Username",""+username);

        // The address field's email is sent as the email parameter, and the profession field's
        // text is sent as the mobile parameter.
        Ion.with(Sign_Up.this)
                .load("http://backend.example/torsalor/demo/api.php?auth=admin&f=register&salutation="+savedSalutation
                        +"&name="+Name
                        +"&username="+username
                        +"&email="+addr
                        +"&mobile="+prof
                        +"&password="+password
                        +"&address="+adressreal
                )

                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The request itself failed: the progress dialog is hidden and "Server
                        // Error" is shown.
                        if (e != null) {
                            Log.e("Error Result",e.toString());
                            progressDialog.hide();
                            CommonUtils.showCustomDialog(Sign_Up.this,"Server Error");
                        }
                        else {
                            Log.d("Result", "" + result);
                            progressDialog.hide();
                            // A reply that is not a JSON object throws into the catch, which shows
                            // "Server Error" and skips setting the login flag.
                            try {
                                // Only checks that the response is a JSON object
                                new JSONObject(result);

                                Log.d("user_id","user_id");

                                // Registration marks the user as logged in without storing a uid.
                                CommonUtils.saveBooleanPreferences(getApplicationContext(), "isLogin", true);
                                Intent i = new Intent(Sign_Up.this, Book_Appointment.class);
                                startActivity(i);
                                // The success dialog is raised on this activity right after
                                // Book_Appointment is started.
                                CommonUtils.showCustomDialog(Sign_Up.this, "You have successfully register.");

                            } catch (Exception e1) {
                                CommonUtils.showCustomDialog(Sign_Up.this, "Server Error");
                                Log.d("Within", "Catch");
                                progressDialog.hide();
                                e1.printStackTrace();
                            }

                        }
                    }
                });

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        String selectedSalutation=salutation[i];

        if (selectedSalutation.equals("Dr."))

        {
            adressll.setVisibility(View.VISIBLE);
        }

        else
        {
            adressll.setVisibility(View.INVISIBLE);

        }

        // Saved on every selection, so register reads the latest choice.
        CommonUtils.savePreferences(getApplicationContext(),"Salutaion",selectedSalutation);

        Log.d("to",""+selectedSalutation);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
