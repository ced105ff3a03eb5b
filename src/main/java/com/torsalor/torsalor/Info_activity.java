/*
 * Shows the activity_info layout and does nothing more; BookAppointmentTest opens it from the info
 * and btn_our buttons.
 */
package com.torsalor.torsalor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Info_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
