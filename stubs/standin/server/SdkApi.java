/*
 * Stand-in for the beacon SDK's server (com.dorromex, "TapPoint"): the one the SDK reaches at
 * https:// + the tappoint_sdk_server_name setting (src/main/res/values/sdk.xml). It answers app and
 * consumer registration, triggers, beacon networks, configuration, consent and the analytics
 * batches, computing each answer from the made-up data file sdk-data.json beside this file and
 * from the request; registrations, consents and reported events are kept in memory.
 *
 * The SDK only talks TLS, so this serves HTTPS on 127.0.0.1:HTTPS_PORT with a key made at start
 * (keytool, certificate for ip:127.0.0.1 and dns:localhost). The certificate is written as a
 * PKCS12 trust store to the file the system property javax.net.ssl.trustStore names (password
 * javax.net.ssl.trustStorePassword, default "changeit"), so a JVM started with those settings
 * trusts it; without the property it goes to a temporary folder, whose path is printed.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SdkApi implements HttpHandler {

    /** The port in tappoint_sdk_server_name (src/main/res/values/sdk.xml). */
    public static final int HTTPS_PORT = 18443;

    private static final String FILE = "stubs/standin/server/sdk-data.json";
    private static final String[] PATHS = {"/api/connect/", "/api/reward/", "/v1/", "/data-protection/"};
    private static final String PASSWORD = "changeit";
    private static final Pattern AUTH_FIELD = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final Pattern CONFIG_PATH = Pattern.compile("/v1/configuration/android/([^/]+)/([^/]+)/([^/?]+)");

    private static SdkApi sRunning;
    private static SdkApi sPlain;

    /** A registered app install: what the SDK holds after app registration. */
    private static final class App {
        final String id;
        final String name;
        final String token;
        final String writeKey;
        final List<String> consumerIds = new ArrayList<>();

        App(String id, String name, String token, String writeKey) {
            this.id = id;
            this.name = name;
            this.token = token;
            this.writeKey = writeKey;
        }
    }

    private final JSONObject data;
    /** Trigger id to trigger, in file order; deleteTrigger changes them. */
    private final Map<String, JSONObject> triggers = new LinkedHashMap<>();
    private final Map<String, App> apps = new HashMap<>();
    private final List<JSONObject> consents = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;
    private HttpsServer https;

    SdkApi(JSONObject data) throws IOException {
        this.data = data;
        try {
            JSONArray list = data.getJSONArray("triggers");
            for (int i = 0; i < list.length(); i++) {
                JSONObject trigger = list.getJSONObject(i);
                triggers.put(trigger.getString("id"), trigger);
            }
        } catch (JSONException e) {
            throw new IOException("bad stand-in data in " + FILE, e);
        }
    }

    /**
     * Starts the HTTPS listener once per JVM (later calls reuse it) and adds the SDK's paths to
     * the given server too.
     */
    public static synchronized SdkApi register(StandInServer server) throws IOException {
        SdkApi api;
        try {
            api = start(0);
        } catch (BindException e) {
            // Another stand-in on this machine serves the SDK already; this one keeps the plain routes.
            System.out.println("Stand-in SDK server: port " + HTTPS_PORT + " in use, HTTPS not served here");
            api = sPlain != null ? sPlain : (sPlain = new SdkApi(load()));
        }
        for (String path : PATHS) {
            server.route(path, api);
        }
        return api;
    }

    /**
     * The running stand-in, started on first use; while another process holds the port (a
     * parallel test run), waits up to a minute for it.
     */
    public static synchronized SdkApi start() throws IOException {
        return start(60000);
    }

    private static SdkApi start(long waitMillis) throws IOException {
        if (sRunning == null) {
            SdkApi api = new SdkApi(load());
            long deadline = System.currentTimeMillis() + waitMillis;
            while (true) {
                try {
                    api.listen(HTTPS_PORT);
                    break;
                } catch (BindException e) {
                    if (System.currentTimeMillis() > deadline) {
                        throw e;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException interrupted) {
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                }
            }
            sRunning = api;
        }
        return sRunning;
    }

    private static JSONObject load() throws IOException {
        try {
            return new JSONObject(new String(Files.readAllBytes(locate().toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad stand-in data in " + FILE, e);
        }
    }

    /** The analytics events received so far, oldest first. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /** The consent records received so far, oldest first. */
    public synchronized List<JSONObject> consents() {
        return new ArrayList<>(consents);
    }

    /** Withdraws a trigger now, as a campaign manager would: the next syncs report it deleted. */
    public synchronized void deleteTrigger(String id) throws JSONException {
        JSONObject trigger = triggers.get(id);
        if (trigger != null) {
            trigger.put("status", "deleted");
            trigger.put("updated_at", now());
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String body = read(ex);
            if ("POST".equals(method) && path.equals("/api/connect/v1/apps/register.json")) {
                registerApp(ex, form(body));
            } else if ("POST".equals(method) && path.equals("/v1/import")) {
                receiveBatch(ex, body);
            } else {
                App app = authenticate(ex);
                if (app == null) {
                    StandInServer.send(ex, 401, "application/json", "{\"error\":\"Invalid TP-AUTH header\"}");
                } else if ("POST".equals(method) && path.equals("/api/connect/v2/consumers/register.json")) {
                    registerConsumer(ex, app);
                } else if ("GET".equals(method) && path.equals("/api/reward/v1/triggers.json")) {
                    sendTriggers(ex);
                } else if ("GET".equals(method) && path.equals("/api/reward/v1/networks.json")) {
                    StandInServer.send(ex, 200, "application/json",
                            new JSONObject().put("networks", data.getJSONArray("beacon_networks")).toString());
                } else if ("GET".equals(method) && CONFIG_PATH.matcher(path).matches()) {
                    sendConfiguration(ex, app, path);
                } else if ("POST".equals(method) && path.equals("/data-protection/consent")) {
                    receiveConsent(ex, app, body);
                } else {
                    StandInServer.send(ex, 404, "application/json", "{\"error\":\"Not found\"}");
                }
            }
        } catch (JSONException e) {
            StandInServer.send(ex, 400, "application/json", error(e.getMessage()));
        }
    }

    private synchronized void registerApp(HttpExchange ex, Map<String, String> form) throws IOException, JSONException {
        String name = form.get("name");
        String variant = form.get("variant");
        boolean known = false;
        JSONArray list = data.getJSONArray("applications");
        for (int i = 0; i < list.length() && !known; i++) {
            JSONObject application = list.getJSONObject(i);
            JSONArray variants = application.getJSONArray("variants");
            for (int j = 0; j < variants.length(); j++) {
                known |= application.getString("name").equals(name) && variants.getString(j).equals(variant);
            }
        }
        if (!known) {
            // The SDK reads the error text of a 200 answer (ApplicationRegistrationErrorInterpreter).
            StandInServer.send(ex, 200, "application/json", error("Application or variant does not exist"));
            return;
        }
        App app = new App("app-" + nextId++, name, hex(32), hex(16));
        apps.put(app.id, app);
        JSONObject answer = new JSONObject()
                .put("application_id", app.id)
                .put("application_token", app.token)
                .put("config", configuration(ex, app, form.get("sdk_version")));
        StandInServer.send(ex, 201, "application/json", new JSONObject().put("data", answer).toString());
    }

    private synchronized void registerConsumer(HttpExchange ex, App app) throws IOException, JSONException {
        String consumerId = "consumer-" + nextId++;
        app.consumerIds.add(consumerId);
        StandInServer.send(ex, 201, "application/json",
                new JSONObject().put("data", new JSONObject().put("id", consumerId)).toString());
    }

    private synchronized void sendTriggers(HttpExchange ex) throws IOException, JSONException {
        long updatedAfter;
        try {
            String value = StandInServer.query(ex).get("updated_after");
            updatedAfter = value == null || value.isEmpty() ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            StandInServer.send(ex, 400, "application/json", error("updated_after must be a number"));
            return;
        }
        long now = now();
        JSONArray changed = new JSONArray();
        for (JSONObject trigger : triggers.values()) {
            long updatedAt = trigger.getLong("updated_at");
            // Changes made in the current second go out again next time, rather than never.
            if (updatedAt > updatedAfter && updatedAt <= now) {
                JSONObject out = new JSONObject()
                        .put("id", trigger.getString("id"))
                        .put("status", trigger.getString("status"))
                        .put("type", trigger.getString("type"))
                        .put("data", trigger.getJSONObject("data").toString())
                        .put("payload", trigger.getJSONObject("payload").toString());
                if (trigger.has("rate_control_id")) {
                    out.put("rate_control_id", trigger.getString("rate_control_id"));
                }
                changed.put(out);
            }
        }
        StandInServer.send(ex, 200, "application/json",
                new JSONObject().put("triggers", changed).put("current_time", now - 1).toString());
    }

    private synchronized void sendConfiguration(HttpExchange ex, App app, String path) throws IOException, JSONException {
        Matcher matcher = CONFIG_PATH.matcher(path);
        matcher.matches();
        if (!matcher.group(2).equals(app.name) || !matcher.group(3).equals(app.id)) {
            StandInServer.send(ex, 404, "application/json", error("No configuration for this application"));
            return;
        }
        StandInServer.send(ex, 200, "application/json", configuration(ex, app, matcher.group(1)).toString());
    }

    /**
     * The file's configuration for an app install, with the reporting address of this server and
     * the install's own write key.
     */
    private JSONObject configuration(HttpExchange ex, App app, String sdkVersion) throws JSONException {
        JSONObject template = data.getJSONObject("configuration");
        JSONObject settings = new JSONObject(template.getJSONObject("settings").toString());
        String scheme = ex instanceof HttpsExchange ? "https" : "http";
        settings.put("reporting_url", scheme + "://" + ex.getRequestHeaders().getFirst("Host") + "/v1/import");
        settings.put("segment_write_key", app.writeKey);
        return new JSONObject()
                .put("config_version", template.getString("config_version"))
                .put("sdk_version", sdkVersion)
                .put("settings", settings);
    }

    private synchronized void receiveConsent(HttpExchange ex, App app, String body) throws IOException, JSONException {
        JSONObject request = new JSONObject(body);
        if (!app.id.equals(request.optString("app_id")) || !app.name.equals(request.optString("sdk_key"))) {
            StandInServer.send(ex, 422, "application/json", error("app_id and sdk_key must name the calling app"));
            return;
        }
        JSONObject record = new JSONObject()
                .put("app_id", app.id)
                .put("id_type", request.optString("id_type"))
                .put("id_value", request.optString("id_value"))
                .put("consent_source", request.optString("consent_source"))
                .put("received_at", now());
        // Left out when the user has not decided.
        if (request.has("user_data_consent")) {
            record.put("user_data_consent", request.getBoolean("user_data_consent"));
        }
        consents.add(record);
        StandInServer.send(ex, 201, "application/json", new JSONObject().put("data", record).toString());
    }

    private synchronized void receiveBatch(HttpExchange ex, String body) throws IOException, JSONException {
        App app = null;
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && authorization.startsWith("Basic ")) {
            String user = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
            String writeKey = user.endsWith(":") ? user.substring(0, user.length() - 1) : user;
            for (App candidate : apps.values()) {
                if (candidate.writeKey.equals(writeKey)) {
                    app = candidate;
                }
            }
        }
        if (app == null) {
            StandInServer.send(ex, 401, "application/json", error("Unknown write key"));
            return;
        }
        JSONArray batch = new JSONObject(body).getJSONArray("batch");
        for (int i = 0; i < batch.length(); i++) {
            JSONObject event = batch.getJSONObject(i);
            event.put("app_id", app.id);
            events.add(event);
        }
        StandInServer.send(ex, 200, "application/json", new JSONObject().put("success", true).toString());
    }

    /**
     * The app install a TP-AUTH header signs for, or null: the header names the app id, a time and
     * a nonce, and authtoken = hex SHA-256 of time + app id + nonce + app token.
     */
    private synchronized App authenticate(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("TP-AUTH");
        if (header == null) {
            return null;
        }
        Map<String, String> fields = new HashMap<>();
        Matcher matcher = AUTH_FIELD.matcher(header);
        while (matcher.find()) {
            fields.put(matcher.group(1), matcher.group(2));
        }
        App app = apps.get(fields.get("appid"));
        if (app == null || fields.get("time") == null || fields.get("un") == null) {
            return null;
        }
        String expected = sha256(fields.get("time") + app.id + fields.get("un") + app.token);
        return expected.equals(fields.get("authtoken")) ? app : null;
    }

    private void listen(int port) throws IOException {
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(makeTls()));
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-sdk-server");
            t.setDaemon(true);
            return t;
        }));
        https.createContext("/", this);
        https.start();
    }

    /** A fresh key pair and self-signed certificate, and a trust store holding the certificate. */
    private static SSLContext makeTls() throws IOException {
        File dir = Files.createTempDirectory("standin-tls").toFile();
        File keyStoreFile = new File(dir, "server.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "EC",
                "-groupname", "secp256r1", "-validity", "30", "-dname", "CN=localhost",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", keyStoreFile.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStoreFile)) {
                keyStore.load(in, PASSWORD.toCharArray());
            }
            writeTrustStore(keyStore.getCertificate("standin"), dir);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, PASSWORD.toCharArray());
            Provider provider = tlsProvider();
            SSLContext context = provider != null ? SSLContext.getInstance("TLS", provider) : SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } catch (GeneralSecurityException e) {
            throw new IOException("stand-in TLS set-up failed", e);
        }
    }

    /**
     * Under Robolectric the JVM's TLS is Conscrypt (installed first for every test), and the JDK's
     * own TLS can't start once it is, so the stand-in serves with Conscrypt when the class path has
     * it; elsewhere (null) with the JVM's default.
     */
    private static Provider tlsProvider() {
        Provider installed = Security.getProvider("Conscrypt");
        if (installed != null) {
            return installed;
        }
        try {
            return (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    private static void writeTrustStore(Certificate certificate, File dir) throws IOException, GeneralSecurityException {
        String path = System.getProperty("javax.net.ssl.trustStore");
        File file = path != null ? new File(path) : new File(dir, "truststore.p12");
        String password = System.getProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        KeyStore trustStore = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
        trustStore.load(null, null);
        trustStore.setCertificateEntry("standin", certificate);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, password.toCharArray());
        }
        if (path == null) {
            System.out.println("Stand-in TLS certificate in " + file + ": start the app's JVM with -Djavax.net.ssl.trustStore="
                    + file + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
        }
    }

    /** The data file named by the system property standin.sdk.data, else FILE here or above this class. */
    private static File locate() throws IOException {
        String named = System.getProperty("standin.sdk.data");
        if (named != null) return new File(named);
        File file = new File(FILE);
        if (file.isFile()) return file;
        try {
            File dir = new File(SdkApi.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                if (new File(dir, FILE).isFile()) return new File(dir, FILE);
            }
        } catch (URISyntaxException | SecurityException | NullPointerException ignored) {
            // fall through to the error below
        }
        throw new IOException("stand-in data not found: " + FILE + " (set -Dstandin.sdk.data=<path>)");
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return Collections.unmodifiableMap(params);
    }

    private static String read(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("error", message).toString();
        } catch (JSONException e) {
            return "{\"error\":\"\"}";
        }
    }

    private String hex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder out = new StringBuilder();
        for (byte b : value) {
            out.append(String.format("%02x", b & 0xff));
        }
        return out.toString();
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (byte b : digest) {
                out.append(String.format("%02x", b & 0xff));
            }
            return out.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
