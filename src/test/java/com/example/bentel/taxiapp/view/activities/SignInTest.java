/*
 * Signs in through the login screen against TaxiServer and checks where the app goes: an error
 * toast, the vehicle picker or the main menu. It also checks which screen the splash launcher
 * opens for each stored state. signIn waits until either a new toast appears or an activity
 * starts, and returns the started intent or null. The launcher test's steps build on the same
 * stored state in order: accepting privacy, then signing in, then a ride in process, each moving
 * the launcher one screen further.
 */
package com.example.bentel.taxiapp.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.stubs.Start;
import com.example.bentel.taxiapp.stubs.TaxiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign-in through LoginActivity and LoginPresenter against the backend stand-in, and the launcher's routing. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Started per test instance; it holds the accounts these tests sign in with and the rides set
     * on them.
     */
    private final TaxiServer server = TaxiServer.start();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() throws Exception {
        Start.phone();
    }

    private Intent signIn(String email, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.act_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.act_login_password)).setText(password);
        // Counts toasts before the tap, so a toast shown by this attempt is told apart from
        // earlier ones.
        int toasts = ShadowToast.shownToastCount();
        // Called directly as the button's handler, with no view.
        login.login(null);
        Intent[] next = new Intent[1];
        // Stops on whichever comes first; next[0] is assigned inside the lambda, and the
        // one-element array carries it out.
        Start.until(() -> ShadowToast.shownToastCount() > toasts || (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void aDriverWithAVehicleReachesTheMenuOneWithoutPicksOneAndAWrongPasswordOrAServerErrorIsRefused() {
        // A wrong password starts no screen and shows the session error toast.
        assertEquals(null, signIn("conductor@example.com", "taxi123"));
        assertEquals(app.getString(R.string.dialog_error_login_session), ShadowToast.getTextOfLatestToast());
        // Even the right password is refused when the server fails its next sign-in request.
        server.failNext("signin");
        assertEquals(null, signIn("conductor@example.com", "taxi1234"));
        assertEquals(app.getString(R.string.dialog_error_login_session), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt left a stored session.
        assertFalse(new Globalsession(app).Loggin());

        // This account has no vehicle, so it is sent to choose one.
        assertEquals(SelectVehicleActivity.class.getName(), signIn("nueva@example.com", "taxi5678").getComponent().getClassName());

        Intent menu = signIn("conductor@example.com", "taxi1234");
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        // The menu is built from the very intent sign-in started and shows the driver's full name.
        MainMenuActivity main = Robolectric.buildActivity(MainMenuActivity.class, menu).setup().get();
        assertEquals("Juan Pérez López", ((TextView) main.findViewById(R.id.name_driver)).getText().toString());
    }

    private Class<?> launch() throws ClassNotFoundException {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Returns the class of the first screen the splash starts.
        return Class.forName(shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLauncherRoutesANewInstallToTheTermsAndLoginAndAStoredSessionPastThem() throws Exception {
        assertEquals(TermConditionActivity.class, launch());
        new Globalsession(app).SetPrivacy(true);
        assertEquals(LoginActivity.class, launch());

        signIn("conductor@example.com", "taxi1234");
        assertEquals(MainMenuActivity.class, launch());

        // With a ride in process and a fresh sign-in, the launcher goes past the menu straight to
        // the ride screen.
        server.requestRide("conductor@example.com");
        server.driver("conductor@example.com").ride.status = TaxiServer.RIDE_PROCESS; // picked up, on the way
        signIn("conductor@example.com", "taxi1234");
        assertEquals(MainTravelActivity.class, launch());
    }
}
