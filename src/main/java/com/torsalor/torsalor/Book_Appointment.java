/*
 * Runs a booking form for a service appointment. The user enters a name, a mobile number, a date
 * from a picker and a problem text, and picks a location from a spinner; the screen also has an
 * auto-scrolling image slider and links to other screens. onCreate wires the views and starts
 * Login at once, which stores the user id under "uid". The spinner writes the chosen location to
 * "newlocation", and book_appointment reads both values when the form is submitted. Login is
 * asynchronous, so a booking sent before its reply arrives uses whatever "uid" was already stored.
 */
package com.torsalor.torsalor;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.torsalor.torsalor.adapter.ImagePagerAdapter;
import com.torsalor.torsalor.utils.Alert_Activity;
import com.torsalor.torsalor.utils.CommonUtils;
import com.torsalor.torsalor.utils.GPSTracker2;
import com.torsalor.torsalor.utils.UpdateUserLocation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class Book_Appointment extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    ViewPager mViewPager;
    private AutoScrollViewPager viewPager;
    private List<Integer> imageIdList;
    private Button innerViewPagerDemo;
    private TextView indexText;
    ProgressDialog progressDialog;
    EditText et_nm, et_no, et_prblm;
    String encodedName,encodedProblem;
    /**
     * Spinner entries; onItemSelected indexes this array by position, so its order must match the
     * adapter built from it in onCreate.
     */
    String[] locations;
    boolean IS_location=true;
    Spinner spinner;
    Button submit,btn_our;
    TextView logout,info,alert,date,webnn;
    /**
     * Last picked date as day-month-year with no zero padding; the same text is written to the
     * "newfromdate" preference.
     */
    String date_time = "";
    /**
     * Overwritten with the current date each time datePicker runs, so the dialog opens on today
     * rather than on the previous pick.
     */
    int mYear;
    int mMonth;
    int mDay;
    /**
     * Set by the first back press and cleared by a Runnable posted for 2000 ms later; a second
     * press inside that window exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book__appointment);
        locations =
                new String[] {
                        "Rohini",
                        "Gurgaon_Location","Ghaziabad_Location","Mumbai_Location"
        };
        // With permission granted, the current position is fetched right away and later read back
        // from the update_user_latitude/longitude preferences by showDirectionsDialog; otherwise
        // permission is requested.
        if(CommonUtils.checkPermission(getApplicationContext())) {
            UpdateUserLocation.getOnlyLocation(this);
        }
        else
        {
            CommonUtils.requestPermission(this);
        }

        // Resets the booking location to the first spinner entry and sets the default-location
        // flag; onItemSelected overwrites both when an entry is selected.
        CommonUtils.saveBooleanPreferences(getApplicationContext(),"locatnewion",true);
        CommonUtils.savePreferences(getApplicationContext(),"newlocation","Rohini");
        logout = findViewById(R.id.logout);
        info = findViewById(R.id.info);
        alert = findViewById(R.id.alert);
        date = findViewById(R.id.date);
        webnn = findViewById(R.id.webnn);
        et_nm = findViewById(R.id.et_uname);
        et_no = findViewById(R.id.et_mobile);
        et_prblm = findViewById(R.id.et_problem);
        spinner = findViewById(R.id.spnr_slutation);
        submit = findViewById(R.id.btn_submit);
        btn_our = findViewById(R.id.btn_our);
        // Not cancelable, so the user cannot dismiss it; only the request callbacks hide it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please waiit... ");
        progressDialog.setCancelable(false);
        // Starts the login request as soon as the screen opens so that "uid" is refreshed before a
        // booking; nothing waits for its reply.
        Login();
        spinner.setOnItemSelectedListener(this);

        if(!CommonUtils.checkPermission(getApplicationContext()))
        {
            CommonUtils.requestPermission(this);
        }

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker();
            }
        });

        // spinner_item renders the closed spinner and the platform dropdown layout renders the
        // open list; both use the locations array as is.
        ArrayAdapter aa = new ArrayAdapter(getApplicationContext(), R.layout.spinner_item, locations);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        spinner.setAdapter(aa);
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAlertDialog();
            }
        });
        alert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Book_Appointment.this,Alert_Activity.class);
                startActivity(i);
            }
        });
        btn_our.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Book_Appointment.this,Info_activity.class);
                startActivity(i);
            }
        });
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Book_Appointment.this,Info_activity.class);
                startActivity(i);
            }
        });
        // A booking is sent only when every field passes validation; the location flag is read
        // back from preferences just before sending.
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkValidation()) {
                    IS_location = CommonUtils.getBooleanPreferences(getApplicationContext(),"locatnewion");
                    book_appointment();
                }
            }
        });
        webnn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.autoservice.example"));
                startActivity(intent);
            }
        });

        viewPager = findViewById(R.id.view_pager);
        imageIdList = new ArrayList<>();
        imageIdList.add(R.drawable.slider3);
        imageIdList.add(R.drawable.slide6);
        // Two slides wrapped in an infinite-loop adapter, so the pager can keep advancing past the
        // last slide.
        viewPager.setAdapter(new ImagePagerAdapter(getApplicationContext(), imageIdList).setInfiniteLoop(true));
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Advances one page every 2000 ms; onPause stops this and onResume restarts it.
        viewPager.setInterval(2000);
        viewPager.startAutoScroll();
        // Start far from both ends so the infinite loop can scroll either way
        viewPager.setCurrentItem(1073741820);
        // Stretches each automatic page transition to three times its default duration.
        viewPager.setScrollDurationFactor(3);
        viewPager.setBorderAnimation(true);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDirectionsDialog();
            }
        });


    }
    /**
     * Offers a single destination. Tapping it (index 0) builds a maps directions URL from the last
     * stored user position to a fixed coordinate. Nothing happens when the GPS tracker reports
     * that location is unavailable.
     */
    public void showDirectionsDialog() {
        final CharSequence[] items = {"Aruns kwik fit,ROHINI"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Get direction on map");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if(item == 0)
                {
                    GPSTracker2 gps = new GPSTracker2(getApplicationContext());
                    // check if GPS enabled
                    if (gps.canGetLocation()) {
                        // The stored coordinates are text; Double.valueOf throws
                        // NumberFormatException if the text is not a number.
                        Double latitudeCurr = Double.valueOf(CommonUtils.getPreferences(getApplicationContext(),"update_user_latitude"));
                        Double longitudeCurr = Double.valueOf(CommonUtils.getPreferences(getApplicationContext(),"update_user_longitude"));
                        Double lat = 28.7333101;
                        Double lon = 77.124089;
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr=" +latitudeCurr+ "," +longitudeCurr+"&daddr="+lat+","+lon+""));
                        // Naming the maps activity directly means startActivity throws
                        // ActivityNotFoundException when that app is not installed, instead of
                        // offering another handler for the URL.
                        intent.setClassName("com.google.android.apps.maps",
                                "com.google.android.maps.MapsActivity");
                        startActivity(intent);
                    }
                }
            }
        }).show();
    }

    /**
     * Opens a date dialog set to today. The callback shows the picked date in the date view, which
     * checkValidation tests and book_appointment sends, and saves it under "newfromdate".
     */
    private void datePicker() {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1: dayOfMonth 5 with
                        // monthOfYear 2 gives "5-3-" followed by the year.
                        date_time = dayOfMonth + "-"
                                + (monthOfYear + 1) + "-" + year;
                        CommonUtils.savePreferences(getApplicationContext(),"newfromdate",date_time);
                        date.setText(date_time);
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();

    }

    /**
     * Confirmation dialog with no title, a custom layout and a transparent window background; it
     * cannot be cancelled, so the user must pick yes or no.
     */
    public void showAlertDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog3);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        TextView msg = dialog.findViewById(R.id.txtDiaMsg);
        msg.setText("Do you want to logout ? ");

        final TextView yes = dialog.findViewById(R.id.yes);
        TextView no = dialog.findViewById(R.id.no);

        no.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        yes.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Clears the login flag and sets the logout flag before leaving, so the flags are
                // stored before MainActivity starts.
                CommonUtils.saveBooleanPreferences(getApplicationContext(), "isLogin", false);
                CommonUtils.saveBooleanPreferences(getApplicationContext(), "isLogout", true);
                // finish() only schedules this activity's destruction, so the following
                // startActivity still runs from this context.
                finish();
                Intent i = new Intent(Book_Appointment.this, MainActivity.class);
                startActivity(i);
            }
        });
        dialog.show();
    }
    /**
     * Checks name, mobile, date and problem in that order and stops at the first empty one with a
     * dialog for it; returns true only when all four are non-empty. Text made only of spaces
     * counts as filled.
     */
    private boolean checkValidation() {
        boolean valid = false;
        if (et_nm.getText().toString().isEmpty() || et_nm.getText().toString().equals("")) {
            CommonUtils.showCustomDialog(Book_Appointment.this, "Please enter name !");
            et_nm.requestFocus();
        } else if (et_no.getText().toString().isEmpty() || et_no.getText().toString().equals("")) {
            CommonUtils.showCustomDialog(Book_Appointment.this, "Please enter mob no.!");
            et_no.requestFocus();
        } else if (date.getText().toString().isEmpty() || date.getText().toString().equals("")) {
            CommonUtils.showCustomDialog(Book_Appointment.this, "Please select date !");
            et_no.requestFocus();
        }
        else if (et_prblm.getText().toString().isEmpty() || et_prblm.getText().toString().equals("")) {
            CommonUtils.showCustomDialog(Book_Appointment.this, "Please enter Desirable training programs !");
            et_no.requestFocus();
        }
        else {
            valid = true;
        }
        return valid;
    }
    /**
     * Sends the booking as GET query parameters. Name, mobile and problem go through Uri.encode;
     * the stored uid and location and the date text are appended unencoded. The progress dialog
     * shown here is hidden in every branch of the callback.
     */
    public void book_appointment() {
        progressDialog.show();
        String USER_ID = CommonUtils.getPreferences(getApplicationContext(),"uid");
        String location = CommonUtils.getPreferences(getApplicationContext(),"newlocation");
        String datenew = date.getText().toString();
        Log.d("USER_ID",USER_ID+","+datenew);
        encodedName = Uri.encode(et_nm.getText().toString());
        String mobno = Uri.encode(et_no.getText().toString());
        encodedProblem = Uri.encode(et_prblm.getText().toString());
        Ion.with(Book_Appointment.this).
                load("http://backend.example/demo/api.php?auth=admin&f=appointment&name=" + encodedName + "&mobile=" + mobno + "&desirable=" + encodedProblem +"&user_id="
                        +USER_ID+"&location="+location+"&appointmentdate="+datenew
        ).
                asString().
                setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Network or I/O failures arrive here with e set; the form is left filled
                        // so the user can submit again.
                        if (e != null) {
                            Log.e("Error Result", e.toString());
                            progressDialog.hide();
                            CommonUtils.showCustomDialog(Book_Appointment.this, "Server Error");
                        } else {
                            Log.d("Result", "" + result);
                            progressDialog.hide();

                            try {
                                // The reply is only checked to be a JSON object; none of its
                                // fields are read.
                                new JSONObject(result);
                                // Send_SMS must run before the fields are cleared, because it
                                // reads the name and mobile from them at call time. The date view
                                // and the spinner keep their values for the next booking.
                                Send_SMS();
                                CommonUtils.showCustomDialog(Book_Appointment.this, "Your Enquiry is registered, Our executive will contact you shortly.");
                                et_nm.setText("");
                                et_prblm.setText("");
                                et_no.setText("");
                            } catch (Exception e1) {
                                CommonUtils.showCustomDialog(Book_Appointment.this, "Server Error");
                                Log.d("Within", "Catch");
                                progressDialog.hide();
                                e1.printStackTrace();
                            }

                        }
                    }
                });
    }
    /**
     * Reads the stored username and password, writes them back as they are, and logs in with them
     * to get a user id. A reply with a user_id field stores it as "uid"; any failure is only
     * logged and leaves the earlier uid in place.
     */
    public void Login() {
        String username = CommonUtils.getPreferences(getApplicationContext(),"username");
        String password = CommonUtils.getPreferences(getApplicationContext(),"password");
        CommonUtils.savePreferences(getApplicationContext(),"username",username);
        CommonUtils.savePreferences(getApplicationContext(),"password",password);
        Log.v("Your Username", "" + username);
        Ion.with(Book_Appointment.this).
                load("http://backend.example/demo/api.php?auth=admin&f=login&email=" + Uri.encode(username) + "&password=" + Uri.encode(password)
                ).
                asString().
                setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            Log.e("Error Result", e.toString());
                        } else {
                            Log.d("Result", "" + result);

                            try {
                                // getString throws when user_id is absent, which lands in the
                                // catch below without touching "uid".
                                JSONObject jObject = new JSONObject(result);
                                String user_id = jObject.getString("user_id");
                                CommonUtils.savePreferences(getApplicationContext(),"uid",user_id);

                            } catch (Exception e1) {
                                Log.d("Within", "Catch");

                                e1.printStackTrace();
                            }

                        }
                    }
                });
    }

    /**
     * Sends a confirmation text to the entered mobile number through an HTTP SMS gateway. The
     * message holds the entered name and the selected location and is fully encoded with
     * Uri.encode. The "%20" suffix after it adds a space before a trailing signature word.
     */
    public void Send_SMS() {
        String USER_ID = CommonUtils.getPreferences(getApplicationContext(),"uid");
        String location = CommonUtils.getPreferences(getApplicationContext(),"newlocation");
        String datenew = date.getText().toString();
        Log.d("USER_ID",USER_ID+","+datenew);
        String name = et_nm.getText().toString();
        encodedName = name.replaceAll(" ", "%20");
        String mobno = Uri.encode(et_no.getText().toString());
        encodedProblem = et_prblm.getText().toString().replaceAll(" ", "%20");
        String message=Uri.encode("Dear "+name+", Thanks For your Enquiry at Arun's Kwik Fit center at "+location+", Thanks.");
        Ion.with(Book_Appointment.this).
                load("http://www.kit19.com/ComposeSMS.aspx?username=SMS_USERNAME&password=SMS_PASSWORD&sender=TXTSMS&to=" + mobno + "&message=" + message +"%20TorsaLor&priority=1&dnd=1&unicode=0"
                ).
                asString().
                setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            Log.e("Error Result", e.toString());
                            // Its failure shows the same "Server Error" dialog as a failed
                            // booking, although the booking itself has already been accepted.
                            progressDialog.hide();
                            CommonUtils.showCustomDialog(Book_Appointment.this, "Server Error");
                        } else {
                            Log.d("Result", "" + result);
                            progressDialog.hide();

                        }
                    }
                });
    }

    /**
     * Stores the chosen entry as the booking location and clears the default-location flag; for
     * example, position 1 stores "Gurgaon_Location".
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String location = locations[position];
        CommonUtils.savePreferences(getApplicationContext(),"newlocation",location);
        CommonUtils.saveBooleanPreferences(getApplicationContext(),"locatnewion",false);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Stops auto-scroll while the activity is not in the foreground; onResume also runs after
     * onCreate, so startAutoScroll is called twice at launch.
     */
    @Override
    protected void onPause() {
        super.onPause();
        viewPager.stopAutoScroll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewPager.startAutoScroll();
    }

    /**
     * Passed to setOnPageChangeListener in onCreate; every callback is empty, so page changes
     * trigger nothing.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageSelected(int index) {

        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }


        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }
    /**
     * On the second press within two seconds, finishAffinity also finishes the activities below
     * this one in the task, so the app exits instead of returning to an earlier screen.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            finishAffinity();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // Created on the UI thread, so the reset runs on the main looper; it does not touch
            // doubleBackToExitPressedOnce before it fires.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }

    }
}
