package com.example.bentel.taxiapp.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Globalsession;

public class TermConditionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_condition);
    }

    public void acceptTerms(View view) {
        // Stored before routing on, so the splash's check passes next time and it moves on to
        // login.
        new Globalsession(this).SetPrivacy(true);
        // Opened by SplashActivity this screen is alone in its task, so the routing goes on from
        // the splash; opened by MainMenuActivity it just returns there.
        if (isTaskRoot()) {
            startActivity(new Intent(this, SplashActivity.class));
        }
        finish();
    }
}
