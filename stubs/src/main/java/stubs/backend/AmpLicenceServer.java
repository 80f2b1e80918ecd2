// Stand-in for the AMP licence server that com.britevia.amp.AmpApi calls (not available here):
// answers every /api/v3/{action} (openapp, renewapp, requestproduct, validatetoken, addreview,
// licenseauth, auth, authtypes, getterms) with a refusal - HTTP 403 and a JSON body whose
// Success/AllowApp are false, with ErrorCode and Message as AuthResponse and SubscriptionAppResponse
// read them. It never grants a licence. BackendServer serves it under /amp/ over HTTPS on loopback
// (AmpApi opens HttpsURLConnections; the key is the build's target/amp-licence.p12), or standalone.
package stubs.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AmpLicenceServer {
    static final int REFUSED = 403;
    static final String MESSAGE = "This product is not licensed for this device. No licence can be granted.";

    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private HttpServer own;

    /** Starts a separate loopback server (0 = any port); its base URL is getBaseUrl(). */
    public static AmpLicenceServer startStandalone(int port) throws IOException {
        AmpLicenceServer a = new AmpLicenceServer();
        a.own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        a.own.createContext("/", a::handle);
        a.own.start();
        return a;
    }

    /** Base for AmpHelpers' environment URL when standalone ("http://127.0.0.1:PORT", no slash). */
    public String getBaseUrl() { return own == null ? null : "http://127.0.0.1:" + own.getAddress().getPort(); }

    public void stop() { if (own != null) own.stop(0); }

    /** Actions asked so far (e.g. "openapp"), oldest first. */
    public List<String> getCalls() { synchronized (calls) { return new ArrayList<>(calls); } }

    void handle(HttpExchange ex) throws IOException {
        try {
            BackendServer.readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            String action = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
            calls.add(action);
            JsonObject o = new JsonObject();
            o.addProperty("Success", false);
            o.addProperty("AllowApp", false);
            o.addProperty("ShouldRenew", false);
            o.addProperty("ErrorCode", REFUSED);
            o.addProperty("Message", MESSAGE);
            o.addProperty("Token", "");
            o.addProperty("UserProductKey", "");
            byte[] body = BackendServer.GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(REFUSED, body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        } finally {
            ex.close();
        }
    }
}
