package server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stands in for the company's backend, which can't be had (DESIGN.md "The backend stand-in"): the
 * endpoints the app calls, each doing its rule on an in-memory state seeded from backend-data.json
 * (stubs/server/resources). Tests start it in-process with {@link #start()}; {@link #main} runs it alone.
 *
 * With pref pda_url_type = 0 the app uses the test hosts of Common, and the JVM's hosts file
 * (-Djdk.net.hosts.file=src/test/hosts) maps them to a loopback address. The server listens there on
 * port 80 (http hosts) and on port 443 (the https test hosts gateway-test.example and
 * open-api.example), one router for all hosts.
 *
 * TLS: at start a self-signed certificate for those two hosts is made with the JDK's keytool, and this
 * JVM is made to trust it: its trust store (javax.net.ssl.trustStore, which OkHttp's platform trust
 * manager reads) becomes the JDK's cacerts plus this certificate, and SSLContext.setDefault /
 * HttpsURLConnection get a context built on it. This is the test JVM trusting the stand-in; nothing
 * else changes. OkHttp reads the trust store when a client is built, so tests start the server before
 * the app's first request (OkHttpUtils builds its client once).
 */
public final class BackendServer {

    private static final int HTTP_PORT = 80;
    private static final int HTTPS_PORT = 443;
    private static final String TLS_HOSTS = "dns:" + Router.GATEWAY_TEST + ",dns:" + Router.OPEN_API;
    private static final char[] STORE_PASSWORD = "backend-stand-in".toCharArray();
    /** JVM-wide key of the running listeners: each Robolectric sandbox loads its own copy of this class. */
    private static final String RUNNING = "backend.stand-in.servers";

    private static final State STATE = new State();
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService executor;
    private static HttpServer[] listeners;

    private BackendServer() {
    }

    /** Starts both listeners once; later calls do nothing. */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        // Listeners left by a copy of this class in another class loader hand the ports over.
        Object running = System.getProperties().get(RUNNING);
        if (running instanceof HttpServer[]) {
            for (HttpServer server : (HttpServer[]) running) {
                server.stop(0);
            }
        }
        try {
            Router router = new Router(STATE);
            StartHandlers.register(router, STATE);
            BaseDataHandlers.register(router, STATE);
            FileHandlers.register(router, STATE);
            SettingHandlers.register(router, STATE);
            ScanHandlers.register(router, STATE);
            PrintHandlers.register(router, STATE);
            TaskHandlers.register(router, STATE);
            TaskSideHandlers.register(router, STATE);
            StowageHandlers.register(router, STATE);
            DepotHandlers.register(router, STATE);
            TrayHandlers.register(router, STATE);
            AbnormalHandlers.register(router, STATE);
            OfflineHandlers.register(router, STATE);

            executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            });
            // Where the JVM's hosts file puts the test hosts (127.0.0.1 in src/test/hosts).
            InetAddress loopback = InetAddress.getByName(Router.ECO);

            http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
            http.createContext("/", router);
            http.setExecutor(executor);

            https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            https.createContext("/", router);
            https.setExecutor(executor);

            http.start();
            https.start();
            listeners = new HttpServer[]{http, https};
            System.getProperties().put(RUNNING, listeners);
        } catch (IOException | GeneralSecurityException | InterruptedException e) {
            stop();
            throw new IllegalStateException("backend stand-in cannot start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        if (listeners != null) {
            System.getProperties().remove(RUNNING, listeners);
        }
        listeners = null;
        http = null;
        https = null;
        executor = null;
    }

    /** Back to the seeded state (for tests). */
    public static void reset() {
        STATE.load();
    }

    public static State state() {
        return STATE;
    }

    /**
     * The server's key and certificate for the https hosts; as a side effect this JVM trusts them
     * (see the class comment).
     */
    private static SSLContext tls() throws IOException, GeneralSecurityException, InterruptedException {
        Path dir = Files.createTempDirectory("backend-stand-in-tls");
        dir.toFile().deleteOnExit();
        File keyFile = dir.resolve("server.p12").toFile();
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + Router.GATEWAY_TEST,
                "-ext", "SAN=" + TLS_HOSTS, "-storetype", "PKCS12", "-keystore", keyFile.getPath(),
                "-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        keyFile.deleteOnExit();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keys.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD);

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        File cacerts = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts").toFile();
        if (cacerts.isFile()) {
            KeyStore jdk = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(cacerts)) {
                jdk.load(in, null);
            }
            for (String alias : Collections.list(jdk.aliases())) {
                if (jdk.isCertificateEntry(alias)) {
                    trust.setCertificateEntry(alias, jdk.getCertificate(alias));
                }
            }
        }
        trust.setCertificateEntry("backend-stand-in", keys.getCertificate("backend"));
        File trustFile = dir.resolve("trust.p12").toFile();
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, STORE_PASSWORD);
        }
        trustFile.deleteOnExit();
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(STORE_PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);
        return server;
    }

    /** Start run: serves until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend stand-in listening on ports " + HTTP_PORT + " (http) and " + HTTPS_PORT
                + " (https: " + Router.GATEWAY_TEST + ", " + Router.OPEN_API + ")");
        Thread.currentThread().join();
    }
}
