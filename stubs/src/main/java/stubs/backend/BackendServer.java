// Stand-in for the app's REST backend (not available here): a loopback HTTP server (JDK
// com.sun.net.httpserver + Gson) with in-memory stores, serving the api/v1.0..v3.0 paths that
// IBaseMapService and BasemapAPI call, static/generated files, a LogDNA-style log ingest and the
// AMP licence stand-in (AmpLicenceServer, served over HTTPS on its own loopback port with the key
// of stubs.amp.keystore, which the build makes, or else mounted under /amp/).
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Entry point and shared plumbing: router, request/response helpers, tokens, files and logs.
 * Base URL form: "http://127.0.0.1:PORT/" (the Retrofit paths already start with "api/...").
 */
public final class BackendServer {

    /** Access-token lifetime in seconds; system property stubs.backend.tokenSeconds, default 3600. */
    private static volatile long tokenLifetimeSeconds = Long.getLong("stubs.backend.tokenSeconds", 3600L);
    /** How long an offline cache takes to "build" on the server (status 1 to 4), in ms. */
    private static volatile long cacheBuildMillis = Long.getLong("stubs.backend.cacheBuildMillis", 3000L);

    public static void setTokenLifetimeSeconds(long seconds) { tokenLifetimeSeconds = seconds; }
    public static long getTokenLifetimeSeconds() { return tokenLifetimeSeconds; }
    public static void setCacheBuildMillis(long millis) { cacheBuildMillis = millis; }
    static long cacheBuildMillis() { return cacheBuildMillis; }
    /** How long a free trial runs from Trial/Add, in ms; system property stubs.backend.trialMillis, default 7 days. */
    private static volatile long trialMillis = Long.getLong("stubs.backend.trialMillis", 7 * 86400000L);
    public static void setTrialMillis(long millis) { trialMillis = millis; }
    static long trialMillis() { return trialMillis; }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    final Object lock = new Object();
    private final List<Route> routes = new ArrayList<>();
    final Data data;
    final Accounts accounts;
    final Content content;
    final AmpLicenceServer amp = new AmpLicenceServer();
    /** AmpApi opens HttpsURLConnections: the licence stand-in's own HTTPS server, when a key store is at hand. */
    private final HttpsServer ampHttps;
    /** Files posted or generated (photos, cache zips), by path under /files/. */
    final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<>());
    private volatile Path filesDir = System.getProperty("stubs.backend.files") == null
            ? null : Paths.get(System.getProperty("stubs.backend.files"));
    private final List<JsonObject> logLines = Collections.synchronizedList(new ArrayList<>());

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        data = new Data(this);
        accounts = new Accounts(this);
        content = new Content(this);
        data.routes();
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        http.createContext("/amp/", amp::handle);
        ampHttps = ampHttps(System.getProperty("stubs.amp.keystore", "target/amp-licence.p12"));
    }

    private HttpsServer ampHttps(String keystore) throws IOException {
        if (!Files.exists(Paths.get(keystore))) return null;
        try (InputStream in = new FileInputStream(keystore)) {
            char[] pass = System.getProperty("stubs.amp.keystorePassword", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.setExecutor(executor);
            https.createContext("/amp/", amp::handle);
            return https;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot load the AMP licence stand-in's key " + keystore, e);
        }
    }

    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.http.start();
            if (s.ampHttps != null) s.ampHttps.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start backend stand-in", e);
        }
    }

    public String getBaseUrl() { return baseUrl; }
    public int getPort() { return http.getAddress().getPort(); }
    /** Base URL for AmpHelpers' environment (paths /api/v3/...), HTTPS when the key store was found: always refuses. */
    public String getAmpBaseUrl() {
        return ampHttps == null ? baseUrl + "amp" : "https://127.0.0.1:" + ampHttps.getAddress().getPort() + "/amp";
    }
    public AmpLicenceServer getAmpLicenceServer() { return amp; }
    /** The stand-in's terrain height at a place, in feet (Elevation/Get answers it in metres). */
    public static int terrainFeet(double lat, double lon) { return Sky.elevationFeet(lat, lon); }
    /** Folder also served under /files/ (after the in-memory files). */
    public void setFilesDir(Path dir) { filesDir = dir; }

    public void stop() {
        http.stop(0);
        if (ampHttps != null) ampHttps.stop(0);
        executor.shutdownNow();
    }

    /** Log lines received at /logs/ingest (and api/v1.0/LogEntry/Log), oldest first. */
    public List<JsonObject> getLogLines() { synchronized (logLines) { return new ArrayList<>(logLines); } }
    public int getLogCount() { return logLines.size(); }
    /** Ids of the in-app messages whose button was pressed (AppMessage/Click), oldest first. */
    public List<Long> getAppMessageClicks() {
        List<Long> ids = new ArrayList<>();
        for (JsonObject o : content.messageClicks.live(o -> true)) ids.add(lng(o, "messageId", 0));
        return ids;
    }

    /** Reports sent through HelpDesk/ReportPost and ReportComment, as JSON text. */
    public List<String> getReports() {
        synchronized (lock) { List<String> out = new ArrayList<>(); for (JsonObject r : content.reports.live(x -> true)) out.add(r.toString()); return out; }
    }
    /** Copies of the live (not deleted) objects of one kind of user content: "Marker", "Photo", "Measurement", "MapBoundary", "ActivityLog". */
    public List<JsonObject> getContent(String kind) {
        synchronized (lock) {
            for (Store st : content.stores()) {
                if (!st.kind.equalsIgnoreCase(kind)) continue;
                List<JsonObject> out = new ArrayList<>();
                for (JsonObject o : st.live(o -> true)) out.add(o.deepCopy());
                return out;
            }
        }
        throw new IllegalArgumentException("no content store " + kind);
    }

    /** A copy of the live account with this email, or null (none, or deleted); for tests to see state. */
    public JsonObject findUser(String email) {
        synchronized (lock) { JsonObject u = accounts.byEmail(email); return u == null ? null : u.deepCopy(); }
    }
    /** A copy of the live account with this id, or null. */
    public JsonObject findUserById(long id) {
        synchronized (lock) { JsonObject u = accounts.users.get(id); return u == null ? null : u.deepCopy(); }
    }
    public boolean isFollowing(long fromUserId, long toUserId) { synchronized (lock) { return accounts.follows.contains(fromUserId + ">" + toUserId); } }
    /** Ids of the activities the user follows. */
    public java.util.Set<Long> getFollowedActivities(long userId) {
        synchronized (lock) { return new java.util.HashSet<>(accounts.activityFollows.getOrDefault(userId, java.util.Set.of())); }
    }
    /** The value of the user's setting, or null. */
    public String getSetting(long userId, long settingId) {
        synchronized (lock) {
            for (JsonObject x : accounts.settings.ownedBy(userId)) if (lng(x, "settingId", -1) == settingId) return str(x, "value");
            return null;
        }
    }
    /** Password-reset requests received so far ({userId, email, requested}), oldest first. */
    public List<JsonObject> getPasswordResets() { synchronized (lock) { return new ArrayList<>(accounts.passwordResets); } }
    /** Makes every access token issued so far expired (the refresh tokens stay valid). */
    public void expireAllTokens() { accounts.expireAll(); }

    /** Edits a layer's style template as the server serves it; null goes back to the one made from the layer. */
    public void setLayerStyle(String layerId, JsonObject style) { if (style == null) data.styles.remove(layerId); else data.styles.put(layerId, style); }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        BackendServer s = start(port);
        System.out.println("backend stand-in on " + s.getBaseUrl() + " (AMP: " + s.getAmpBaseUrl() + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ routing

    interface Handler { Object handle(Req r) throws Exception; }

    private static final class Route {
        final String method; final Pattern pattern; final List<String> names; final boolean open; final Handler h;
        Route(String method, Pattern pattern, List<String> names, boolean open, Handler h) {
            this.method = method; this.pattern = pattern; this.names = names; this.open = open; this.h = h;
        }
    }

    /** Registers "METHOD path/{param}/x.png" (case-insensitive); open routes need no token. */
    void on(String spec, boolean open, Handler h) {
        int sp = spec.indexOf(' ');
        String method = spec.substring(0, sp);
        String path = spec.substring(sp + 1);
        StringBuilder rx = new StringBuilder();
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
        int last = 0;
        while (m.find()) {
            rx.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+?)");
            names.add(m.group(1));
            last = m.end();
        }
        rx.append(Pattern.quote(path.substring(last)));
        routes.add(new Route(method, Pattern.compile(rx.toString(), Pattern.CASE_INSENSITIVE), names, open, h));
    }

    void on(String spec, Handler h) { on(spec, false, h); }

    /** Thrown by handlers for an error status; the body is the plain message. */
    static final class Http extends RuntimeException {
        final int code;
        Http(int code, String message) { super(message); this.code = code; }
    }

    /** Non-JSON or non-200 answer. */
    static final class Resp {
        final int code; final byte[] body; final String type; final Map<String, String> headers = new LinkedHashMap<>();
        Resp(int code, byte[] body, String type) { this.code = code; this.body = body; this.type = type; }
        static Resp text(int code, String s) { return new Resp(code, s.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8"); }
        static Resp json(int code, JsonElement e) { return new Resp(code, GSON.toJson(e).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8"); }
    }

    static final class Req {
        String method, path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, List<String>> query = new HashMap<>();
        HttpExchange ex;
        byte[] body;
        JsonObject user;
        long uid;
        String token;

        String p(String name) { return params.get(name); }
        long pl(String name) {
            try { return Long.parseLong(params.get(name)); } catch (NumberFormatException e) { throw new Http(404, "Not found: " + params.get(name)); }
        }
        String q(String name) {
            for (Map.Entry<String, List<String>> e : query.entrySet())
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            return null;
        }
        List<String> qs(String name) {
            List<String> out = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : query.entrySet()) if (e.getKey().equalsIgnoreCase(name)) out.addAll(e.getValue());
            return out;
        }
        boolean has(String name) { String v = q(name); return v != null && !v.trim().isEmpty(); }
        double qd(String name, double def) {
            try { return has(name) ? Double.parseDouble(q(name).trim()) : def; } catch (NumberFormatException e) { throw new Http(400, "Bad number for " + name); }
        }
        long ql(String name, long def) {
            try { return has(name) ? Long.parseLong(q(name).trim()) : def; } catch (NumberFormatException e) { throw new Http(400, "Bad number for " + name); }
        }
        int qi(String name, int def) { return (int) ql(name, def); }
        boolean qb(String name) { return "true".equalsIgnoreCase(q(name)); }
        String text() { return body == null ? "" : new String(body, StandardCharsets.UTF_8); }
        JsonElement json() {
            String t = text().trim();
            if (t.isEmpty()) return JsonNull.INSTANCE;
            try { return new JsonParser().parse(t); } catch (RuntimeException e) { throw new Http(400, "Malformed JSON body"); }
        }
        JsonObject obj() {
            JsonElement e = json();
            if (!e.isJsonObject()) throw new Http(400, "A JSON object body is required");
            return e.getAsJsonObject();
        }
        String header(String name) { return ex.getRequestHeaders().getFirst(name); }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getRawPath();
            path = path.replaceAll("/+", "/");
            while (path.startsWith("/")) path = path.substring(1);
            while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
            r.path = path;
            parseQuery(ex.getRequestURI().getRawQuery(), r.query);
            r.body = readAll(ex.getRequestBody());
            if (path.startsWith("files/")) { serveFile(ex, decode(path.substring(6))); return; }
            if (path.equals("logs/ingest") && r.method.equals("POST")) { ingest(r); send(ex, Resp.json(200, status("ok"))); return; }
            Route match = null;
            boolean pathKnown = false;
            for (Route rt : routes) {
                Matcher m = rt.pattern.matcher(path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (!rt.method.equals(r.method)) continue;
                match = rt;
                for (int i = 0; i < rt.names.size(); i++) r.params.put(rt.names.get(i), decode(m.group(i + 1)));
                break;
            }
            if (match == null) {
                send(ex, Resp.text(pathKnown ? 405 : 404, pathKnown ? "Method not allowed" : "No such endpoint: " + path));
                return;
            }
            Object out;
            synchronized (lock) {
                accounts.authenticate(r, match.open);
                out = match.h.handle(r);
            }
            if (out instanceof Resp) send(ex, (Resp) out);
            else if (out instanceof JsonElement) send(ex, Resp.json(200, (JsonElement) out));
            else if (out == null) send(ex, Resp.json(200, JsonNull.INSTANCE));
            else send(ex, Resp.json(200, GSON.toJsonTree(out)));
        } catch (Http e) {
            send(ex, Resp.text(e.code, e.getMessage() == null ? "" : e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, Resp.text(500, "Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, Resp resp) throws IOException {
        if (resp.type != null) ex.getResponseHeaders().set("Content-Type", resp.type);
        for (Map.Entry<String, String> h : resp.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(resp.code, head || resp.body.length == 0 ? -1 : resp.body.length);
        if (!head && resp.body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(resp.body); }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"); } catch (Exception e) { return s; }
    }

    private static void parseQuery(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            try {
                into.computeIfAbsent(URLDecoder.decode(k, "UTF-8"), x -> new ArrayList<>()).add(URLDecoder.decode(v, "UTF-8"));
            } catch (Exception ignored) { }
        }
    }

    // ------------------------------------------------------------------ files

    /** Stores bytes under /files/{path} and returns the absolute URL that fetches them back. */
    String putFile(String path, byte[] bytes) {
        files.put(path, bytes);
        return baseUrl + "files/" + path;
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] bytes = files.get(path);
        if (bytes == null && filesDir != null && !path.contains("..")) {
            Path p = filesDir.resolve(path).normalize();
            if (p.startsWith(filesDir) && Files.isRegularFile(p)) bytes = Files.readAllBytes(p);
        }
        // The icons the lists and weather hand out under files/icons/, and the gear drops' pictures under files/geardrop/, have no art here: a placeholder per folder.
        if (bytes == null && (path.startsWith("icons/") || path.startsWith("geardrop/")) && path.endsWith(".png")) bytes = Data.iconPng(path.substring(0, path.lastIndexOf('/')));
        if (bytes == null) { send(ex, Resp.text(404, "File not found: " + path)); return; }
        String type = contentType(path);
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            long len = bytes.length;
            long start, end;
            try {
                if (se[0].isEmpty()) { start = Math.max(0, len - Long.parseLong(se[1])); end = len - 1; }
                else { start = Long.parseLong(se[0]); end = se.length < 2 || se[1].isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(se[1])); }
            } catch (NumberFormatException e) { send(ex, Resp.text(400, "Bad Range header")); return; }
            if (start >= len || start > end) {
                Resp r = Resp.text(416, "Range not satisfiable");
                r.headers.put("Content-Range", "bytes */" + len);
                send(ex, r);
                return;
            }
            byte[] part = new byte[(int) (end - start + 1)];
            System.arraycopy(bytes, (int) start, part, 0, part.length);
            Resp r = new Resp(206, part, type);
            r.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + len);
            send(ex, r);
            return;
        }
        send(ex, new Resp(200, bytes, type));
    }

    static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".zip")) return "application/zip";
        if (p.endsWith(".json") || p.endsWith(".geojson")) return "application/json";
        return "application/octet-stream";
    }

    // ------------------------------------------------------------------ logs

    /** LogDNA-style ingest: {"lines":[{line,app,level,timestamp,meta}]} or plain text lines. */
    private void ingest(Req r) {
        String text = r.text();
        JsonElement e = null;
        try { e = new JsonParser().parse(text); } catch (RuntimeException ignored) { }
        if (e != null && e.isJsonObject() && e.getAsJsonObject().has("lines") && e.getAsJsonObject().get("lines").isJsonArray()) {
            for (JsonElement l : e.getAsJsonObject().getAsJsonArray("lines")) {
                JsonObject o = l.isJsonObject() ? l.getAsJsonObject() : obj("line", l.isJsonPrimitive() ? l.getAsString() : l.toString());
                if (r.has("hostname")) o.addProperty("hostname", r.q("hostname"));
                logLines.add(o);
            }
        } else {
            for (String line : text.split("\r?\n")) if (!line.trim().isEmpty()) logLines.add(obj("line", line));
        }
    }

    void log(String line, String level, long uid) {
        JsonObject o = obj("line", line);
        o.addProperty("level", level == null ? "INFO" : level);
        o.addProperty("app", "api/LogEntry");
        o.addProperty("userId", uid);
        o.addProperty("timestamp", System.currentTimeMillis());
        logLines.add(o);
    }

    // ------------------------------------------------------------------ small shared helpers

    static String newToken() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static final ThreadLocal<SimpleDateFormat> ISO = ThreadLocal.withInitial(() -> {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    });

    /** Server date form, UTC "yyyy-MM-dd'T'HH:mm:ss" (the form UserSubscriptionPlan and JournalNotification parse). */
    static String iso(long millis) { return ISO.get().format(new Date(millis)); }
    static String now() { return iso(System.currentTimeMillis()); }

    /** Lenient date parse for asOfDate/expDate/date values ("1967/1/1T00:00:00", ISO with millis/zone, "MMM dd, yyyy HH:mm:ss"). */
    static long parseDate(String s, long def) {
        if (s == null || s.trim().isEmpty()) return def;
        s = s.trim();
        Matcher m = Pattern.compile("^(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})(?:[T ](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2})(?:\\.(\\d{1,3}))?)?)?\\s*(Z|[+-]\\d{2}:?\\d{2})?").matcher(s);
        if (m.find()) {
            java.util.Calendar c = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.clear();
            c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                    m.group(4) == null ? 0 : Integer.parseInt(m.group(4)), m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                    m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
            long t = c.getTimeInMillis() + (m.group(7) == null ? 0 : Integer.parseInt((m.group(7) + "00").substring(0, 3)));
            String z = m.group(8);
            if (z != null && !z.equals("Z")) {
                String d = z.replace(":", "");
                int off = Integer.parseInt(d.substring(1, 3)) * 60 + Integer.parseInt(d.substring(3, 5));
                t -= (d.charAt(0) == '-' ? -1 : 1) * off * 60000L;
            }
            return t;
        }
        for (String f : new String[]{"MMM dd, yyyy HH:mm:ss", "MMM d, yyyy hh:mm:ss a", "MMM d, yyyy, h:mm:ss a"}) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                return sdf.parse(s.replace('\u202f', ' ')).getTime();
            } catch (Exception ignored) { }
        }
        return def;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    static JsonElement tree(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof String) return new JsonPrimitive((String) v);
        return GSON.toJsonTree(v);
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static JsonObject status(String s) { return obj("status", s); }

    static String str(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o == null ? null : o.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return null;
    }

    static long lng(JsonObject o, String key, long def) {
        String s = str(o, key);
        try { return s == null || s.isEmpty() ? def : (long) Double.parseDouble(s); } catch (NumberFormatException e) { return def; }
    }

    static double dbl(JsonObject o, String key, double def) {
        String s = str(o, key);
        try { return s == null || s.isEmpty() ? def : Double.parseDouble(s); } catch (NumberFormatException e) { return def; }
    }

    static boolean bool(JsonObject o, String key) { return "true".equalsIgnoreCase(str(o, key)); }
}
