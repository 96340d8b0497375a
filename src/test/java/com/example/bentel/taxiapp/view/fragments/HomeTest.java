/*
 * Signs the driver in through LoginPresenter once the push-token service has stored a token. Each
 * test then builds MainMenuActivity, and home waits for its balance and total to load. The tests
 * cover the figures shown, the placeholders on a server error or with no network, and the online
 * and taxi-stand switches with the turn from the tracker reply. They also cover the tracking loop
 * stopping when the menu is destroyed, the drawer's targets and logout. The tests read state in
 * three places: the TaxiServer driver record, the server.calls log and Globalsession.
 */
package com.example.bentel.taxiapp.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.task.LocationListenerServiceTest;
import com.example.bentel.taxiapp.background.FirebaseIdService;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.presenter.callback.LoginCallback;
import com.example.bentel.taxiapp.presenter.implementations.LoginPresenter;
import com.example.bentel.taxiapp.stubs.PlayServices;
import com.example.bentel.taxiapp.stubs.Start;
import com.example.bentel.taxiapp.stubs.TaxiServer;
import com.example.bentel.taxiapp.view.activities.*;

import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main menu and its home against the backend stand-in, the driver signed in as LoginActivity does it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final TaxiServer server = TaxiServer.start();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Globalsession session = new Globalsession(app);
    /**
     * The server's record of the signed-in driver, read to see what the app sent.
     */
    private TaxiServer.Driver me;
    /**
     * Kept so that a test can drive the menu's lifecycle after home returns.
     */
    private ActivityController<MainMenuActivity> menu;

    @Before
    public void signIn() throws Exception {
        Start.phone();
        // Starts the token service so a push token is stored before sign-in sends it.
        Robolectric.buildService(FirebaseIdService.class).create().startCommand(0, 1);
        // Sign-in must wait for the token, or the token check at the end of this method could see
        // an empty one.
        Start.until(() -> !session.GetToken().isEmpty());
        boolean[] done = new boolean[1];
        // Only success sets the flag; an error or a vehicle request leaves done false, so the wait
        // below does not succeed.
        new LoginPresenter(app, new LoginCallback() {
            public void onLoginSucces() { done[0] = true; }
            public void onAsignarVehiculo() { }
            public void onLoginError(String message) { }
        }).login("conductor@example.com", "taxi1234");
        Start.until(() -> done[0]);
        session.SetPrivacy(true);
        me = server.driver("conductor@example.com");
        assertEquals(session.GetToken(), me.token); // the push token went with the sign-in
    }

    private static String text(MainMenuActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private MainMenuActivity home() {
        menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity main = menu.get();
        // Both fields fill asynchronously; waiting on both means the balance and the stats have
        // been answered before a test reads them.
        Start.until(() -> text(main, R.id.saldo_Actual).length() > 0 && text(main, R.id.precio_total).length() > 0);
        return main;
    }

    @Test
    public void theHomeShowsTheDriversStatsBalanceMessagesAndVehicle() {
        MainMenuActivity main = home();
        assertEquals("Saldo actual: 223.50", text(main, R.id.saldo_Actual));
        assertEquals("3 VIAJES", text(main, R.id.viajes_completos));
        assertEquals("$ 265.0", text(main, R.id.precio_total));
        assertEquals("TXA-1234/ TSURU", text(main, R.id.act_main_menutitle_vehicle));
        // The list's adapter arrives after the figures, so it is awaited on its own.
        Start.until(() -> ((RecyclerView) main.findViewById(R.id.act_select_vehicle)).getAdapter() != null);
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.act_select_vehicle)).getChildCount()); // both rows shown
        // Two sign-in requests: the one in signIn and the one the menu makes when it opens.
        assertEquals(2, server.calls.stream().filter(c -> c.endsWith("/signin/")).count()); // the silent refresh
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the app's version is the server's
    }

    @Test
    public void aServerErrorOrNoConnectionShowsPlaceholders() {
        // Only the stats request fails, so only the total falls back to its placeholder.
        server.failNext("estadisticas");
        assertEquals("$ ?", text(home(), R.id.precio_total));
        // With no active network, a second home screen shows the empty text as its vehicle title.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.dialog_empty), text(home(), R.id.act_main_menutitle_vehicle));
    }

    @Test
    public void theDriverGoesOnlineAndOfflineJoinsTheTaxiStandAndSeesItsTurn() throws Exception {
        MainMenuActivity main = home();
        View online = main.findViewById(R.id.fr_status_home), base = main.findViewById(R.id.fr_base_home);
        ((Checkable) online).setChecked(true);
        Start.until(() -> me.online);
        assertEquals("¡DISPONIBLE!", text(main, R.id.fr_title_status_home));
        ((Checkable) online).setChecked(false);
        Start.until(() -> !me.online);
        assertEquals("OFFLINE", session.GetStatusTracker());
        ((Checkable) base).setChecked(true);
        // Waits for the stand join and for the status request to be the last call, so the switch
        // is checked after the server's answer.
        Start.until(() -> me.inSite && server.calls.get(server.calls.size() - 1).endsWith("/getestatussitio/"));
        Start.until(() -> ((Checkable) base).isChecked());
        LocationListenerServiceTest.gps(19.0433, -98.2019);
        PlayServices.serve(main); // the menu's own tracking loop connects and sends the fix
        Start.until(() -> text(main, R.id.count_turn).equals("1")); // its tracker answer gives the turn
    }

    @Test
    public void aClosedMenuStopsItsTrackingLoop() throws Exception {
        MainMenuActivity main = home();
        LocationListenerServiceTest.gps(19.0433, -98.2019);
        PlayServices.serve(main);
        Start.until(() -> text(main, R.id.count_turn).equals("-")); // the loop sent the fix and had its answer
        menu.pause().stop().destroy(); // as when a ride screen opens on a new task
        // Counts the calls so far, so that only requests made after destruction are inspected.
        int calls = server.calls.size();
        for (int s = 0; s < 12; s++) { // the 5 s loop would send twice
            // Advances the main looper one second at a time and gives background threads time to
            // run, twelve seconds in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        Start.until(() -> true);
        // No tracker request after destruction, and no GPS listener left registered.
        assertTrue(server.calls.subList(calls, server.calls.size()).stream().noneMatch(c -> c.contains("traker")));
        assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainMenuActivity main = home();
        // The two arrays pair by index, each drawer item with the activity it should start.
        int[] items = {R.id.nav_cuenta, R.id.nav_cuenta_bancarias, R.id.nav_asignacion, R.id.nav_history, R.id.nav_config,
                R.id.nav_config_notification, R.id.nav_help, R.id.nav_referencia, R.id.nav_mensajes};
        Class<?>[] screens = {EstadoCuentaActivity.class, CuentasBancariasActivity.class, SelectVehicleActivity.class,
                HistorialActivity.class, SettingsActivity.class, SettingsNotification.class, AboutActivity.class,
                RefPagoActivity.class, MessagesActivity.class};
        // Drops the screens started while the menu opened, so each read below sees only its item's
        // screen.
        shadowOf(main).clearNextStartedActivities();
        for (int i = 0; i < items.length; i++) {
            main.onNavigationItemSelected(new RoboMenuItem(items[i]));
            // getNextStartedActivity consumes the intent it returns, so each loop turn reads the
            // screen its own item started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logoutReleasesTheVehicleClosesTheSessionAndRestartsAtTheLauncher() {
        MainMenuActivity main = home();
        // Opens the logout confirmation; its positive button confirms.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_salir));
        // Drops anything started before the confirmation, so the check at the end sees only the
        // restart.
        shadowOf(main).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        System.setSecurityManager(new SecurityManager() { // the app ends its process: the test goes on
            // The empty permission check lets this manager be installed and later removed;
            // checkExit turns System.exit into an exception.
            public void checkPermission(Permission p) { }
            public void checkExit(int status) { throw new SecurityException("exit"); }
        });
        try {
            // Waits until the vehicle is released and a screen has started; if the app exits
            // first, the exception ends the wait.
            Start.until(() -> me.vehiculo == null && shadowOf(main).peekNextStartedActivity() != null);
        } catch (SecurityException exit) {
            // the process would end here
        } finally {
            // Removed in finally so that later tests run without it.
            System.setSecurityManager(null);
        }
        // The server shows no vehicle, the session is gone and the restart goes to the splash.
        assertNull(me.vehiculo);
        assertFalse(session.Loggin());
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
