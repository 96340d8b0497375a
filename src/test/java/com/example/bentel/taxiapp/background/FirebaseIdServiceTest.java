package com.example.bentel.taxiapp.background;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.bentel.taxiapp.background.library.Globalsession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseIdServiceTest {

    @Test
    public void pushTokenIsKeptForSignInAndTheServiceStops() {
        FirebaseIdService service = Robolectric.buildService(FirebaseIdService.class).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new Globalsession(service).GetToken().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
