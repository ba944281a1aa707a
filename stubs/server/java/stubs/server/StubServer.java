package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the store's remote services: one small server, on 127.0.0.1 port 443 (https) and
 * port 80 (http), that answers every endpoint a job of the app calls, for every host the app names
 * (stubs/server/hosts points those names here). It tells the hosts apart by the Host header and
 * answers from the data set in stubs/server/data, doing the real work: search filters, sorts and
 * pages, cart simulation sums, and lists, snapshots, coupons and devices kept in memory per user.
 *
 * Tests call {@link #start()} (once per JVM; later calls do nothing, from any class loader). The kill switch and the
 * update check answer from the data set; only a test's own call to {@link #setBlocked(boolean)} or
 * {@link #setLatestVersion(String)} changes them, and {@link #reset()} brings back the data set's
 * state and forgets what was stored.
 */
public final class StubServer {
    /** The loopback address it binds; the hosts file given to the JVM names the same one. */
    private static final String ADDRESS = System.getProperty("stubs.address", "127.0.0.1");

    /** Password of target/stub-tls/server.p12, as make-tls.sh writes it. */
    private static final char[] TLS_PASSWORD = "changeit".toCharArray();

    /**
     * Name of the control registered with the platform MBean server. Robolectric may load this
     * class once per sandbox class loader; the MBean server is the JVM's own, so every copy of the
     * class finds the one running server through it.
     */
    private static final String CONTROL_NAME = "stubs.server:type=StubServer";

    private static HttpsServer httpsServer;
    private static HttpServer httpServer;
    private static ExecutorService executor;

    /** What a test may change on the running server (through the MBean server). */
    public interface Control {
        /** Not named as a setter: JMX would take a setter for a write-only attribute. */
        void changeBlocked(boolean blocked);

        void changeLatestVersion(String version);

        void reset();

        boolean isReady();
    }

    private static final class ControlImpl implements Control {
        private final StubState state;
        private volatile boolean ready;

        ControlImpl(StubState state) {
            this.state = state;
        }

        @Override
        public void changeBlocked(boolean blocked) {
            state.setBlocked(blocked);
        }

        @Override
        public void changeLatestVersion(String version) {
            state.setLatestVersion(version);
        }

        @Override
        public void reset() {
            state.reset();
        }

        @Override
        public boolean isReady() {
            return ready;
        }
    }

    private StubServer() {
    }

    /**
     * Starts the server on 127.0.0.1:443 and 127.0.0.1:80, loading the data set and the TLS key
     * (made with make-tls.sh when missing). Once per JVM: later calls, from any class loader, only
     * wait until it is ready.
     */
    public static void start() {
        MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = controlName();
        if (beans.isRegistered(name)) {
            awaitReady(beans, name);
            return;
        }
        File root = findProjectRoot();
        DataSet data = DataSet.load(new File(root, "stubs/server/data"));
        StubState state = new StubState(data);
        ControlImpl control = new ControlImpl(state);
        try {
            // Registering first claims the start for this JVM; a second caller finds it taken.
            beans.registerMBean(new StandardMBean(control, Control.class), name);
        } catch (InstanceAlreadyExistsException e) {
            awaitReady(beans, name);
            return;
        } catch (JMException e) {
            throw new IllegalStateException("The stub server control could not be registered", e);
        }
        Routes routes = new Routes(data, state);
        try {
            executor = Executors.newFixedThreadPool(8, runnable -> {
                Thread thread = new Thread(runnable, "stub-server");
                thread.setDaemon(true);
                return thread;
            });
            httpsServer = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 64);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(createSslContext(root)));
            httpsServer.createContext("/", exchange -> dispatch(routes, exchange, "https"));
            httpsServer.setExecutor(executor);
            httpServer = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 64);
            httpServer.createContext("/", exchange -> dispatch(routes, exchange, "http"));
            httpServer.setExecutor(executor);
            httpsServer.start();
            httpServer.start();
        } catch (IOException | GeneralSecurityException e) {
            stop();
            try {
                beans.unregisterMBean(name);
            } catch (JMException ignored) {
                // Already gone.
            }
            throw new IllegalStateException("The stub server could not start: " + e, e);
        }
        control.ready = true;
    }

    /**
     * Starts the server and blocks, for a manual start:
     * java -Djdk.net.hosts.file=stubs/server/hosts -cp ... stubs.server.StubServer
     */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub server on https://" + ADDRESS + ":443 and http://" + ADDRESS + ":80 (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    /**
     * Sets whether the app blocker file (files/mobile_app_blocker.json) reports the app blocked.
     */
    public static void setBlocked(boolean blocked) {
        invoke("changeBlocked", new Object[]{blocked}, new String[]{boolean.class.getName()});
    }

    /**
     * Sets the "Current Version" the Play Store stand-in page shows.
     */
    public static void setLatestVersion(String version) {
        invoke("changeLatestVersion", new Object[]{version}, new String[]{String.class.getName()});
    }

    /**
     * Brings back the data set's blocker status and version, and forgets every list, cart
     * snapshot, coupon switch, physical print setting and device stored since the start.
     */
    public static void reset() {
        invoke("reset", new Object[0], new String[0]);
    }

    private static void invoke(String operation, Object[] arguments, String[] signature) {
        start();
        try {
            ManagementFactory.getPlatformMBeanServer().invoke(controlName(), operation, arguments, signature);
        } catch (JMException e) {
            throw new IllegalStateException("The stub server did not take " + operation, e);
        }
    }

    private static ObjectName controlName() {
        try {
            return new ObjectName(CONTROL_NAME);
        } catch (MalformedObjectNameException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits (up to 30 s) for a start begun elsewhere in this JVM. It counts sleeps rather than
     * reading the clock, which Robolectric may hold still for the code it loads.
     */
    private static void awaitReady(MBeanServer beans, ObjectName name) {
        for (int tries = 0; tries < 600; tries++) {
            try {
                if (Boolean.TRUE.equals(beans.getAttribute(name, "Ready"))) {
                    return;
                }
            } catch (InstanceNotFoundException e) {
                // The other start failed and withdrew; start here instead.
                start();
                return;
            } catch (JMException e) {
                throw new IllegalStateException("The stub server control cannot be read", e);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        throw new IllegalStateException("The stub server did not get ready in 30 s");
    }

    private static void stop() {
        if (httpsServer != null) {
            httpsServer.stop(0);
            httpsServer = null;
        }
        if (httpServer != null) {
            httpServer.stop(0);
            httpServer = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    private static void dispatch(Routes target, HttpExchange exchange, String scheme) throws IOException {
        try {
            StubRequest request = new StubRequest(exchange, scheme);
            target.handle(request);
        } catch (RuntimeException e) {
            e.printStackTrace();
            StubRequest.sendError(exchange, 500, e.toString());
        } finally {
            exchange.close();
        }
    }

    private static SSLContext createSslContext(File root) throws IOException, GeneralSecurityException {
        File keyFile = new File(root, "target/stub-tls/server.p12");
        if (!keyFile.isFile()) {
            runMakeTls(root);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keyStore.load(in, TLS_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, TLS_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static void runMakeTls(File root) throws IOException {
        Process process = new ProcessBuilder("bash", new File(root, "stubs/server/make-tls.sh").getPath())
                .directory(root).inheritIO().start();
        try {
            if (process.waitFor() != 0) {
                throw new IOException("stubs/server/make-tls.sh failed");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while making the stub TLS key", e);
        }
    }

    /**
     * The project root: the system property stubs.root if set, else the working directory or the
     * nearest parent of it that holds stubs/server/data.
     */
    private static File findProjectRoot() {
        String configured = System.getProperty("stubs.root");
        if (configured != null) {
            return new File(configured).getAbsoluteFile();
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File candidate = dir; candidate != null; candidate = candidate.getParentFile()) {
            if (new File(candidate, "stubs/server/data").isDirectory()) {
                return candidate;
            }
        }
        throw new IllegalStateException("stubs/server/data not found from " + dir);
    }
}
