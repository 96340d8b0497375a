package com.example.bentel.taxiapp.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.example.bentel.taxiapp.R;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.example.bentel.taxiapp.stubs.Start;
import com.example.bentel.taxiapp.stubs.TaxiServer;
import com.lannenex.mati_kyc_sdk.Mati;
import com.lannenex.mati_kyc_sdk.kyc.KYCActivity;
import com.lannenex.mati_kyc_sdk.kyc.ine.TakeINEPhotoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Facial login on LoginActivity: the driver's identity looked up, the verification flow run, the driver signed in. */
@RunWith(RobolectricTestRunner.class)
public class FacialLoginTest {

    private static final String EMAIL = "conductor@example.com";
    private final TaxiServer server = TaxiServer.start();
    private final Globalsession session = new Globalsession(RuntimeEnvironment.getApplication());
    private LoginActivity login;
    private ActivityController<KYCActivity> kyc;
    private Intent started;

    /** The driver signed in once; from then on the login screen offers the facial login. */
    @Before
    public void signedInOnce() throws Exception {
        Start.phone();
        login = Robolectric.setupActivity(LoginActivity.class);
        // Before any sign-in, the facial login button is hidden.
        assertEquals(View.GONE, login.findViewById(R.id.act_login_facial).getVisibility());
        ((EditText) login.findViewById(R.id.act_login_email)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.act_login_password)).setText("taxi1234");
        login.login(null);
        // Waits until the session is stored, which is what makes the next login screen offer the
        // facial login.
        Start.until(session::Loggin);
    }

    @Test
    public void theFirstFacialLoginEnrolsTheDriverTheNextPassesWithTheSelfieAloneAndAPasswordSignInAfterStoresNone() {
        facialLogin();
        // The first picture is the selfie. A driver not yet enrolled is then asked for ID photos.
        pick(30, 40);
        Start.until(() -> fragment() instanceof TakeINEPhotoFragment);
        pick(64, 40);
        click();
        pick(60, 38);
        String idMatti = finish();
        // Enrolment leaves a non-empty identity id on the server's driver record.
        assertFalse(idMatti.isEmpty());

        ReflectionHelpers.setStaticField(Mati.class, "sMati", null); // the app restarted: the SDK holds no identity
        facialLogin();
        pick(32, 32);
        // The second login reuses the identity stored at enrolment, with no ID step.
        assertEquals(idMatti, finish());

        // another driver signs in by password on the same screen: no identity is stored for him
        ((EditText) login.findViewById(R.id.act_login_email)).setText("nueva@example.com");
        ((EditText) login.findViewById(R.id.act_login_password)).setText("taxi5678");
        login.login(null);
        // The password sign-in is complete once the login screen starts another activity.
        Start.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        facialLogin();
        pick(30, 40);
        Start.until(() -> fragment() instanceof TakeINEPhotoFragment); // his first facial login enrols him
    }

    @Test
    public void closingTheFlowShowsTheCancelMessage() {
        facialLogin();
        // Back opens the flow's confirmation dialog, and action_cancel confirms leaving.
        kyc.get().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(com.lannenex.mati_kyc_sdk.R.id.action_cancel).performClick();
        result();
        assertEquals(login.getString(R.string.login_facial_cancel), ShadowToast.getTextOfLatestToast());
    }

    private void facialLogin() {
        login = Robolectric.setupActivity(LoginActivity.class);
        View facial = login.findViewById(R.id.act_login_facial);
        assertEquals(View.VISIBLE, facial.getVisibility());
        // Clears earlier started activities, so the wait below sees only the flow's intent.
        shadowOf(login).clearNextStartedActivities();
        facial.performClick();
        Start.until(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        // The flow is built from the exact intent the login started, so result() can answer that
        // request.
        started = shadowOf(login).getNextStartedActivityForResult().intent;
        kyc = Robolectric.buildActivity(KYCActivity.class, started).setup();
        // The flow's first step opens with a tap.
        click();
    }

    /** The flow's result back to the login screen; on success the driver is signed in and the identity kept. */
    private String finish() {
        Start.until(() -> fragment() instanceof KYCActivity.FinishFragment);
        click();
        // Counted before the result, so the wait sees a new toast rather than an older one.
        int toasts = ShadowToast.shownToastCount();
        result();
        Start.until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Se registro correctamente", ShadowToast.getTextOfLatestToast());
        // A successful facial login opens MainMenuActivity.
        assertEquals(MainMenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        return server.driver(EMAIL).idmati;
    }

    private void result() {
        ShadowActivity shadow = shadowOf(kyc.get());
        // The result is delivered for the original intent, the request the login screen
        // registered.
        shadowOf(login).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
    }

    private Fragment fragment() {
        return kyc.get().getSupportFragmentManager().findFragmentById(com.lannenex.mati_kyc_sdk.R.id.fragment_container);
    }

    /** Taps the step's action; the flow drops taps within a second of the last one. */
    private void click() {
        // Advances the main looper clock a full second, so this tap isn't dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        kyc.get().findViewById(com.lannenex.mati_kyc_sdk.R.id.action_main).performClick();
    }

    /** Takes the step's picture: with no camera frames on the host, the picker answers with one of that size. */
    private void pick(int width, int height) {
        click();
        Uri uri = Uri.parse("content://media/external/images/media/" + width + "x" + height);
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, width, height);
        ShadowActivity shadow = shadowOf(kyc.get());
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The progress overlay disappears once the picture has been processed.
        Start.until(() -> kyc.get().findViewById(com.lannenex.mati_kyc_sdk.R.id.layout_progress).getVisibility() != View.VISIBLE);
    }
}
