/*
 * Runs the identity-check SDK against a local HttpServer. /mati/ holds a MatiServer with the
 * merchant "client" and the CONFIG start screen, and /empty/ answers 503 with no body. setUp
 * resets the SDK singleton, points RequestManager's public and private URLs at this server and
 * registers a callback that stores each outcome in mResult. The flow tests open KYCActivity from a
 * MatiLoginButton in a plain host activity and move through its fragments with click and pick.
 * finish then hands the activity's result to the callback manager. waitFor runs the main looper
 * while it polls, so replies from background requests get posted back.
 */
package com.lannenex.mati_kyc_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lannenex.mati_kyc_sdk.kyc.KYCActivity;
import com.lannenex.mati_kyc_sdk.kyc.ine.TakeINEPhotoFragment;
import com.lannenex.mati_kyc_sdk.kyc.selfie.TakeSelfieErrorFragment;
import com.lannenex.mati_kyc_sdk.kyc.selfie.TakeSelfieFragment;
import com.lannenex.mati_kyc_sdk.server.RequestManager;
import com.lannenex.mati_kyc_sdk.server.Response;
import com.lannenex.mati_kyc_sdk.server.request.CreateIdentityRequest;
import com.lannenex.mati_kyc_sdk.server.request.GetClientInfoRequest;
import com.lannenex.mati_kyc_sdk.server.request.SubmitNewDocumentRequest;
import com.lannenex.mati_kyc_sdk.server.response.CardOCRResponse;
import com.lannenex.mati_kyc_sdk.server.response.CreateIdentityResponse;
import com.lannenex.mati_kyc_sdk.stubs.MatiServer;
import com.lannenex.mati_kyc_sdk.widgets.OCRFieldUI;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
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

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class MatiTest {

    /**
     * The merchant configuration that init reads back: a start screen with a title, two steps and
     * a button text.
     */
    private static final String CONFIG = "{\"screens\":[{\"name\":\"start\",\"options\":[{\"texts\":{\"title\":\"Dos pasos\","
            + "\"steps\":[\"Cara\",\"INE\"],\"buttons\":{\"primary\":\"Vamos\"}}}]}]}";

    private HttpServer mServer;
    private String mBase;
    private final MatiCallbackManager mCallbackManager = MatiCallbackManager.createNew();
    /**
     * Set by the callback: a LoginResult, the string "cancel" or a LoginError.
     */
    private Object mResult;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; mBase is built from the port actually bound.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/mati/", new MatiServer().addMerchant("client", "Taxi", CONFIG));
        mServer.createContext("/empty/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        // Clears the singleton, so one test's init does not carry into the next.
        ReflectionHelpers.setStaticField(Mati.class, "sMati", null);
        // init comes before the URL changes, which act on the instance it sets up.
        RequestManager.init();
        RequestManager.getInstance().changeUrl(mBase + "mati/api/v1/");
        RequestManager.getInstance().changePrivateUrl(mBase + "mati/v1/");
        MatiLoginManager.getInstance().registerCallback(mCallbackManager, new MatiCallback() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                mResult = loginResult;
            }

            @Override
            public void onCancel() {
                mResult = "cancel";
            }

            @Override
            public void onError(LoginError loginError) {
                mResult = loginError;
            }
        });
    }

    @After
    public void tearDown() {
        // Stops at once, with no delay for open exchanges.
        mServer.stop(0);
    }

    @Test
    public void initReadsTheMerchantConfiguration() {
        init(null);
        Configurations.StartScreen start = Mati.getInstance().getConfigurations().getValue().getStartScreen();
        assertEquals("Dos pasos", start.getStepsTitle());
        assertEquals("INE", start.getStep2Text());
        assertEquals("Vamos", start.getButtonText());
    }

    @Test
    public void failedRequestsBringTheServersReason() throws Exception {
        // A file with a .jpg name but text content, so the server refuses it as a photo.
        File text = File.createTempFile("selfie", ".jpg");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes(StandardCharsets.UTF_8));
        }
        // call blocks until the callback fires, so the code and message come from the server's
        // reply.
        CreateIdentityResponse identity = call(callback -> RequestManager.getInstance().privateLongRequest(
                new CreateIdentityRequest<>("client", null, text.getPath(), CreateIdentityResponse.class), callback));
        assertEquals(400, identity.getResponseCode());
        assertEquals("'photo' is not a JPEG or PNG image", identity.getErrorMessage());

        CardOCRResponse document = call(callback -> RequestManager.getInstance().privateLongRequest(
                new SubmitNewDocumentRequest<>("client", "nobody", "front", text.getPath(), CardOCRResponse.class), callback));
        // Uploading to an identity that does not exist returns the server's message and no
        // document.
        assertEquals("Identity not found: nobody", document.getErrorMessage());
        assertNull(document.getIdentityDocument());

        // The request to /empty/ gets 503 with no body, and the response still carries that code.
        Response empty = call(callback -> RequestManager.getInstance().request(mBase + "empty/",
                new GetClientInfoRequest<>("client", Response.class), callback));
        assertEquals(503, empty.getResponseCode());
    }

    @Test
    public void flowCreatesTheIdentityUploadsTheIneAndReturnsItsId() throws Exception {
        init(null);
        Mati.getInstance().setMetadata(new Metadata.Builder().with("nombre", "Juan Pérez").build());
        // Start screen, then a 30x40 selfie; once the INE step shows, a 64x40 front, then a tap
        // and a 60x38 back. These sizes are checked in the server's record below.
        ActivityController<KYCActivity> kyc = startFlow();
        click(kyc);
        pick(kyc, 30, 40);
        waitFor(() -> fragment(kyc) instanceof TakeINEPhotoFragment);
        pick(kyc, 64, 40);
        click(kyc);
        pick(kyc, 60, 38);
        waitFor(() -> fragment(kyc) instanceof KYCActivity.FinishFragment);
        OCRFieldUI field = (OCRFieldUI) ((ViewGroup) kyc.get().findViewById(R.id.layout_documents)).getChildAt(1);
        assertEquals("Juan Pérez", field.getCurrentValue());
        click(kyc);
        // The last tap finishes the activity; finish hands its result to the callback.
        String identityId = ((LoginResult) finish(kyc)).getIdentityId();

        // Reads the identity back from the server with the merchant's bearer token.
        JSONObject identity = get("mati/v1/identities/" + identityId);
        // The face keeps the selfie's height of 40, and the two pictures keep the front and back
        // widths 64 and 60 in upload order.
        assertEquals(40, identity.getJSONArray("faces").getJSONObject(0).getInt("height"));
        JSONObject document = identity.getJSONArray("documents").getJSONObject(0);
        assertEquals("ready", document.getString("status"));
        assertEquals(64, document.getJSONArray("pictures").getJSONObject(0).getInt("width"));
        assertEquals(60, document.getJSONArray("pictures").getJSONObject(1).getInt("width"));

        // The next flow adds its selfie to the identity Mati now holds and returns that identity.
        ActivityController<KYCActivity> again = startFlow();
        click(again);
        pick(again, 32, 32);
        waitFor(() -> fragment(again) instanceof KYCActivity.FinishFragment);
        click(again);
        assertEquals(identityId, ((LoginResult) finish(again)).getIdentityId());
        // Two faces: the first flow's and this one's.
        assertEquals(2, get("mati/v1/identities/" + identityId).getJSONArray("faces").length());
    }

    @Test
    public void aRefusedSelfieLeadsToTheRetakeScreen() {
        // Inits with an unknown client id and does not wait for merchant data, so the selfie
        // upload is refused.
        Mati.init(RuntimeEnvironment.getApplication(), "stranger");
        ActivityController<KYCActivity> kyc = startFlow();
        click(kyc);
        pick(kyc, 30, 40);
        waitFor(() -> fragment(kyc) instanceof TakeSelfieErrorFragment);
        // The server's refusal message is shown as a toast.
        assertEquals("Unknown client id", ShadowToast.getTextOfLatestToast());
        // The retake screen's action goes back to the selfie step.
        click(kyc);
        assertTrue(fragment(kyc) instanceof TakeSelfieFragment);
    }

    @Test
    public void closingTheFlowCancelsItAndAnUninitialisedSdkFailsIt() {
        init(null);
        ActivityController<KYCActivity> kyc = startFlow();
        // Back opens a confirmation dialog, and its cancel action ends the flow.
        kyc.get().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_cancel).performClick();
        assertEquals("cancel", finish(kyc));

        // With the singleton cleared, the button still starts the flow, and the flow returns an
        // error with this message.
        ReflectionHelpers.setStaticField(Mati.class, "sMati", null);
        assertEquals("Please init Mati before getting instance", ((LoginError) finish(startFlow())).getMessage());
    }

    private void init(String identityId) {
        Mati.init(RuntimeEnvironment.getApplication(), "client", identityId);
        // The merchant data fills asynchronously; waiting here means the tests read the
        // configuration only after it has arrived.
        waitFor(() -> Mati.getInstance().getMerchantLiveData().getValue() != null);
    }

    private ActivityController<KYCActivity> startFlow() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        new MatiLoginButton(host).performClick();
        // The button starts KYCActivity for a result; its intent is then used to build a real
        // activity.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(KYCActivity.class, intent).setup();
    }

    private Object finish(ActivityController<KYCActivity> kyc) {
        // Checks the flow has finished before its result is read.
        assertTrue(kyc.get().isFinishing());
        ShadowActivity shadow = shadowOf(kyc.get());
        // Passes the activity's result code and data to the callback manager, which calls the
        // registered callback and so sets mResult.
        mCallbackManager.onActivityResult(7778, shadow.getResultCode(), shadow.getResultIntent());
        return mResult;
    }

    private static Fragment fragment(ActivityController<KYCActivity> kyc) {
        return kyc.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Taps the step's action; its listener drops taps that come within a second of the last one.
     */
    private static void click(ActivityController<KYCActivity> kyc) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        kyc.get().findViewById(R.id.action_main).performClick();
    }

    /**
     * Takes the step's picture: the host's camera gives no frames, so the picker answers, with a
     * picture of the given size from the host's media store.
     */
    private static void pick(ActivityController<KYCActivity> kyc, int width, int height) {
        click(kyc);
        // The size goes into the URI so each picture has its own URI, and ShadowBitmapFactory
        // answers decodes of it with these dimensions.
        Uri uri = Uri.parse("content://media/external/images/media/" + width + "x" + height);
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, width, height);
        ShadowActivity shadow = shadowOf(kyc.get());
        // Answers the pending picker request with RESULT_OK and the picture's URI.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The step is done once the progress view is no longer visible.
        waitFor(() -> kyc.get().findViewById(R.id.layout_progress).getVisibility() != View.VISIBLE);
    }

    private <T extends Response> T call(Consumer<RequestManager.Callback<T>> request) {
        AtomicReference<T> response = new AtomicReference<>();
        // The callback only stores the response; the method reference serves as the
        // RequestManager.Callback.
        request.accept(response::set);
        waitFor(() -> response.get() != null);
        return response.get();
    }

    private JSONObject get(String path) throws Exception {
        URLConnection connection = new URL(mBase + path).openConnection();
        connection.setRequestProperty("Authorization", "Bearer client");
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Ten seconds from now; past that, the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs posted main-thread work first, so callbacks posted by background requests take
            // effect before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // A short sleep gives background threads time between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
