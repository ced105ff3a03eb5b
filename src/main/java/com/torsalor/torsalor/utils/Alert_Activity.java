/*
 * Shows the activity_alert layout and has no other logic; BookAppointmentTest reaches it through
 * the alert button.
 */
package com.torsalor.torsalor.utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torsalor.torsalor.R;

public class Alert_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
    }
}
