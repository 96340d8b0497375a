// The start: stands in for the phone. Runs the real App and its launcher activity under Robolectric with the
// backend stand-in (TaxiServer) started and the app pointed at it, then does what each line of standard input
// says, as the person holding the phone would, and prints the screen after each line. The app's own classes
// do the rest. Commands: README, "Start", or the line "help".
package com.example.bentel.taxiapp.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.bentel.taxiapp.background.FirebaseIdService;
import com.example.bentel.taxiapp.background.library.Globalsession;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class Start {

    static final String HELP = String.join("\n",
            "tap <id or text>        tap a view (a drawer or options menu item too; a list scrolls to a row with the text)",
            "type <id> <text>        type into a field (replaces its text), set a number picker, choose a spinner's item",
            "scroll <id>             scroll a list (or a scroll view) down a screen",
            "back                    the back key",
            "gps <lat> <lon>         a GPS fix",
            "wait [seconds]          let time pass (timers, the position loop); 1 s by default",
            "alarm                   fire the next pending alarm",
            "ride [email]            a client requests a ride from the signed-in driver (or that one)",
            "cancel [ride]           the client cancels (the driver's current ride by default)",
            "customers <n>           n clients wait for offers",
            "take <ride>             the client takes the driver's offer",
            "sos <email>             that driver sends an SOS (its push reaches this phone)",
            "pay <referencia>        the driver pays a payment reference at the store",
            "kick                    the operator closes the driver's session",
            "fail <path part>        the stand-in answers the next such call with HTTP 500",
            "pick <width> <height>   the picture picker asked for last answers with a picture of that size",
            "pick cancel             the picture picker is closed with no picture",
            "server [email]          the stand-in's calls since last asked, and the driver's state there",
            "quit");

    public static void main(String[] args) {
        Result r = new JUnitCore().run(Start.class);
        r.getFailures().forEach(f -> System.out.println("! " + f.getTrace()));
        System.setSecurityManager(null); // the start itself ends
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /**
     * For tests: runs what is due on the main thread until done holds, 30 s at most. Retrofit answers the app
     * on OkHttp's threads, so a test waits for their effect.
     */
    public static void until(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 30_000; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in 30 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The phone as a person set it up: what the app asks for is allowed, sounds play, the GPS is on, it has a torch. */
    public static void phone() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // Every permission the manifest requests is granted at once, and drawing over other apps
        // is allowed. On a phone, dangerous permissions and the overlay permission take effect
        // only after the person allows them.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowSettings.setCanDrawOverlays(true);
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    /** OkHttp's request log (the app logs every body) would bury the screens; kept off here. */
    private static final java.util.logging.Logger OKHTTP_LOG = java.util.logging.Logger.getLogger("okhttp3.OkHttpClient");

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private TaxiServer server;
    private int toasts, shownCalls, shownDrawn;
    private Intent outside; // the last intent that left the app
    private final Map<ShadowMediaPlayer, ShadowMediaPlayer.State> sounds = new java.util.WeakHashMap<>();
    private volatile boolean torchOn;
    private volatile boolean exited; // the app called System.exit
    private final Map<java.lang.reflect.Field, Object> fresh = new LinkedHashMap<>(); // the app's statics, as new
    private final AtomicInteger tasks = new AtomicInteger(); // the app's AsyncTasks under way (the Mati SDK's calls)

    @Test
    public void run() throws Exception {
        server = TaxiServer.start();
        phone();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a phone that has been on: uptime past 1 s
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run(); // its result posted to the main thread
                } finally {
                    tasks.decrementAndGet();
                }
            });
        });
        OKHTTP_LOG.setLevel(java.util.logging.Level.OFF);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.put(shadow, ShadowMediaPlayer.State.IDLE));
        app.getSystemService(CameraManager.class).registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String camera, boolean on) {
                torchOn |= on;
            }
        }, null);
        System.out.println("backend stand-in at " + server.url() + "; type help for the commands");
        freshState();
        // On Android, System.exit ends the process and never returns to the caller. Here it throws
        // a SecurityException into the app's code, so a catch block in that code can stop it and
        // keep running. The restart in newProcess only follows once the flag is set.
        System.setSecurityManager(new SecurityManager() { // the app's System.exit ends its process, not the start's
            @Override
            public void checkPermission(java.security.Permission p) {
            }

            @Override
            public void checkExit(int status) {
                exited = true;
                throw new SecurityException("the app's process ends");
            }
        });
        // the messaging library, as the app starts: this new install's push token goes to the app's push service
        ServiceController<FirebaseIdService> push = Robolectric.buildService(FirebaseIdService.class).create();
        push.get().onNewToken(FirebaseMessaging.getInstance().getToken().getResult());
        push.destroy();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                if (!act(line.split("\\s+", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "")) {
                    break;
                }
                settle();
            } catch (Exception | Error e) {
                if (!exited) {
                    System.out.println("! " + e);
                }
            }
            if (exited) {
                newProcess();
            }
            print();
        }
    }

    private boolean act(String cmd, String arg) throws Exception {
        String[] a = arg.split("\\s+");
        switch (cmd) {
            case "tap":
                tap(arg);
                break;
            case "type":
                View v = find(a[0]);
                if (v instanceof NumberPicker) { // scrolled to the number
                    NumberPicker p = (NumberPicker) v;
                    int old = p.getValue();
                    p.setValue(Integer.parseInt(a[1]));
                    shadowOf(p).getOnValueChangeListener().onValueChange(p, old, p.getValue());
                    break;
                }
                if (v instanceof AbsSpinner) { // the item with that text chosen from its list
                    AbsSpinner s = (AbsSpinner) v;
                    String item = arg.substring(a[0].length()).trim();
                    for (int i = 0; i < s.getCount(); i++) {
                        if (String.valueOf(s.getItemAtPosition(i)).equalsIgnoreCase(item)) {
                            s.setSelection(i);
                            return true;
                        }
                    }
                    throw new IllegalArgumentException("no item " + item + " in " + a[0]);
                }
                if (!(v instanceof EditText)) {
                    throw new IllegalArgumentException("no field " + a[0]);
                }
                ((EditText) v).setText(arg.substring(a[0].length()).trim());
                break;
            case "scroll":
                View list = find(a[0]);
                if (list == null || !scroll(list, list.getHeight())) {
                    System.out.println("(nothing further down: " + a[0] + ")");
                }
                break;
            case "back":
                Dialog d = dialog();
                if (d != null) {
                    d.onBackPressed();
                } else if (top() != null) {
                    top().onBackPressed();
                }
                break;
            case "gps":
                Location l = new Location(LocationManager.GPS_PROVIDER);
                l.setLatitude(Double.parseDouble(a[0]));
                l.setLongitude(Double.parseDouble(a[1]));
                l.setAccuracy(5);
                l.setTime(System.currentTimeMillis());
                l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
                pass(1); // the fix goes through the app's filter
                break;
            case "wait":
                pass(arg.isEmpty() ? 1 : Integer.parseInt(a[0]));
                break;
            case "alarm":
                ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
                if (alarms.peekNextScheduledAlarm() == null) {
                    System.out.println("(no alarm pending)");
                } else {
                    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
                }
                break;
            case "ride":
                System.out.println("ride " + server.requestRide(arg.isEmpty() ? me() : arg));
                break;
            case "cancel":
                server.clientCancels(arg.isEmpty() ? server.driver(me()).ride.id : arg);
                break;
            case "customers":
                System.out.println("rides " + server.customersWaiting(Integer.parseInt(a[0])));
                break;
            case "take":
                server.clientTakesOffer(arg);
                break;
            case "sos":
                server.sosFrom(arg);
                break;
            case "pay":
                server.payReference(arg);
                break;
            case "kick":
                server.closeSession(me());
                break;
            case "fail":
                server.failNext(arg);
                break;
            case "pick":
                if (outside == null || !List.of(Intent.ACTION_CHOOSER, Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK)
                        .contains(outside.getAction())) {
                    System.out.println("(no picture picker open)");
                    break;
                }
                if (a[0].equals("cancel")) {
                    // The picker's answer goes to whatever screen is on top now. On Android it
                    // goes to the activity that started the picker, even if another screen has
                    // since come above it.
                    shadowOf(top()).receiveResult(outside, Activity.RESULT_CANCELED, null);
                    outside = null;
                    break;
                }
                Uri picture = Uri.parse("content://media/external/images/media/" + a[0] + "x" + a[1]);
                ShadowBitmapFactory.provideWidthAndHeightHints(picture, Integer.parseInt(a[0]), Integer.parseInt(a[1]));
                shadowOf(top()).receiveResult(outside, Activity.RESULT_OK, new Intent().setData(picture));
                outside = null;
                break;
            case "server":
                TaxiServer.Driver me = server.driver(arg.isEmpty() ? me() : arg);
                synchronized (server) {
                    System.out.println("calls: " + server.calls.subList(shownCalls, server.calls.size()));
                    shownCalls = server.calls.size();
                    if (me == null) {
                        System.out.println(arg.isEmpty() ? "(no driver signed in)" : "(no driver " + arg + ")");
                        break;
                    }
                    System.out.printf("%s: vehicle %s, online %s, base %s, at %.5f,%.5f, ride %s, push token %s%n", me.email,
                            me.vehiculo, me.online, me.inSite, me.lat, me.lon, me.ride == null ? "none" : me.ride.id + " " + me.ride.status,
                            me.token == null || me.token.isEmpty() ? "none" : me.token);
                    for (TaxiServer.Ride r : server.rides) {
                        for (String[] o : r.offers) {
                            System.out.println("ride " + r.id + " " + r.status + ": offer of " + o[1] + " by driver " + o[0]);
                        }
                    }
                }
                break;
            case "quit":
                return false;
            default:
                System.out.println(HELP);
        }
        return true;
    }

    // ---- the phone's side: screens, services, time ----------------------------------------------------------

    /** Takes the app's static fields as a new process has them, before the app runs. */
    private void freshState() throws java.io.IOException {
        java.nio.file.Path classes = java.nio.file.Paths.get("target/classes");
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(classes.resolve("com/example/bentel/taxiapp"))) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files.filter(x -> x.toString().endsWith(".class"))::iterator) {
                String name = classes.relativize(f).toString().replace(java.io.File.separatorChar, '.').replaceAll("\\.class$", "");
                try {
                    for (java.lang.reflect.Field field : Class.forName(name).getDeclaredFields()) {
                        int m = field.getModifiers();
                        if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m)) {
                            field.setAccessible(true);
                            fresh.put(field, field.get(null));
                        }
                    }
                } catch (ReflectiveOperationException | LinkageError e) {
                    // a class that does not load here holds no state
                }
            }
        }
    }

    /**
     * The app ended its process (System.exit) after starting a screen. The system starts that screen in a new
     * process: what the old one held is gone (its screens and dialogs, its services, its pending messages and
     * location requests, the app's static state), the Application starts again, and the screen comes up.
     */
    private void newProcess() {
        exited = false;
        System.out.println("(the app ends its process; the phone starts it anew)");
        stack.clear();
        services.clear();
        ShadowDialog.reset();
        // the messages the old process left on the main thread go (the display's frames, which this thread shares, stay)
        List<android.os.Handler> left = new ArrayList<>();
        for (android.os.Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
             m = ReflectionHelpers.getField(m, "next")) {
            if (m.getTarget() != null && m.getTarget().getClass().getEnclosingClass() != android.view.Choreographer.class) {
                left.add(m.getTarget());
            }
        }
        left.forEach(h -> h.removeCallbacksAndMessages(null));
        LocationManager gps = app.getSystemService(LocationManager.class);
        new ArrayList<>(shadowOf(gps).getLocationUpdateListeners()).forEach(gps::removeUpdates);
        PlayServices.forgetRequests();
        try {
            for (Map.Entry<java.lang.reflect.Field, Object> f : fresh.entrySet()) {
                f.getKey().set(null, f.getValue());
            }
            server.pointApp();
            app.onCreate();
            settle();
        } catch (Exception | Error e) {
            System.out.println("! " + e);
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private Dialog dialog() {
        Dialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                last = d;
            }
        }
        return last;
    }

    /** The signed-in driver, as the app stored the session. */
    private String me() {
        return new Globalsession(app).GetEmail();
    }

    /** Starts an activity the way the system would: only the app's own; task flags honoured. */
    private void open(Intent intent) throws ClassNotFoundException, IllegalAccessException {
        // Only intents naming a component in the app's own package are started here; any other,
        // including an implicit intent with no component, is kept as the last outside intent and
        // nothing opens. Android would instead resolve an implicit intent to a matching activity,
        // which may belong to the app or to another app.
        ComponentName c = intent.getComponent();
        if (c == null || !c.getPackageName().equals(app.getPackageName())) {
            System.out.println("(leaves the app: " + intent + ")");
            outside = intent;
            return;
        }
        Class<? extends Activity> cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
        // Only FLAG_ACTIVITY_CLEAR_TASK and FLAG_ACTIVITY_CLEAR_TOP change the stack here. Android
        // also honours other flags, such as FLAG_ACTIVITY_SINGLE_TOP and
        // FLAG_ACTIVITY_REORDER_TO_FRONT, and launch modes declared in the manifest. Here those
        // are ignored, and a new instance is always pushed.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                close(stack.pop());
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                && stack.stream().anyMatch(x -> x.get().getClass() == cls)) {
            while (!stack.isEmpty() && stack.peek().get().getClass() != cls) {
                close(stack.pop());
            }
            close(stack.pop());
        }
        if (!stack.isEmpty()) {
            // The screen below is paused and stopped before the new one is built. Android pauses
            // the old activity, then creates, starts and resumes the new one, and stops the old
            // one only after that. Code in the old screen's onStop therefore runs earlier here
            // than on a phone.
            stack.peek().pause().stop();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent);
        shadowOf(next.get()).setIsTaskRoot(stack.isEmpty());
        stack.push(next.setup());
        PlayServices.serve(next.get()); // the screen built its Play-services client and map in onCreate
    }

    private static void close(ActivityController<? extends Activity> c) {
        if (!c.get().isDestroyed()) {
            c.pause().stop().destroy();
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) { // the system removes a gone screen's windows
            android.content.Context x = d.getContext();
            while (x instanceof android.content.ContextWrapper && x != c.get()) {
                x = ((android.content.ContextWrapper) x).getBaseContext();
            }
            if (x == c.get() && d.isShowing()) {
                d.dismiss();
            }
        }
    }

    /** Runs what is due on the main thread and follows what the app started, until it and the network rest. */
    private void settle() throws Exception {
        long quiet = System.currentTimeMillis();
        int calls = -1;
        for (long end = quiet + 30_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean moved = false;
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                Activity done = stack.peek().get();
                close(stack.pop());
                // A finished screen's result reaches the one below only when it set a result
                // intent, and it does so even if that screen was opened without
                // startActivityForResult. Android delivers onActivityResult to a caller that used
                // startActivityForResult even when no data was set (RESULT_CANCELED by default).
                // It does not deliver a result to a caller that used plain startActivity.
                if (!stack.isEmpty() && shadowOf(done).getResultIntent() != null) { // its result to the one below
                    shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume();
                }
                moved = true;
            }
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; moved = true) {
                open(i);
            }
            moved |= services();
            for (String push : server.takePushes(me().isEmpty() ? server.drivers.get(0).email : me())) {
                System.out.println("(push: " + push + ")");
                Bundle data = new Bundle(); // the push service hands it to the app's push service
                data.putString("json", push);
                ServiceController<FirebaseIdService> service = Robolectric.buildService(FirebaseIdService.class).create();
                service.get().onMessageReceived(new RemoteMessage(data));
                service.destroy();
                moved = true;
            }
            int n;
            synchronized (server) {
                n = server.calls.size();
            }
            if (moved || n != calls || server.inFlight() > 0 || calling() > 0) { // an answer still on its way
                calls = n;
                quiet = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quiet > 150) {
                return;
            }
        }
    }

    /**
     * The app's calls under way: OkHttp's, from enqueue until Retrofit has posted the answer to the main thread,
     * and the AsyncTasks (the Mati SDK's calls), until they posted theirs.
     */
    private int calling() throws ReflectiveOperationException {
        int n = tasks.get();
        Class<?> ws = Class.forName("com.example.bentel.taxiapp.background.ws.WebServices");
        for (String name : new String[]{"apiV1Definition", "apiV1DefinitionMaps", "apiV4Definition"}) {
            Field api = ws.getDeclaredField(name);
            api.setAccessible(true);
            if (api.get(null) != null) { // a Retrofit service: its handler belongs to the Retrofit that made it
                Object handler = Proxy.getInvocationHandler(api.get(null));
                Field retrofit = handler.getClass().getDeclaredField("this$0");
                retrofit.setAccessible(true);
                Dispatcher d = ((OkHttpClient) ((Retrofit) retrofit.get(handler)).callFactory()).dispatcher();
                n += d.queuedCallsCount() + d.runningCallsCount();
            }
        }
        return n;
    }

    private boolean services() throws ClassNotFoundException {
        boolean moved = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; moved = true) {
            String name = i.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                services.put(name, c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create());
            }
            // Every start here passes flags 0 and start id 1. Android gives each onStartCommand a
            // new, increasing start id, so stopSelf(int) calls made with an earlier id behave
            // differently here.
            c.withIntent(i).startCommand(0, 1);
        }
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; moved = true) {
            ServiceController<? extends Service> c = services.remove(i.getComponent().getClassName());
            if (c != null) {
                c.destroy();
            }
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
                moved = true;
            }
        }
        // the system reports the running services (Utils.isMyServiceRunning asks)
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            // Each service kept in the map is reported as running in the foreground, whether or
            // not it called startForeground. Android reports the foreground state each service
            // actually has.
            info.foreground = true;
            running.add(info);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(running);
        return moved;
    }

    /** Time passes, a second at a time. */
    private void pass(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
    }

    // ---- taps and what the screen shows ---------------------------------------------------------------------

    private List<View> roots() {
        List<View> r = new ArrayList<>();
        if (dialog() != null) {
            r.add(dialog().getWindow().getDecorView());
        }
        if (top() != null) {
            r.add(top().getWindow().getDecorView());
        }
        return r;
    }

    /** The shown view with this id name, else with this text (whole, then part of it). */
    private View find(String key) {
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        for (View root : roots()) {
            View v = id == 0 ? null : root.findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        for (boolean whole : new boolean[]{true, false}) {
            for (View root : roots()) {
                View v = byText(root, key.toLowerCase(), whole);
                if (v != null) {
                    return v;
                }
            }
        }
        List<View> lists = new ArrayList<>();
        for (View root : roots()) {
            lists(root, lists);
        }
        for (View list : lists) { // a row further down a list, scrolled to; else the list back at its top
            do {
                for (boolean whole : new boolean[]{true, false}) {
                    View v = byText(list, key.toLowerCase(), whole);
                    if (v != null) {
                        return v;
                    }
                }
            } while (scroll(list, list.getHeight()));
            while (scroll(list, -list.getHeight())) {
                // back up
            }
        }
        return null;
    }

    /** The shown lists (and scroll views) that can scroll further down. */
    private static void lists(View v, List<View> l) {
        if (v.isShown() && v instanceof ViewGroup && v.canScrollVertically(1)) {
            l.add(v);
        }
        for (int i = 0; v.isShown() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            lists(((ViewGroup) v).getChildAt(i), l);
        }
    }

    /** Scrolls a list by dy pixels (down when positive) as a finger would; false when it is already at that end. */
    private static boolean scroll(View list, int dy) {
        if (!list.canScrollVertically(dy)) {
            return false;
        }
        if (list instanceof AbsListView) {
            ((AbsListView) list).scrollListBy(dy);
        } else {
            list.scrollBy(0, dy);
        }
        return true;
    }

    private static View byText(View v, String key, boolean whole) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().toLowerCase();
            if (whole ? t.equals(key) : t.contains(key)) {
                return v;
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = byText(((ViewGroup) v).getChildAt(i), key, whole);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private void tap(String key) {
        View v = find(key);
        for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
            if (x.isClickable() && x.isEnabled()) {
                boolean was = x instanceof Checkable && ((Checkable) x).isChecked();
                x.performClick();
                if (x instanceof Checkable && ((Checkable) x).isChecked() == was) { // a switch flips on touch
                    ((Checkable) x).toggle();
                }
                return;
            }
            if (x.getParent() instanceof AdapterView) { // a list row whose view takes no tap itself
                AdapterView<?> list = (AdapterView<?>) x.getParent();
                int pos = list.getPositionForView(x);
                list.performItemClick(x, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        for (Menu m : menus()) { // a drawer item, selected as the drawer would
            for (int i = 0; i < m.size(); i++) {
                MenuItem it = m.getItem(i);
                if (it.getItemId() == id || String.valueOf(it.getTitle()).equalsIgnoreCase(key)) {
                    m.performIdentifierAction(it.getItemId(), 0);
                    return;
                }
            }
        }
        if (id == 0 || top() == null || !top().onOptionsItemSelected(new RoboMenuItem(id))) {
            throw new IllegalArgumentException("nothing to tap: " + key);
        }
    }

    private List<Menu> menus() {
        List<Menu> l = new ArrayList<>();
        if (top() != null) {
            collectMenus(top().getWindow().getDecorView(), l);
        }
        return l;
    }

    private static void collectMenus(View v, List<Menu> l) {
        if (v instanceof NavigationView) {
            l.add(((NavigationView) v).getMenu());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collectMenus(((ViewGroup) v).getChildAt(i), l);
        }
    }

    private void print() {
        Activity a = top();
        System.out.println("== " + (a == null ? "(no screen)" : a.getClass().getSimpleName()));
        if (a != null) {
            texts(a.getWindow().getDecorView());
            StringBuilder drawer = new StringBuilder();
            for (Menu m : menus()) {
                for (int i = 0; i < m.size(); i++) {
                    drawer.append(i == 0 ? "" : " | ").append(m.getItem(i).getTitle());
                }
            }
            if (drawer.length() > 0) {
                System.out.println("  menu: " + drawer);
            }
        }
        if (!services.isEmpty()) {
            System.out.println("  running: " + String.join(", ", services.keySet()).replace(app.getPackageName() + ".", ""));
        }
        for (String last = ""; shownDrawn < PlayServices.drawn.size(); ) { // what a screen redraws each tick, once
            String now = PlayServices.drawn.get(shownDrawn++);
            if (!now.equals(last)) {
                System.out.println("  map: " + (last = now));
            }
        }
        List<String> felt = new ArrayList<>(); // what the phone did besides its screen since the last line
        sounds.replaceAll((p, was) -> {
            ShadowMediaPlayer.State now = p.getState();
            // started, or started and done between two lines (and then released: it played a while)
            if (now != was && (now == ShadowMediaPlayer.State.STARTED
                    || now == ShadowMediaPlayer.State.PLAYBACK_COMPLETED && was != ShadowMediaPlayer.State.STARTED
                    || now == ShadowMediaPlayer.State.END && p.getCurrentPositionRaw() > 0
                            && was != ShadowMediaPlayer.State.STARTED && was != ShadowMediaPlayer.State.PLAYBACK_COMPLETED)) {
                felt.add(p.getSourceUri() == null ? "plays the app's sound" : "plays the ringtone " + p.getSourceUri());
            }
            return now;
        });
        if (torchOn) {
            torchOn = false;
            felt.add("the torch flashes");
        }
        if (shadowOf(app.getSystemService(android.os.Vibrator.class)).getMilliseconds() > 0) {
            ShadowVibrator.reset();
            felt.add("vibrates");
        }
        if (!felt.isEmpty()) {
            System.out.println("  phone: " + String.join(", ", felt));
        }
        Dialog d = dialog();
        if (d != null) {
            System.out.println("== dialog");
            texts(d.getWindow().getDecorView());
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.flush();
    }

    private void texts(View v) {
        if (!v.isShown()) {
            return;
        }
        String id = "";
        try {
            id = v.getId() == View.NO_ID ? "" : "[" + app.getResources().getResourceEntryName(v.getId()) + "] ";
        } catch (RuntimeException e) {
            // an id made at run time
        }
        String check = v instanceof Checkable ? (((Checkable) v).isChecked() ? " (on)" : " (off)") : "";
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            boolean secret = (t.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
            if (t.getText().length() > 0) {
                System.out.println("  " + id + (secret ? "•".repeat(t.length()) : t.getText()) + check);
            } else if (v instanceof EditText || !check.isEmpty()) {
                System.out.println("  " + id + "(" + (t.getHint() == null ? "" : t.getHint()) + ")" + check);
            }
        } else if (v instanceof AbsSpinner && ((AbsSpinner) v).getSelectedItem() != null) { // its chosen item
            System.out.println("  " + id + ((AbsSpinner) v).getSelectedItem() + " (chosen)");
            return;
        } else if (!id.isEmpty() && (v.isClickable() || !check.isEmpty()) && !(v instanceof AdapterView)) {
            System.out.println("  " + id + "(button)" + check);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i));
        }
    }
}
