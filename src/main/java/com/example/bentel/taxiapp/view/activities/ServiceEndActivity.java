/*
 * Shows the summary of a finished ride and lets the driver leave it. onCreate decodes the ride
 * from the intent's JSON and fills the total, distance, time, origin and destination labels.
 * closeService finishes the screen, first reopening the main menu when nothing lies beneath it.
 */
package com.example.bentel.taxiapp.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.model.DriverTracker;
import com.google.gson.Gson;

/**
 * The finished ride, passed as JSON of DriverTracker under the "DataTravel" extra.
 */
public class ServiceEndActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_end);
        // Gson fills DriverTracker's fields by their names, so the JSON keys must match names such
        // as total and client_destination.
        DriverTracker travel = new Gson().fromJson(getIntent().getStringExtra("DataTravel"), DriverTracker.class);
        ((TextView) findViewById(R.id.act_service_end_total)).setText(getString(R.string.service_end_total, travel.total));
        ((TextView) findViewById(R.id.act_service_end_distance)).setText(getString(R.string.service_end_distance, travel.distance));
        ((TextView) findViewById(R.id.act_service_end_time)).setText(getString(R.string.service_end_time, travel.time));
        ((TextView) findViewById(R.id.act_service_end_origin)).setText(travel.client_current_location);
        ((TextView) findViewById(R.id.act_service_end_destination)).setText(travel.client_destination);
    }

    public void closeService(View view) {
        // MainTravelActivity opens this screen in a new task, GoOnlineActivity on top of itself,
        // which stays online underneath.
        if (isTaskRoot()) {
            // As the task root, finishing alone would leave the task empty, so the menu is started
            // first.
            startActivity(new Intent(this, MainMenuActivity.class));
        }
        finish();
    }
}
