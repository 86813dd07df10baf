// Stand-in for the game's login server and game server: a small HTTPS JSON-RPC server on this
// machine, started in-process by the tests and the start class. It reads each request as the
// app's ProtocolEncryption writes it (XOR + Base64), logs it, and answers from the JSON files in
// stubs/server/data/<method>.json in the envelope the app's parsers read. It also accepts TCP on
// port 80, which the app pings to check the connection. No real game server is used.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StandInServer {

    /** The key of the app's ProtocolEncryption; the body is Base64(utf8(json) XOR key). */
    private static final byte[] KEY = "PROTOCOL_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

    /** Methods the app sends to the login server, answered as {"result": P}. All others are game server methods. */
    private static final Set<String> LOGINSERVER_METHODS = Set.of(
            "Application.Payment.Service.Payment.confirmAndroidPayment",
            "Application.Payment.Service.Payment.getProductList",
            "Application.Promotion.Service.Promotion.getCurrentCode",
            "Application.Account.Service.Account.activateGoogleSync",
            "Application.Account.Service.Account.getGoogleSyncStatus",
            "Application.Account.Service.Account.getSettings",
            "Application.Account.Service.Account.updateSettings",
            "Application.Notification.Service.Notification.updateToken");

    /** A body cut off in the middle, for setAnswer: the request's own parser fails on it (json-parse-error). */
    public static final String MALFORMED = "{\"result\":{\"result\":{\"id\":";

    private static final Path ROOT = Path.of("").toAbsolutePath();
    private static final Path DATA = ROOT.resolve("stubs/server/data");
    private static final Path KEYSTORE = ROOT.resolve("target/standin/standin.p12");
    private static final char[] PASSWORD = "standin".toCharArray();
    private static final String ALIAS = "standin";
    private static final int PING_PORT = 80;

    private static StandInServer running;

    /** One request as the stand-in got it: the method, its params and the whole decoded JSON. */
    public record Request(String method, JsonObject params, String json) {
    }

    private final int port;
    private final HttpsServer https;
    private final ServerSocket ping;
    private final ObjectName name;
    private final ExecutorService executor = Executors.newCachedThreadPool(StandInServer::daemon);
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    /** Starts the stand-in on the port of the "loginserver" URL in src/main/assets/config.json, or returns it if it runs. */
    public static StandInServer start() {
        try {
            String loginserver = JsonParser.parseString(Files.readString(ROOT.resolve("src/main/assets/config.json")))
                    .getAsJsonObject().get("loginserver").getAsString();
            int port = URI.create(loginserver).getPort();
            return start(port < 0 ? 443 : port);
        } catch (IOException e) {
            throw new IllegalStateException("config.json could not be read", e);
        }
    }

    public static synchronized StandInServer start(int port) {
        if (running != null && running.port == port) {
            return running;
        }
        if (running != null) {
            running.stop();
        }
        try {
            running = new StandInServer(port);
            return running;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start on port " + port, e);
        }
    }

    private StandInServer(int port) throws Exception {
        this.port = port;
        // A copy of this class from another class loader (e.g. a Robolectric sandbox) may hold
        // the ports; it registers its stop under the same JMX name.
        MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
        name = new ObjectName("standin:type=StandInServer");
        if (beans.isRegistered(name)) {
            beans.invoke(name, "run", null, null);
        }

        KeyStore keyStore = keyStore();
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);

        ping = new ServerSocket();
        ping.setReuseAddress(true);
        ping.bind(new InetSocketAddress(PING_PORT));
        try {
            https = HttpsServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            ping.close();
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.createContext("/", this::handle);
        https.setExecutor(executor);
        daemon(this::acceptPings).start();

        // Threads inherit the daemon flag, so the server's dispatcher is started from a daemon.
        Thread starter = daemon(https::start);
        starter.start();
        starter.join();

        beans.registerMBean(new StandardMBean((Runnable) this::stop, Runnable.class), name);
    }

    public void stop() {
        https.stop(0);
        executor.shutdown();
        try {
            ping.close();
            MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
            if (beans.isRegistered(name)) {
                beans.unregisterMBean(name);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        synchronized (StandInServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    /**
     * Makes the stand-in's certificate the one trusted certificate of this JVM's default
     * SSLContext and HttpsURLConnection socket factory. The app's checks stay as they are.
     */
    public static void trustStandIn() {
        try {
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry(ALIAS, keyStore().getCertificate(ALIAS));
            TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trust.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(null, trust.getTrustManagers(), null);
            SSLContext.setDefault(context);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException("stand-in certificate could not be trusted", e);
        }
    }

    public int getPort() {
        return port;
    }

    /** https://localhost:<port>/ */
    public String getUrl() {
        return "https://localhost:" + port + "/";
    }

    public List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    public void clearRequests() {
        requests.clear();
    }

    /** The params of the last request with this method, or null if none came. */
    public JsonObject lastParams(String method) {
        List<Request> all = getRequests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).method().equals(method)) {
                return all.get(i).params();
            }
        }
        return null;
    }

    /** The next request with this method gets this whole body (envelope included) instead of its data file. */
    public void setAnswer(String method, String rawBody) {
        answers.put(method, rawBody);
    }

    /** The next request with this method gets a body cut off in the middle. */
    public void answerMalformed(String method) {
        setAnswer(method, MALFORMED);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            // the app's plain GETs (push tracking, nag images): logged under path and query; an
            // image gets the placeholder PNG in data/, anything else an empty answer
            requests.add(new Request(exchange.getRequestURI().toString(), null, ""));
            if (exchange.getRequestURI().getPath().endsWith(".png")) {
                byte[] image = Files.readAllBytes(DATA.resolve("image.png"));
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, image.length);
                exchange.getResponseBody().write(image);
            } else {
                exchange.sendResponseHeaders(204, -1);
            }
            exchange.close();
            return;
        }
        int status = 200;
        String body;
        try {
            String json = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII).trim());
            JsonObject request = JsonParser.parseString(json).getAsJsonObject();
            String method = request.get("method").getAsString();
            requests.add(new Request(method, request.getAsJsonObject("params"), json));
            String answer = answers.remove(method);
            body = answer != null ? answer : envelope(method);
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"error\":{\"message\":\"bad_request\"},\"result\":null}";
        }
        byte[] bytes = escapeNonAscii(body).getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The inverse of ProtocolEncryption.encrypt: Base64 decode, then XOR with the repeated key. */
    static String decode(String body) {
        byte[] bytes = Base64.getDecoder().decode(body);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= KEY[i % KEY.length];
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Login server: {"result": P}; game server: {"result": {"result": P, "timestamp": s}}, result first. */
    private static String envelope(String method) throws IOException {
        Path file = DATA.resolve(method + ".json");
        if (!Files.isRegularFile(file)) {
            return "{\"error\":{\"message\":\"unknown_method\"},\"result\":null}";
        }
        // JSON strings hold no raw line breaks, so the lines can be joined stripped.
        String p = Files.readAllLines(file).stream().map(String::strip).collect(Collectors.joining());
        if (LOGINSERVER_METHODS.contains(method)) {
            return "{\"result\":" + p + "}";
        }
        return "{\"result\":{\"result\":" + p + ",\"timestamp\":" + System.currentTimeMillis() / 1000 + "}}";
    }

    /** The app round-trips text through the platform charset, so only ASCII survives; JSON allows \\u escapes. */
    private static String escapeNonAscii(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            out.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }

    private void acceptPings() {
        while (!ping.isClosed()) {
            try {
                // connecting is all the app checks
                ping.accept().close();
            } catch (IOException e) {
                // closed by stop(), or the peer went away
            }
        }
    }

    /** Loads target/standin/standin.p12, making it first with the JDK's keytool (self-signed, SAN localhost). */
    private static synchronized KeyStore keyStore() throws Exception {
        if (!Files.exists(KEYSTORE)) {
            Files.createDirectories(KEYSTORE.getParent());
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-keystore", KEYSTORE.toString(), "-storetype", "PKCS12",
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD), "-noprompt")
                    .redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        return keyStore;
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "standin-server");
        thread.setDaemon(true);
        return thread;
    }
}
