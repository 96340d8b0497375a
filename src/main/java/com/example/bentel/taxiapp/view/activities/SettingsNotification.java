/*
 * Binds three switches and two hour pickers to values kept in Globalsession. Each control is first
 * set from its stored value and only then given a listener that writes every change back through
 * the matching setter. The two pickers hold the start and end hour of the flash-light window, read
 * with GetPermissionLightMinus and GetPermissionLightMax.
 */
package com.example.bentel.taxiapp.view.activities;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import androidx.appcompat.app.AppCompatActivity;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Globalsession;

/**
 * How a new ride is announced: sound, vibration, and the flash light with the hours it may be
 * used. Each change is stored at once.
 */
public class SettingsNotification extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_notification);
        final Globalsession globalsession = new Globalsession(this);

        CompoundButton sound = findViewById(R.id.act_settings_sound);
        // The checked state is set before the listener is attached, so loading the stored value
        // does not write it back.
        sound.setChecked(globalsession.GetPermissionSound());
        sound.setOnCheckedChangeListener((button, checked) -> globalsession.SetPermissionSound(checked));
        CompoundButton vibrate = findViewById(R.id.act_settings_vibrate);
        vibrate.setChecked(globalsession.GetPermissionVibrate());
        vibrate.setOnCheckedChangeListener((button, checked) -> globalsession.SetPermissionVibrate(checked));
        CompoundButton light = findViewById(R.id.act_settings_light);
        light.setChecked(globalsession.GetPermissionLight());
        light.setOnCheckedChangeListener((button, checked) -> globalsession.SetPermissionLight(checked));

        // The start hour of the flash-light window. Its listener is added only after hourPicker
        // has set the stored hour.
        NumberPicker lightFrom = hourPicker(R.id.act_settings_light_from, globalsession.GetPermissionLightMinus());
        lightFrom.setOnValueChangedListener((picker, old, hour) -> globalsession.SetPermissionLightMinus(hour));
        NumberPicker lightTo = hourPicker(R.id.act_settings_light_to, globalsession.GetPermissionLightMax());
        lightTo.setOnValueChangedListener((picker, old, hour) -> globalsession.SetPermissionLightMax(hour));
    }

    /**
     * Limits the picker to whole hours from 0 to 23 and only then sets the value, so the value is
     * checked against these bounds and not the picker's defaults.
     */
    private NumberPicker hourPicker(int id, int hour) {
        NumberPicker picker = findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(23);
        picker.setValue(hour);
        return picker;
    }
}
