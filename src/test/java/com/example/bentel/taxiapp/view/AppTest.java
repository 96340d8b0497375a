/*
 * Checks that Robolectric starts the app's own App class as the Application and that its
 * mApplicationPresenter field is set once the app has started.
 */
package com.example.bentel.taxiapp.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartsWithItsPresenter() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertNotNull(((App) RuntimeEnvironment.getApplication()).mApplicationPresenter);
    }
}
