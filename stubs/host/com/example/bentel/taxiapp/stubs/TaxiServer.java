// Stands in for the app's backend: the driver API under /driver/api/v1/ (ApiV1Definition), the Basic-auth API
// under /driver/seguro/ (ApiV4Definition), through Geo, the directions service (Urls.API_MAPS) and, under /mati/,
// MatiServer for the facial login (the SDK's RequestManager pointed at it). One
// HttpServer on 127.0.0.1 and a free port, its state in memory, seeded from stubs/backend-seed.json. The public
// methods after the routes are the other side's actions (clients, other drivers, the operator).
package com.example.bentel.taxiapp.stubs;

import android.os.SystemClock;

import com.example.bentel.taxiapp.background.ws.Urls;
import com.example.bentel.taxiapp.model.Clientitem;
import com.example.bentel.taxiapp.model.DriverTracker;
import com.example.bentel.taxiapp.model.DriverTrackerCustomerResponse;
import com.example.bentel.taxiapp.model.DriverTrackerResponse;
import com.example.bentel.taxiapp.model.EstadoCuentaListResponse;
import com.example.bentel.taxiapp.model.HistoryItem;
import com.example.bentel.taxiapp.model.ListCuentas;
import com.example.bentel.taxiapp.model.MessagesComunicadosModel;
import com.example.bentel.taxiapp.model.ModelLogin;
import com.example.bentel.taxiapp.model.NotificationAlertModel;
import com.example.bentel.taxiapp.model.NotificationModel;
import com.example.bentel.taxiapp.model.StatusModelResponse;
import com.example.bentel.taxiapp.model.VehiculosPermi;
import com.example.bentel.taxiapp.view.activities.LoginActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannenex.mati_kyc_sdk.Mati;
import com.lannenex.mati_kyc_sdk.server.RequestManager;
import com.lannenex.mati_kyc_sdk.stubs.MatiServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public class TaxiServer {

    public static final String NOTIFIED = "DRIVER_GET_NOTIFIED", IN_PROCESS = "IN_PROCESS",
            RIDE_PROCESS = "RIDE_PROCESS", FINISHED = "FINISHED", CANCELED = "CANCELED",
            REJECTED = "REJECTED", WAITING = "WAITING";
    static final Gson GSON = new Gson();
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String V1 = "/driver/api/v1/", S = "/driver/seguro/";
    private static TaxiServer instance;

    /** The server itself; other stand-ins mount their contexts on it. */
    public final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();

    public Seed seed;
    public List<Driver> drivers;
    public List<VehiculosPermi> vehicles;
    public final List<Ride> rides = new ArrayList<>();
    public final List<Ref> refs = new ArrayList<>();
    public final List<Alert> alerts = new ArrayList<>();
    /** Every request as "METHOD path", in order. */
    public final List<String> calls = new ArrayList<>();
    private final Map<String, List<String>> pushes = new HashMap<>();
    private String failNext;
    private int rideSeq, refSeq, accountSeq, siteSeq, clientTurn;
    /** Calls received and not yet answered, the /mati/ ones too (Start waits for them). */
    private int answering;
    /** The phone's clock when the state was reseeded: the stand-in's clock moves on with it (now()). */
    private static long phoneAtReset;

    // ---- state -------------------------------------------------------------------------------------------

    public static class Seed {
        public String supportPhone, version, timeOut, kmRedonda;
        public double comision;
        public List<Driver> drivers;
        public List<VehiculosPermi> vehicles;
        public List<MessagesComunicadosModel> messages;
        public List<Client> clients;
        List<Past> rides;
    }

    static class Past {
        String driver;
        int client, daysAgo, hour, minutes, rating;
        double km, fee;
    }

    public static class Driver {
        public String email, password, id, id_driver, fullname, telephone_number, rating, vehiculo, token, imei;
        public String image = "", idmati = "";
        public double saldo, lat, lon;
        public boolean online, inSite, closeSession;
        public transient Ride ride; // the current one
        public final List<double[]> positions = new ArrayList<>();
        public final List<ListCuentas> cuentas = new ArrayList<>();
        int siteSince;
    }

    public static class Client {
        public String fullname, telephone, email, payment, from, to;
        public double fromLat, fromLon, toLat, toLon, fare;
    }

    public static class Ride {
        public String id, status, reason, canceledBy, vehiculo;
        public int num, arrivals, clientRating;
        public Driver driver;
        public Client client;
        public double fee, km;
        public LocalDateTime created, started, finished;
        public final List<double[]> path = new ArrayList<>();
        /** {id_driver, offer_fee} as the oferta endpoint got them. */
        public final List<String[]> offers = new ArrayList<>();
        public JsonObject rating;

        long minutes() {
            return started == null || finished == null ? 0 : Duration.between(started, finished).toMinutes();
        }
    }

    public static class Ref {
        public String id, referencia, monto;
        public Driver driver;
        public boolean paid;
        public LocalDateTime created, paidAt;
    }

    public static class Alert {
        public Driver driver;
        public double lat, lon;
        public String fecha;
    }

    private static class Move {
        LocalDateTime at;
        double importe, delta, saldo;
        String desc, address, id;
        boolean ride;
    }

    // ---- start, reset, transport -----------------------------------------------------------------------------

    /**
     * The one server of this class loader, started on first use, its state reseeded, and the app pointed at it
     * the way a freshly started process would be (Urls set, the cached Retrofit clients dropped).
     */
    public static synchronized TaxiServer start() {
        try {
            if (instance == null) {
                instance = new TaxiServer();
            }
            instance.reset();
            instance.pointApp();
            return instance;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private TaxiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/driver/", watched(this::handle));
        http.createContext("/maps/", watched(this::handle));
        // the app's merchant account: its flow's main button in the app's colours (colorAccent, colorFFB74D)
        MatiServer mati = new MatiServer().addMerchant(LoginActivity.MATI_CLIENT_ID, "TaxiApp",
                "{\"globals\":{\"colors\":{\"buttons\":{\"background\":[\"#FFC107\",\"#FFB74D\"],\"fonts\":[\"#000000\",\"#000000\"]}}}}");
        http.createContext("/mati/", watched(ex -> {
            synchronized (this) {
                calls.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            }
            mati.handle(ex);
        }));
        http.setExecutor(Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        routes();
        http.start();
    }

    /** Serves another stand-in's paths on this server (once per path; a second mount replaces the first). */
    public synchronized void mount(String path, HttpHandler handler) {
        try {
            http.removeContext(path);
        } catch (IllegalArgumentException e) {
            // not mounted yet
        }
        http.createContext(path, handler);
    }

    /** Counts a context's calls from received until answered. */
    private HttpHandler watched(HttpHandler handler) {
        return ex -> {
            synchronized (this) {
                answering++;
            }
            try {
                handler.handle(ex);
            } finally {
                synchronized (this) {
                    answering--;
                }
            }
        };
    }

    /** Calls received and not yet answered. */
    public synchronized int inFlight() {
        return answering;
    }

    /**
     * The stand-in's clock: the real one, moved on as far as the phone's clock was moved on (Robolectric's
     * SystemClock: a test's idleFor, the start's wait lines), so a ride timed here lasts what it lasted on the phone.
     */
    static LocalDateTime now() {
        return LocalDateTime.now().plus(Duration.ofMillis(SystemClock.elapsedRealtime() - phoneAtReset));
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public synchronized void reset() throws IOException {
        try (Reader r = new FileReader("stubs/backend-seed.json", StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(r, Seed.class);
        }
        drivers = seed.drivers;
        vehicles = seed.vehicles;
        rides.clear();
        refs.clear();
        alerts.clear();
        calls.clear();
        pushes.clear();
        failNext = null;
        phoneAtReset = SystemClock.elapsedRealtime();
        rideSeq = 1000;
        refSeq = accountSeq = siteSeq = clientTurn = 0;
        for (Past p : seed.rides) {
            Ride r = newRide(seed.clients.get(p.client));
            r.driver = byEmail(p.driver);
            r.vehiculo = r.driver.vehiculo;
            r.status = FINISHED;
            r.fee = p.fee;
            r.km = p.km;
            r.clientRating = p.rating;
            r.finished = LocalDate.now().minusDays(p.daysAgo).atTime(p.hour, 0).plusMinutes(p.minutes);
            r.started = r.finished.minusMinutes(p.minutes);
            r.created = r.started.minusMinutes(5);
        }
    }

    void pointApp() throws ReflectiveOperationException {
        Urls.API = Urls.API_MAPS = Urls.API_SEGURO = url();
        // what the app fetches from a host it names itself (Picasso's static maps) comes here too, and is not found
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + http.getAddress().getPort());
        // On Android Retrofit answers on the main thread; it picks that by java.vm.name, which here is the JVM's
        Constructor<?> main = Class.forName("retrofit2.AndroidMainExecutor").getDeclaredConstructor();
        main.setAccessible(true);
        Field executor = field(Class.forName("retrofit2.Platform"), "callbackExecutor");
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) field(sun.misc.Unsafe.class, "theUnsafe").get(null);
        unsafe.putObject(unsafe.staticFieldBase(executor), unsafe.staticFieldOffset(executor), main.newInstance());
        RequestManager.init(); // the identity-verification service, for the facial login
        RequestManager.getInstance().changeUrl(url() + "mati/api/v1/");
        RequestManager.getInstance().changePrivateUrl(url() + "mati/v1/");
        field(Mati.class, "sMati").set(null, null);
        // a new process takes its first tap: a tap left pending by an earlier run no longer holds the next one back
        field(butterknife.internal.DebouncingOnClickListener.class, "enabled").setBoolean(null, true);
        try {
            Class<?> ws = Class.forName("com.example.bentel.taxiapp.background.ws.WebServices");
            for (String f : new String[]{"apiV1Definition", "apiV1DefinitionMaps", "apiV4Definition"}) {
                field(ws, f).set(null, null);
            }
            Class<?> sg = Class.forName("com.example.bentel.taxiapp.presenter.implementations.ServiceGenerator");
            OkHttpClient.Builder client = (OkHttpClient.Builder) field(sg, "httpClient").get(null);
            client.interceptors().clear(); // a new process has no credentials yet
            Retrofit.Builder builder = (Retrofit.Builder) field(sg, "builder").get(null);
            field(sg, "retrofit").set(null, builder.baseUrl(url()).client(client.build()).build());
        } catch (ClassNotFoundException e) {
            // the app's network classes are not built yet
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    interface Route {
        Object answer(Call c);
    }

    static class Call {
        Map<String, String> q = new HashMap<>();
        JsonObject b;
        String tail;
        Driver me;

        String s(String k) {
            JsonElement e = b.get(k);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (RuntimeException e) {
                return 0;
            }
        }
    }

    static class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object out;
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                calls.add(method + " " + path);
                if (failNext != null && path.contains(failNext)) {
                    failNext = null;
                    throw new HttpError(500, "Error del servidor");
                }
                Call c = new Call();
                String query = ex.getRequestURI().getRawQuery();
                for (String kv : query == null ? new String[0] : query.split("&")) {
                    String[] p = kv.split("=", 2);
                    c.q.put(p[0], p.length < 2 ? "" : URLDecoder.decode(p[1], StandardCharsets.UTF_8));
                }
                c.b = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                Route r = routes.get(method + " " + path);
                if (r == null) { // a path that ends in an id: /driver/api/v1/client/request/{id}/
                    int i = path.lastIndexOf('/', path.length() - 2);
                    r = routes.get(method + " " + path.substring(0, i + 1));
                    c.tail = path.substring(i + 1).replace("/", "");
                }
                if (r == null) {
                    throw new HttpError(404, "No existe " + method + " " + path);
                }
                if (path.startsWith(S) && (c.me = basicAuth(ex)) == null) {
                    throw new HttpError(401, "Credenciales incorrectas");
                }
                out = r.answer(c);
            }
        } catch (HttpError e) {
            code = e.code;
            out = map("msg", e.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            out = map("msg", String.valueOf(e));
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** The Basic header of the /seguro/ calls: the email and the hex MD5 of the password (Utils.encriptData). */
    private Driver basicAuth(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.startsWith("Basic ")) {
            return null;
        }
        String[] up = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        Driver d = byEmail(up[0]);
        return d != null && up.length == 2 && md5(d.password).equals(up[1]) ? d : null;
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map(kv);
        m.put("status", "ok");
        return m;
    }

    private static Map<String, Object> err(String msg) {
        return map("status", "error", "msgError", msg, "mensaje", msg);
    }

    private static StatusModelResponse res(boolean result, String msg) {
        StatusModelResponse r = new StatusModelResponse();
        r.result = result;
        r.msg = msg;
        return r;
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    // ---- routes ----------------------------------------------------------------------------------------------

    private void on(String key, Route r) {
        routes.put(key, r);
    }

    private void routes() {
        on("POST " + V1 + "signin/", c -> {
            Driver d = byEmail(c.s("email"));
            ModelLogin m = new ModelLogin();
            if (d == null || !d.password.equals(c.s("password"))) {
                return m; // auth false
            }
            d.token = c.s("token");
            d.imei = c.s("imei");
            m.auth = true;
            m.driver.id = d.id;
            m.driver.id_driver = d.id_driver;
            m.driver.fullname = d.fullname;
            m.driver.email = d.email;
            m.driver.telephone_number = d.telephone_number;
            m.driver.image = d.image;
            m.driver.status = busy(d) && !NOTIFIED.equals(d.ride.status);
            VehiculosPermi v = vehicle(d.vehiculo);
            m.driver.response = v == null ? "404" : "200"; // 200: a vehicle is assigned
            if (v != null) {
                m.driver.placas = v.placa;
                m.driver.marca = v.marca;
                m.driver.modelo = v.modelo;
                m.driver.color = v.color;
            }
            return m;
        });
        on("POST " + V1 + "traker/v3/", c -> {
            Driver d = byId(c.s("driverId"));
            DriverTrackerResponse r = new DriverTrackerResponse();
            if (d == null || d.closeSession) {
                if (d != null) {
                    d.closeSession = false;
                }
                r.status = "CLOSE_SESSION";
                return r;
            }
            JsonObject pos = c.b.getAsJsonObject("arrayPosition");
            for (JsonElement e : pos == null || !pos.has("coordenadas") ? new JsonArray() : pos.getAsJsonArray("coordenadas")) {
                double[] p = {e.getAsJsonArray().get(0).getAsDouble(), e.getAsJsonArray().get(1).getAsDouble()};
                d.lat = p[0];
                d.lon = p[1];
                d.positions.add(p);
                if (d.ride != null && RIDE_PROCESS.equals(d.ride.status)) {
                    d.ride.path.add(p);
                }
            }
            if (d.ride != null) {
                r = rideAnswer(d.ride);
                if (CANCELED.equals(d.ride.status)) {
                    d.ride = null; // the client's cancel is told once
                }
                return r;
            }
            r.status = "FREE";
            r.driverId = d.id;
            r.operadorId = d.id_driver;
            r.inSite = "" + d.inSite;
            r.turno = d.inSite ? "" + (1 + drivers.stream().filter(o -> o.inSite && o.siteSince < d.siteSince).count()) : "-";
            r.customers = new ArrayList<>();
            for (Ride w : rides) {
                if (d.online && WAITING.equals(w.status)) {
                    r.customers.add(customer(w));
                }
            }
            return r;
        });
        on("POST " + V1 + "operador/conectar/", c -> {
            Driver d = driver(c);
            if (d.vehiculo == null) {
                return res(false, "Asigna un vehículo para conectarte");
            }
            d.online = true;
            return res(true, "Conectado");
        });
        on("POST " + V1 + "operador/desconectar/", c -> {
            Driver d = driver(c);
            if (busy(d)) {
                return res(false, "Tienes un viaje en curso");
            }
            d.online = d.inSite = false;
            return res(true, "Desconectado");
        });
        on("POST " + V1 + "operador/aceptar/", c -> {
            Ride r = step(driver(c), NOTIFIED, IN_PROCESS);
            return res(r != null, r != null ? "Viaje aceptado" : "No tienes un viaje por aceptar");
        });
        on("POST " + V1 + "accept/ride/", c -> {
            Ride r = step(driver(c), NOTIFIED, IN_PROCESS);
            if (r == null) {
                throw new HttpError(409, "No tienes un viaje por aceptar");
            }
            return rideAnswer(r);
        });
        on("POST " + V1 + "operador/iniciarv2/", c -> {
            boolean ok = start(driver(c));
            return res(ok, ok ? "Viaje iniciado" : "No tienes un viaje por iniciar");
        });
        on("POST " + V1 + "operador/finalizarv2/", c -> finish(driver(c)));
        on("POST " + V1 + "operador/rechazar/", c -> {
            Driver d = driver(c);
            Ride r = d.ride;
            if (r == null || !NOTIFIED.equals(r.status)) {
                return map("result", false, "msg", "No tienes un viaje por rechazar", "status", "FREE");
            }
            cancel(r, c.s("msg"));
            return map("result", true, "msg", "Viaje rechazado", "status", "FREE");
        });
        on("POST " + V1 + "operador/cancelarv2/", c -> cancel(driver(c).ride, c.s("msg")));
        on("PUT " + V1 + "client/request/", c -> {
            Ride r = ride(c.tail);
            if (c.q.containsKey("type")) {
                return cancel(r, c.s("msg"));
            }
            Driver d = r.driver;
            if (d == null || d.ride != r) {
                return tracker(r, false, "El viaje no está en curso");
            }
            if (RIDE_PROCESS.equals(c.s("status"))) {
                return tracker(r, start(d), "Viaje iniciado");
            }
            return FINISHED.equals(c.s("status")) ? finish(d) : tracker(r, false, "Estado desconocido");
        });
        on("PUT " + V1 + "accept/ride/", c -> {
            Ride r = ride(c.tail);
            r.rating = c.b;
            return tracker(r, true, "Calificación registrada");
        });
        on("POST " + V1 + "operador/oferta/", c -> {
            Ride r = rides.stream().filter(w -> w.id.equals(c.s("id_core_requestride"))).findFirst().orElse(null);
            boolean ok = r != null && WAITING.equals(r.status) && byChofer(c.s("id_driver")) != null && c.d("offer_fee") > 0;
            if (ok) {
                r.offers.add(new String[]{c.s("id_driver"), c.s("offer_fee")});
            }
            return map("result", ok);
        });
        on("POST " + V1 + "operador/mati/", c -> {
            Driver d = mati(c);
            return map("email", d.email, "idmati", d.idmati);
        });
        on("PUT " + V1 + "operador/mati/", c -> {
            Driver d = mati(c);
            d.idmati = c.s("idmati");
            return map("email", d.email, "idmati", d.idmati);
        });
        on("POST " + V1 + "operador/getestatussitio/", c -> {
            Driver d = byId(c.s("driverId"));
            return map("result", "" + (d != null && d.inSite), "driverId", c.s("driverId"));
        });
        on("POST " + V1 + "operador/estatussitio/", c -> {
            Driver d = byId(c.s("driverId"));
            if (d == null) {
                return map("result", "false");
            }
            boolean on = c.b.has("activar") && c.b.get("activar").getAsBoolean();
            if (on && !d.inSite) {
                d.siteSince = ++siteSeq;
            }
            d.inSite = on;
            return map("result", "true", "driverId", d.id, "activar", on);
        });
        on("GET " + V1 + "history/", c -> {
            Driver d = byChofer(c.q.get("driver"));
            if (d == null) {
                throw new HttpError(404, "Conductor desconocido");
            }
            List<HistoryItem> l = new ArrayList<>();
            for (Ride r : finished(d)) {
                l.add(history(r));
            }
            return map("results", l);
        });
        on("GET " + V1 + "stats/", c -> {
            Driver d = byId(c.q.get("driver"));
            if (d == null) {
                throw new HttpError(404, "Conductor desconocido");
            }
            long five = finished(d).stream().filter(r -> r.clientRating == 5).count();
            return map("five_stars", "" + five, "current_stat", d.rating, "version", seed.version);
        });
        on("GET /maps/api/directions/json", c -> Geo.directions(c.q.get("origin"), c.q.get("destination")));

        on("POST " + S + "statementAccount/", c -> {
            LocalDate from = blank(c.s("start")) ? LocalDate.MIN : LocalDate.parse(c.s("start"));
            LocalDate to = blank(c.s("end")) ? LocalDate.MAX : LocalDate.parse(c.s("end"));
            return statement(c.me, from, to);
        });
        on("POST " + S + "getL7/", c -> statement(c.me, LocalDate.now().minusDays(6), LocalDate.now()));
        on("POST " + S + "getM12/", c -> monthly(c.me));
        on("POST " + S + "getSoporte/", c -> ok("numero", seed.supportPhone));
        on("POST " + S + "listaCuentas/", c -> ok("cuentas", c.me.cuentas));
        on("POST " + S + "agregarCuenta/", c -> {
            String tipo = c.s("tipoCuenta"), banco = c.s("banco"), numero = c.s("numero");
            if (numero == null || !numero.matches("\\d{4,20}")) {
                return err("Número de cuenta inválido");
            }
            if (!code(tipo, 3) || !code(banco, 45)) {
                return err("Tipo de cuenta o banco inválido");
            }
            if (c.me.cuentas.stream().anyMatch(x -> x.cuenta.equals(numero))) {
                return err("La cuenta ya está registrada");
            }
            ListCuentas l = new ListCuentas();
            l.id = "" + ++accountSeq;
            l.tipo = tipo;
            l.banco = banco;
            l.cuenta = numero;
            l.estatus = "" + c.me.cuentas.isEmpty(); // the first account is the active one
            c.me.cuentas.add(l);
            return ok();
        });
        on("POST " + S + "activarCuenta/", c -> {
            ListCuentas l = account(c);
            if (l == null) {
                return err("La cuenta no existe");
            }
            for (ListCuentas x : c.me.cuentas) {
                x.estatus = "" + (x == l);
            }
            return ok();
        });
        on("POST " + S + "eliminarCuenta/", c -> {
            ListCuentas l = account(c);
            if (l == null) {
                return err("La cuenta no existe");
            }
            c.me.cuentas.remove(l);
            if ("true".equals(l.estatus) && !c.me.cuentas.isEmpty()) {
                c.me.cuentas.get(0).estatus = "true";
            }
            return ok();
        });
        on("POST " + S + "abonarSaldo/", c -> {
            if (c.d("monto") <= 0) {
                return err("Monto inválido");
            }
            Ref f = new Ref();
            f.id = "" + ++refSeq;
            f.referencia = String.format("9300%s%06d", c.me.id_driver, refSeq);
            f.monto = c.s("monto");
            f.driver = c.me;
            f.created = now();
            refs.add(f);
            return ok("id", f.id, "referencia", f.referencia, "barcode", f.referencia, "monto", f.monto);
        });
        on("POST " + S + "saldo/", c -> ok("saldo", money(balance(c.me))));
        on("POST " + S + "detalleViajeServicio/", c -> {
            Ride r = finished(c.me).stream().filter(x -> x.id.equals(c.s("idViaje"))).findFirst().orElse(null);
            if (r == null) {
                return err("El viaje no existe");
            }
            return ok("fecha", r.finished.toLocalDate().toString(), "inicio", r.client.from,
                    "inicioHora", r.started.toLocalTime().withNano(0).toString(), "fin", r.client.to,
                    "finHora", r.finished.toLocalTime().withNano(0).toString(),
                    "kilometros", String.format(Locale.US, "%.1f", r.km), "tiempo", r.minutes() + " min",
                    "total", r.fee, "costoViaje", money(r.fee), "comisionGobierno", r.fee * seed.comision);
        });
        on("POST " + S + "estadisticas/", c -> {
            double cash = 0, card = 0;
            List<Ride> done = finished(c.me);
            for (Ride r : done) {
                if ("E".equals(r.client.payment)) {
                    cash += r.fee;
                } else {
                    card += r.fee;
                }
            }
            return ok("viajes", "" + done.size(), "calificacion", c.me.rating, "totalEfectivo", money(cash),
                    "totalTarjeta", money(card), "total_viaje", money(cash + card), "saldo", money(balance(c.me)));
        });
        Route sos = c -> {
            alert(c.me, c.d("lat"), c.d("lon"));
            return ok();
        };
        on("POST " + S + "sendAlert/", sos);
        on("POST " + S + "sendAlertLatLon/", sos);
        on("POST " + S + "getComunicados/", c -> {
            List<MessagesComunicadosModel> l = new ArrayList<>(seed.messages);
            l.sort(Comparator.comparing((MessagesComunicadosModel m) -> m.fecha).reversed());
            return ok("comunicados", l);
        });
        on("POST " + S + "vehiculos/", c -> {
            List<VehiculosPermi> l = new ArrayList<>();
            for (VehiculosPermi v : vehicles) {
                Driver o = owner(v.vehiculoid);
                if (o == null || o == c.me) {
                    VehiculosPermi x = GSON.fromJson(GSON.toJson(v), VehiculosPermi.class);
                    x.ocupado = o == c.me ? "1" : "0"; // "1": the caller's own
                    l.add(x);
                }
            }
            return ok("vechiculos", l);
        });
        on("POST " + S + "asignar/", c -> {
            String id = c.s("vehiculo");
            if (blank(id)) { // sign-out releases the vehicle
                c.me.vehiculo = null;
                c.me.online = c.me.inSite = false;
                return ok("mensaje", "Vehículo liberado");
            }
            VehiculosPermi v = vehicle(id);
            Driver o = owner(id);
            if (v == null || (o != null && o != c.me)) {
                return err(v == null ? "El vehículo no existe" : "El vehículo ya está asignado");
            }
            c.me.vehiculo = id;
            return ok("mensaje", "Vehículo " + v.placa + " asignado");
        });
        on("POST " + S + "esperando/", c -> {
            Ride r = c.me.ride;
            if (r == null || !IN_PROCESS.equals(r.status)) {
                return err("No tienes un viaje por recoger");
            }
            r.arrivals++;
            return ok();
        });
    }

    // ---- rides -----------------------------------------------------------------------------------------------

    private Ride newRide(Client c) {
        Ride r = new Ride();
        r.num = ++rideSeq;
        r.id = "" + r.num;
        r.client = c;
        r.fee = c.fare;
        r.created = now();
        rides.add(r);
        return r;
    }

    private static boolean busy(Driver d) {
        return d.ride != null && List.of(NOTIFIED, IN_PROCESS, RIDE_PROCESS).contains(d.ride.status);
    }

    private static Ride step(Driver d, String from, String to) {
        Ride r = d.ride;
        if (r == null || !from.equals(r.status)) {
            return null;
        }
        r.status = to;
        return r;
    }

    private static boolean start(Driver d) {
        Ride r = step(d, IN_PROCESS, RIDE_PROCESS);
        if (r != null) {
            r.started = now();
            r.path.add(new double[]{d.lat, d.lon});
        }
        return r != null;
    }

    private DriverTracker finish(Driver d) {
        Ride r = step(d, RIDE_PROCESS, FINISHED);
        if (r == null) {
            return tracker(d.ride, false, "No tienes un viaje en curso");
        }
        r.finished = now();
        d.ride = null;
        r.km = 0;
        for (int i = 1; i < r.path.size(); i++) {
            r.km += Geo.km(r.path.get(i - 1)[0], r.path.get(i - 1)[1], r.path.get(i)[0], r.path.get(i)[1]);
        }
        if (r.path.size() < 2) { // no positions on the way: the straight line
            r.km = Geo.km(r.client.fromLat, r.client.fromLon, r.client.toLat, r.client.toLon);
        }
        return tracker(r, true, "Viaje finalizado");
    }

    /** The driver calls the ride off: before accepting it is a rejection, after it a cancel. */
    private DriverTracker cancel(Ride r, String reason) {
        if (r == null || r.driver == null || r.driver.ride != r || !busy(r.driver)) {
            return tracker(r, false, "No hay viaje que cancelar");
        }
        r.status = NOTIFIED.equals(r.status) ? REJECTED : CANCELED;
        r.canceledBy = "driver";
        r.reason = reason;
        r.finished = now();
        r.driver.ride = null;
        return tracker(r, true, REJECTED.equals(r.status) ? "Viaje rechazado" : "Viaje cancelado");
    }

    private DriverTracker tracker(Ride r, boolean result, String msg) {
        DriverTracker t = new DriverTracker();
        t.result = result;
        t.msg = msg;
        if (r != null) {
            t.driverId = r.driver == null ? null : r.driver.id;
            t.operadorId = r.driver == null ? null : r.driver.id_driver;
            t.created = r.created.format(TS);
            t.finish = r.finished == null ? null : r.finished.format(TS);
            t.time = r.minutes() + " min";
            t.total = money(r.fee);
            t.distance = String.format(Locale.US, "%.1f", r.km);
            t.client_current_location = r.client.from;
            t.client_destination = r.client.to;
        }
        return t;
    }

    private DriverTrackerResponse rideAnswer(Ride r) {
        DriverTrackerResponse t = new DriverTrackerResponse();
        t.status = r.status;
        t.driverId = r.driver.id;
        t.operadorId = r.driver.id_driver;
        t.imei = r.driver.imei;
        t.id_request_ride = r.id;
        t.id_request_ride_int = "" + r.num;
        t.fullname = r.client.fullname;
        t.telephone = r.client.telephone;
        t.payment = r.client.payment;
        t.client_current_location = r.client.from;
        t.client_destination = r.client.to;
        t.initial_lat = "" + r.client.fromLat;
        t.initial_long = "" + r.client.fromLon;
        t.destination_lat = t.latitud_end = "" + r.client.toLat;
        t.destination_long = t.longitud_end = "" + r.client.toLon;
        t.offer_fee = money(r.fee);
        t.km_redonda = seed.kmRedonda;
        t.time_out = seed.timeOut;
        return t;
    }

    private static DriverTrackerCustomerResponse customer(Ride r) {
        DriverTrackerCustomerResponse x = new DriverTrackerCustomerResponse();
        x.id_request_ride_int = r.num;
        x.id_request_ride = r.id;
        x.offer_client = x.offer_fee = r.fee;
        x.fullname = r.client.fullname;
        x.telephone = r.client.telephone;
        x.payment = r.client.payment;
        x.client_current_location = r.client.from;
        x.client_destination = r.client.to;
        x.initial_lat = "" + r.client.fromLat;
        x.initial_long = "" + r.client.fromLon;
        x.destination_lat = "" + r.client.toLat;
        x.destination_long = "" + r.client.toLon;
        return x;
    }

    private HistoryItem history(Ride r) {
        HistoryItem h = new HistoryItem();
        VehiculosPermi v = vehicle(r.vehiculo);
        h.user = r.driver.fullname;
        h.created = r.finished.format(DateTimeFormatter.ISO_LOCAL_DATE) + "T" + r.finished.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        h.date = r.finished.toLocalDate().toString();
        h.time = r.minutes() + " min";
        h.total = h.final_fee = money(r.fee);
        h.distance = String.format(Locale.US, "%.1f", r.km);
        h.forma_pago = r.client.payment;
        h.vehicule = v == null ? "" : v.placa;
        h.initial_lat = "" + r.client.fromLat;
        h.initial_long = "" + r.client.fromLon;
        h.final_lat = "" + r.client.toLat;
        h.final_long = "" + r.client.toLon;
        h.client = new Clientitem();
        h.client.name = r.client.fullname;
        h.client.email = r.client.email;
        return h;
    }

    /** The driver's finished rides, newest first. */
    private List<Ride> finished(Driver d) {
        List<Ride> l = new ArrayList<>();
        for (Ride r : rides) {
            if (r.driver == d && FINISHED.equals(r.status)) {
                l.add(r);
            }
        }
        l.sort(Comparator.comparing((Ride r) -> r.finished).reversed());
        return l;
    }

    // ---- balance and statement: finished rides charge the commission, paid references add ---------------------

    private List<Move> moves(Driver d) {
        List<Move> l = new ArrayList<>();
        for (Ride r : finished(d)) {
            String pay = "E".equals(r.client.payment) ? "Efectivo" : "S".equals(r.client.payment) ? "Saldo" : "Tarjeta";
            l.add(move(r.finished, r.fee, -r.fee * seed.comision, "Viaje " + r.id + " - " + pay, r.client.from, r.id, true));
        }
        for (Ref f : refs) {
            if (f.driver == d && f.paid) {
                double m = Double.parseDouble(f.monto);
                l.add(move(f.paidAt, m, m, "Abono Oxxo " + f.referencia, "", f.id, false));
            }
        }
        l.sort(Comparator.comparing(m -> m.at));
        double saldo = d.saldo;
        for (Move m : l) {
            m.saldo = saldo += m.delta;
        }
        return l;
    }

    private static Move move(LocalDateTime at, double importe, double delta, String desc, String address, String id, boolean ride) {
        Move m = new Move();
        m.at = at;
        m.importe = importe;
        m.delta = delta;
        m.desc = desc;
        m.address = address;
        m.id = id;
        m.ride = ride;
        return m;
    }

    private double balance(Driver d) {
        List<Move> l = moves(d);
        return l.isEmpty() ? d.saldo : l.get(l.size() - 1).saldo;
    }

    private static EstadoCuentaListResponse row(Move m) {
        EstadoCuentaListResponse e = new EstadoCuentaListResponse();
        e.fechaEjecucion = m.at.format(TS) + ".0";
        e.mes = "" + m.at.getMonthValue();
        e.importe = money(m.importe);
        e.saldoActual = money(m.saldo);
        e.descripcion = m.desc;
        e.inicioAddress = m.address;
        e.idOperacion = m.id;
        e.tipoOperacion = m.ride ? "VIAJE" : "ABONO";
        e.viajes = m.ride ? "1" : null;
        return e;
    }

    /** Each movement between the two days, newest first. */
    private Map<String, Object> statement(Driver d, LocalDate from, LocalDate to) {
        List<EstadoCuentaListResponse> l = new ArrayList<>();
        for (Move m : moves(d)) {
            LocalDate day = m.at.toLocalDate();
            if (!day.isBefore(from) && !day.isAfter(to)) {
                l.add(0, row(m));
            }
        }
        return ok("saldo", money(balance(d)), "statement", l);
    }

    /** One row a month over the last twelve, newest first: the rides' total and count, the closing balance. */
    private Map<String, Object> monthly(Driver d) {
        YearMonth first = YearMonth.now().minusMonths(11);
        TreeMap<YearMonth, EstadoCuentaListResponse> months = new TreeMap<>(Comparator.reverseOrder());
        for (Move m : moves(d)) {
            YearMonth ym = YearMonth.from(m.at);
            if (ym.isBefore(first)) {
                continue;
            }
            EstadoCuentaListResponse prev = months.get(ym), e = row(m);
            e.importe = money((prev == null ? 0 : Double.parseDouble(prev.importe)) + (m.ride ? m.importe : 0));
            e.viajes = "" + ((prev == null ? 0 : Integer.parseInt(prev.viajes)) + (m.ride ? 1 : 0));
            e.descripcion = ym.toString();
            e.idOperacion = e.tipoOperacion = e.inicioAddress = null;
            months.put(ym, e);
        }
        return ok("saldo", money(balance(d)), "statement", new ArrayList<>(months.values()));
    }

    // ---- look-ups --------------------------------------------------------------------------------------------

    public synchronized Driver driver(String email) {
        return byEmail(email);
    }

    private Driver byEmail(String email) {
        return drivers.stream().filter(d -> d.email.equalsIgnoreCase(String.valueOf(email))).findFirst().orElse(null);
    }

    private Driver byId(String id) {
        return drivers.stream().filter(d -> d.id.equals(id)).findFirst().orElse(null);
    }

    private Driver byChofer(String idDriver) {
        return drivers.stream().filter(d -> d.id_driver.equals(idDriver)).findFirst().orElse(null);
    }

    private Driver driver(Call c) {
        Driver d = byId(c.s("driverId"));
        if (d == null) {
            throw new HttpError(404, "Conductor desconocido");
        }
        return d;
    }

    private Driver mati(Call c) {
        Driver d = byEmail(c.s("email"));
        if (d == null) {
            throw new HttpError(404, "Correo desconocido");
        }
        return d;
    }

    public synchronized Ride ride(String id) {
        Ride r = rides.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
        if (r == null) {
            throw new HttpError(404, "Viaje desconocido: " + id);
        }
        return r;
    }

    private VehiculosPermi vehicle(String id) {
        return vehicles.stream().filter(v -> v.vehiculoid.equals(id)).findFirst().orElse(null);
    }

    private Driver owner(String vehiculoId) {
        return drivers.stream().filter(d -> vehiculoId.equals(d.vehiculo)).findFirst().orElse(null);
    }

    private ListCuentas account(Call c) {
        return c.me.cuentas.stream().filter(x -> x.id.equals(c.s("cuenta"))).findFirst().orElse(null);
    }

    private static boolean code(String s, int max) {
        try {
            int n = Integer.parseInt(s);
            return n >= 1 && n <= max;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    // ---- the other side's actions ----------------------------------------------------------------------------

    /** A client (the next of the seed's, in turn) asks for a ride, offered to this driver. Returns its id. */
    public synchronized String requestRide(String email) {
        Driver d = byEmail(email);
        if (busy(d)) {
            throw new IllegalStateException(email + " already has a ride");
        }
        Ride r = newRide(nextClient());
        r.status = NOTIFIED;
        r.driver = d;
        r.vehiculo = d.vehiculo;
        d.ride = r;
        return r.id;
    }

    /** n clients wait for offers; online free drivers get them in the tracker's customers list. */
    public synchronized List<String> customersWaiting(int n) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Ride r = newRide(nextClient());
            r.status = WAITING;
            ids.add(r.id);
        }
        return ids;
    }

    /** The client of a waiting ride takes the last offer: the ride goes to that driver, on its way to pick up. */
    public synchronized void clientTakesOffer(String rideId) {
        Ride r = ride(rideId);
        String[] offer = r.offers.get(r.offers.size() - 1);
        Driver d = byChofer(offer[0]);
        if (!WAITING.equals(r.status) || busy(d)) {
            throw new IllegalStateException("ride " + rideId + " can't go to " + d.email);
        }
        r.fee = Double.parseDouble(offer[1]);
        r.status = IN_PROCESS;
        r.driver = d;
        r.vehiculo = d.vehiculo;
        d.ride = r;
    }

    /** The client cancels; the driver's next tracker answer says CANCELED once. */
    public synchronized void clientCancels(String rideId) {
        Ride r = ride(rideId);
        if (!WAITING.equals(r.status) && (r.driver == null || !busy(r.driver) || r.driver.ride != r)) {
            throw new IllegalStateException("ride " + rideId + " is " + r.status);
        }
        r.status = CANCELED;
        r.canceledBy = "client";
        r.finished = now();
    }

    /** Another driver presses SOS at their last position. Returns the push payload (NotificationAlertModel). */
    public synchronized String sosFrom(String email) {
        Driver d = byEmail(email);
        return alert(d, d.lat, d.lon);
    }

    private String alert(Driver d, double lat, double lon) {
        Alert a = new Alert();
        a.driver = d;
        a.lat = lat;
        a.lon = lon;
        a.fecha = now().format(TS);
        alerts.add(a);
        NotificationAlertModel n = new NotificationAlertModel();
        n.nombre = d.fullname;
        n.fecha = a.fecha;
        n.lat = "" + lat;
        n.lon = "" + lon;
        n.token = d.token;
        n.Alerta = "SOS";
        String json = GSON.toJson(n);
        for (Driver o : drivers) {
            if (o != d) {
                push(o, json);
            }
        }
        return json;
    }

    /** The driver pays a reference at the store: the balance grows. Returns the push payload (NotificationModel). */
    public synchronized String payReference(String referencia) {
        Ref f = refs.stream().filter(x -> x.referencia.equals(referencia)).findFirst().orElseThrow();
        f.paid = true;
        f.paidAt = now();
        NotificationModel n = new NotificationModel();
        n.msg = "Recibimos tu pago de $" + f.monto;
        n.referencia = f.referencia;
        n.tipo = "pago";
        String json = GSON.toJson(n);
        push(f.driver, json);
        return json;
    }

    private void push(Driver to, String json) {
        pushes.computeIfAbsent(to.email, k -> new ArrayList<>()).add(json);
    }

    /** The push payloads sent to this driver since the last call. */
    public synchronized List<String> takePushes(String email) {
        List<String> l = pushes.remove(byEmail(email).email);
        return l == null ? new ArrayList<>() : l;
    }

    /** The operator ends the driver's session: the next tracker answer is CLOSE_SESSION. */
    public synchronized void closeSession(String email) {
        byEmail(email).closeSession = true;
    }

    /** The next request whose path contains this text gets HTTP 500. */
    public synchronized void failNext(String pathPart) {
        failNext = pathPart;
    }

    private Client nextClient() {
        return seed.clients.get(clientTurn++ % seed.clients.size());
    }
}
