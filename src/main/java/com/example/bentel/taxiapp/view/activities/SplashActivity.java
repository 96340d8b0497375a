/*
 * Routes the app at startup from stored session state and opens no screen of its own. Terms not
 * yet accepted lead to TermConditionActivity, and a missing login leads to LoginActivity. A ride
 * in progress or just starting reopens MainTravelActivity, and anything else opens the main menu.
 */
package com.example.bentel.taxiapp.view.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Globalsession;

/**
 * Launcher and restart target: opens the screen the stored session calls for and closes itself.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Globalsession globalsession = new Globalsession(this);
        // Compared with equals below, so GetStatusTravelkill must not return null here.
        String statusTravel = globalsession.GetStatusTravelkill();

        Class<?> next;
        if (!globalsession.GetPrivacy()) {
            next = TermConditionActivity.class;
        } else if (!globalsession.Loggin()) {
            next = LoginActivity.class;
        } else if (statusTravel.equals(getString(R.string.ride_process)) || statusTravel.equals("INITTRAVEL")) {
            next = MainTravelActivity.class;
        } else {
            next = MainMenuActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
