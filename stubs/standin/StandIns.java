package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the app's servers (its JSON-RPC backend, uploads, web pages, the meta host, the
 * video host and the chat server): starts them once per JVM on this machine's loopback, at the
 * ports the bundled meta's urls name (8080) and at 80 and 443 for the hosts the code names. Those
 * hosts reach this machine through the hosts file given to the JVM (stubs/hosts,
 * -Djdk.net.hosts.file); for https the JVM trusts a certificate made here at start.
 */
public final class StandIns {

    /** A handler for the requests under one host (null: any) and path prefix. */
    private static final class Route {
        final String host;
        final String prefix;
        final Function<RecordedRequest, MockResponse> handler;

        Route(String host, String prefix, Function<RecordedRequest, MockResponse> handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private static final List<Route> routes = new ArrayList<>();
    private static boolean started;

    private StandIns() {
    }

    /** Starts the servers unless this JVM has already started them. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        JsonRpc.install();
        Accounts.install();
        Meta.install();
        Browse.install();
        UserPosts.install();
        PostPages.install();
        Submissions.install();
        Business.install();
        Web.install();
        ChatServer.install();

        HeldCertificate.Builder builder = new HeldCertificate.Builder();
        for (String host : hostNames()) {
            builder.addSubjectAlternativeName(host);
        }
        HeldCertificate certificate = builder.build();
        trust(certificate);
        // As on Android, URLConnection.getContent gives the body's stream whatever its type (the
        // JDK would decode image/* itself).
        java.net.URLConnection.setContentHandlerFactory(type -> new java.net.ContentHandler() {
            @Override
            public Object getContent(java.net.URLConnection connection) throws IOException {
                return connection.getInputStream();
            }
        });
        HandshakeCertificates server = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        serve(8080, null);
        serve(80, null);
        serve(443, server);
        started = true;
    }

    /** Routes the requests for host (null: any) whose path starts with prefix to handler. */
    static synchronized void route(String host, String prefix, Function<RecordedRequest, MockResponse> handler) {
        routes.add(new Route(host, prefix, handler));
    }

    private static List<String> hostNames() throws IOException {
        List<String> names = new ArrayList<>();
        String file = System.getProperty("jdk.net.hosts.file");
        if (file != null) {
            for (String line : Files.readAllLines(Paths.get(file))) {
                String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
                for (int i = 1; i < words.length; i++) {
                    names.add(words[i]);
                }
            }
        }
        if (names.isEmpty()) {
            names.add("localhost");
        }
        return names;
    }

    /** Makes the certificate the one the JVM's default trust managers and HTTPS connections trust. */
    private static void trust(HeldCertificate certificate) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("standin", certificate.certificate());
        File file = File.createTempFile("standin", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, "standin".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    private static void serve(int port, HandshakeCertificates tls) throws IOException {
        MockWebServer server = new MockWebServer();
        if (tls != null) {
            server.useHttps(tls.sslSocketFactory(), false);
            server.setProtocols(java.util.Collections.singletonList(okhttp3.Protocol.HTTP_1_1)); // the route's Host header
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return StandIns.dispatch(request);
            }
        });
        server.start(InetAddress.getLoopbackAddress(), port);
    }

    static MockResponse dispatch(RecordedRequest request) {
        String host = String.valueOf(request.getHeader("Host")).replaceAll(":\\d+$", "");
        String path = request.getPath();
        List<Route> candidates;
        synchronized (StandIns.class) {
            candidates = new ArrayList<>(routes);
        }
        // Routes for a named host come before those for any host.
        candidates.sort((a, b) -> Boolean.compare(a.host == null, b.host == null));
        for (Route route : candidates) {
            if ((route.host == null || route.host.equals(host)) && path.startsWith(route.prefix)) {
                try {
                    return route.handler.apply(request);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        }
        return new MockResponse().setResponseCode(404);
    }
}
