/*
 * Drives the notification settings screen and checks that the sound, vibrate and light switches
 * and the light start hour persist in Globalsession and show again on a new screen. It then checks
 * Utils.detect_hour_and_flash against four hour windows. To do that, it shifts the JVM default
 * time zone so the local hour reads as the wanted value. The @After method puts back the zone
 * saved when the instance was built; JUnit builds a new instance per test, so that is the zone
 * from before the test.
 */
package com.example.bentel.taxiapp.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraManager;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.background.library.Utils;
import com.example.bentel.taxiapp.stubs.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The notification settings, stored by their screen, and the torch alert that follows the chosen hours. */
@RunWith(RobolectricTestRunner.class)
public class SettingsNotificationTest {

    /**
     * Captured at construction, before any test changes the default, so restoreZone can put it
     * back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Reads the same stored preferences the screen writes, so the light permission can be checked
     * without the screen.
     */
    private final Globalsession session = new Globalsession(RuntimeEnvironment.getApplication());

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void choicesAreStoredAndShownAgain() {
        SettingsNotification screen = Robolectric.setupActivity(SettingsNotification.class);
        ((CompoundButton) screen.findViewById(R.id.act_settings_sound)).setChecked(false);
        ((CompoundButton) screen.findViewById(R.id.act_settings_light)).setChecked(true);
        NumberPicker from = screen.findViewById(R.id.act_settings_light_from);
        // Calls the listener directly with old value 18 and new value 20, as a user scroll would;
        // NumberPicker.setValue alone does not notify it.
        shadowOf(from).getOnValueChangeListener().onValueChange(from, 18, 20);

        // A second activity holds none of the first one's view state, so the checks below read
        // back what was stored.
        screen = Robolectric.setupActivity(SettingsNotification.class);
        assertFalse(((CompoundButton) screen.findViewById(R.id.act_settings_sound)).isChecked());
        // Vibrate was never touched, so this shows its stored default is on.
        assertTrue(((CompoundButton) screen.findViewById(R.id.act_settings_vibrate)).isChecked());
        assertTrue(((CompoundButton) screen.findViewById(R.id.act_settings_light)).isChecked());
        assertEquals(20, ((NumberPicker) screen.findViewById(R.id.act_settings_light_from)).getValue());
        assertTrue(session.GetPermissionLight());
    }

    @Test
    public void theTorchFlashesOnlyWithinTheHoursOvernightOrByDay() throws Exception {
        Start.phone();
        // Set once; it holds for all four hour checks below.
        session.SetDetectScreen(1);
        // From 22 to 6 wraps past midnight, so 23 is inside and 12 outside; 8 to 18 is a daytime
        // window, so 12 is inside and 20 outside.
        assertFlashes(22, 6, 23, true);
        assertFlashes(22, 6, 12, false);
        assertFlashes(8, 18, 12, true);
        assertFlashes(8, 18, 20, false);
    }

    private void assertFlashes(int from, int to, int hour, boolean flashes) throws Exception {
        session.SetPermissionLightMinus(from);
        session.SetPermissionLightMax(to);
        int now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks an offset that makes the local hour read as hour: at UTC 10 with hour 23 it is
        // (23-10+24)%24 = 13 hours, times 3,600,000 ms; with hour 6 the +24 keeps it positive,
        // (6-10+24)%24 = 20.
        TimeZone.setDefault(new SimpleTimeZone((hour - now + 24) % 24 * 3_600_000, "hour" + hour));
        CameraManager camera = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        // The torch starts off, so the wait below sees only a flash this call turned on.
        camera.setTorchMode("0", false);
        // Cleared so that a null afterwards proves this call started no flash thread.
        Utils.Thread_flash = null;
        Utils.detect_hour_and_flash(RuntimeEnvironment.getApplication(), session);
        if (!flashes) {
            assertNull(Utils.Thread_flash);
            return;
        }
        // Waits until the flash thread lights camera "0".
        Start.until(() -> shadowOf(camera).getTorchMode("0"));
        Utils.turOffFlaash();
        // Joining after the stop request makes the torch state read next final.
        Utils.Thread_flash.join();
        assertFalse(shadowOf(camera).getTorchMode("0"));
    }
}
