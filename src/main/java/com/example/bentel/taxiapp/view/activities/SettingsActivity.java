/*
 * Declares a screen that adds nothing to AppCompatActivity.
 */
package com.example.bentel.taxiapp.view.activities;

import androidx.appcompat.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {
}
