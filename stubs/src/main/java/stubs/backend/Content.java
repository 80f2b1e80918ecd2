// Stand-in for the app's REST backend (not available here): the user's content - markers, photos
// (multipart upload, fetched back by URL), measurements and tracks (with their GeoJSON), map
// boundaries, activity logs with comments and likes, reports, offline caches (built into a tile
// zip served with Range support), the changes feed used by sync, and the weekly gear drop game.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubs.backend.BackendServer.Http;
import static stubs.backend.BackendServer.Req;
import static stubs.backend.BackendServer.arr;
import static stubs.backend.BackendServer.bool;
import static stubs.backend.BackendServer.dbl;
import static stubs.backend.BackendServer.lng;
import static stubs.backend.BackendServer.obj;
import static stubs.backend.BackendServer.status;
import static stubs.backend.BackendServer.str;

final class Content {
    private static final long WEEK = 7 * 86400000L;
    /** Mondays: 1970-01-05 was one. */
    private static final long FIRST_MONDAY = 4 * 86400000L;

    private final BackendServer s;
    private final Accounts a;
    final Store markers = new Store("Marker");
    final Store photos = new Store("Photo");
    final Store measurements = new Store("Measurement");
    final Store boundaries = new Store("MapBoundary");
    final Store logs = new Store("ActivityLog");
    final Store comments = new Store("Comment");
    final Store likes = new Store("ActivityLogLike");
    final Store commentLikes = new Store("ActivityLogCommentLike");
    final Store caches = new Store("OfflineCache");
    final Store gearMarkers = new Store("GearDropMarker");
    final Store reports = new Store("Report");
    final Store messageClicks = new Store("AppMessageClick");
    private final Map<String, String> geoJson = new HashMap<>();
    private final Set<String> hidden = new HashSet<>();      // "uid:log:id" / "uid:comment:id"
    private final Set<String> unlocks = new HashSet<>();     // "uid:dropId:itemId"
    private final Map<Long, Long> cacheStarted = new HashMap<>();

    Content(BackendServer s) {
        this.s = s;
        this.a = s.accounts;
        crud("Marker", markers, null);
        crud("Measurement", measurements, this::keepGeoJson);
        s.on("POST api/v1.0/AppMessage/Click/{messageId}", r -> messageClicks.create(BackendServer.obj("messageId", r.pl("messageId")), r.uid));
        s.on("POST api/v1.0/MapBoundary/Create", r -> boundaries.create(r.obj(), r.uid));
        s.on("PUT api/v1.0/MapBoundary/Update", r -> boundaries.update(bodyId(r.obj()), r.obj(), r.uid));
        s.on("DELETE api/v1.0/MapBoundary/Delete/{mapBoundaryId}", r -> { boundaries.delete(r.pl("mapBoundaryId"), r.uid); return status("deleted"); });
        s.on("GET api/v1.0/MapBoundary/Get", r -> {
            Long act = r.has("activityId") && r.q("activityId").trim().matches("\\d+") ? Long.valueOf(r.q("activityId").trim()) : null;
            return arr(boundaries.live(b -> boundaries.owner.get(Store.id(b)) == r.uid && (act == null || lng(b, "activityId", act) == act)));
        });
        // answered as a JSON string literal holding the GeoJSON (the journal's track rows unquote and unescape it)
        s.on("GET api/v1.0/GeoJson/Get/{geoJsonUrl}", r -> {
            String g = geoJson.get(r.p("geoJsonUrl"));
            if (g == null) throw new Http(404, "GeoJSON " + r.p("geoJsonUrl") + " not found");
            return new BackendServer.Resp(200, new JsonPrimitive(g).toString().getBytes(StandardCharsets.UTF_8), "application/json");
        });
        // ---- photos
        s.on("POST api/v1.0/photo/upload", this::upload);
        s.on("PUT api/v1.0/photo/update", r -> photos.update(bodyId(r.obj()), r.obj(), r.uid));
        s.on("DELETE api/v1.0/Photo/Delete/{remoteId}", r -> { photos.delete(r.pl("remoteId"), r.uid); return status("deleted"); });
        s.on("GET api/v1.0/photo/get/{photoId}", r -> photos.need(r.pl("photoId")));
        // ---- activity logs, comments, likes, reports
        s.on("POST api/v1.0/ActivityLog/Create", r -> renderLog(logs.create(checkLog(r), r.uid), r.uid, true));
        s.on("PUT api/v1.0/ActivityLog/Update", r -> renderLog(logs.update(bodyId(r.obj()), checkLog(r), r.uid), r.uid, true));
        s.on("DELETE api/v1.0/ActivityLog/Delete/{activityLogId}", r -> { logs.delete(r.pl("activityLogId"), r.uid); return status("deleted"); });
        s.on("GET api/v1.0/ActivityLog/Get", this::feed);
        s.on("POST api/v1.0/ActivityLog/HidePost/{activityLogId}", r -> hide(r, logs, "log", "activityLogId", true));
        s.on("POST api/v1.0/ActivityLog/ShowPost/{activityLogId}", r -> hide(r, logs, "log", "activityLogId", false));
        s.on("POST api/v1.0/ActivityLogComment/Create", r -> createComment(r));
        s.on("PUT api/v1.0/ActivityLogComment/Update", r -> {
            JsonObject b = r.obj();
            return renderComment(comments.update(bodyId(b), obj("comment", str(b, "comment")), r.uid), r.uid);
        });
        s.on("DELETE api/v1.0/ActivityLogComment/Delete/{commentId}", r -> deleteComment(r));
        s.on("GET api/v1.0/ActivityLogComment/Get", r -> Store.cursorPage(Store.newestFirst(comments.live(c ->
                        lng(c, "activityLogId", 0) == r.ql("activityLogId", 0) && !a.blocked(r.uid, lng(c, "userId", 0)))),
                r.q("beforeCursor"), r.q("afterCursor"), 20, c -> renderComment(c, r.uid)));
        s.on("POST api/v1.0/ActivityLogComment/HideComment/{commentId}", r -> hide(r, comments, "comment", "commentId", true));
        s.on("POST api/v1.0/ActivityLogComment/ShowComment/{commentId}", r -> hide(r, comments, "comment", "commentId", false));
        s.on("POST api/v1.0/ActivityLogLike/Create", r -> like(r, logs, likes, "activityLogId", r.ql("activityLogId", 0)));
        s.on("DELETE api/v1.0/ActivityLogLike/Delete/{activityLogId}", r -> unlike(r, likes, "activityLogId", r.pl("activityLogId")));
        s.on("GET api/v1.0/ActivityLogLike/Get", r -> Store.cursorPage(Store.newestFirst(likes.live(l ->
                        lng(l, "activityLogId", 0) == r.ql("activityLogId", 0) && !a.blocked(r.uid, lng(l, "userId", 0)))),
                r.q("beforeCursor"), r.q("afterCursor"), 20, l -> withUser(l, r.uid)));
        s.on("POST api/v1.0/ActivityLogCommentLike/Create", r -> like(r, comments, commentLikes, "commentId", r.ql("commentId", 0)));
        s.on("DELETE api/v1.0/ActivityLogCommentLike/Delete/{activityLogId}", r -> unlike(r, commentLikes, "commentId", r.ql("commentId", 0)));
        s.on("GET api/v1.0/ActivityLogCommentLike/Get", r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject l : commentLikes.live(l -> lng(l, "commentId", 0) == r.ql("commentId", 0))) out.add(withUser(l, r.uid));
            return arr(out);
        });
        s.on("POST api/v1.0/HelpDesk/ReportPost/{activityLogId}", r -> report(r, logs, "activityLogId"));
        s.on("POST api/v1.0/HelpDesk/ReportComment/{commentId}", r -> report(r, comments, "commentId"));
        s.on("POST api/v1.0/LogEntry/Log", true, r -> { s.log(logText(r), "INFO", r.uid); return status("logged"); });
        s.on("POST api/v1.0/LogEntry/Log/{logLevel}", true, r -> { s.log(logText(r), r.p("logLevel"), r.uid); return status("logged"); });
        // ---- offline caches and sync
        s.on("POST api/v1.0/OfflineCache/Create", r -> createCache(r));
        s.on("PUT api/v1.0/OfflineCache/Update/{cacheId}", r -> updateCache(r));
        s.on("DELETE api/v1.0/OfflineCache/Delete/{offlineCacheId}", r -> { caches.delete(r.pl("offlineCacheId"), r.uid); return status("deleted"); });
        s.on("GET api/v1.0/OfflineCache/Get/{offlineCacheId}", r -> advance(caches.mine(r.pl("offlineCacheId"), r.uid)));
        s.on("GET api/v1.0/OfflineCache/Changes", r -> {
            List<JsonObject> changed = caches.changedSince(r.uid, BackendServer.parseDate(r.q("asOfDate"), 0));
            for (JsonObject c : changed) if (!bool(c, "deleted")) advance(c);
            Integer page = r.has("page") ? r.qi("page", 0) : null, size = r.has("pageSize") ? r.qi("pageSize", 0) : null;
            return obj("userId", String.valueOf(r.uid), "page", page, "pageSize", size, "offlineCache", arr(Store.page(changed, page, size)));
        });
        s.on("GET api/v1.0/Changes/Get", this::changes);
        // ---- gear drop
        s.on("GET api/v2.0/GearDrop/get", r -> dropModel(currentWeek(), r.uid));
        s.on("GET api/v2.0/GearDrop/GetPast", r -> {
            List<JsonElement> past = new ArrayList<>();
            for (long w = currentWeek() - 1; w >= currentWeek() - 12 && w >= 0; w--) past.add(dropModel(w, r.uid));
            return arr(Store.page(past, r.qi("page", 1) - 1, r.qi("count", 10))); // the past drops list counts pages from 1
        });
        s.on("GET api/v2.0/GearDrop/GetRank", r -> ranking(r.ql("gearDropId", currentWeek()), r.qi("winnerCount", 0)));
        s.on("GET api/v2.0/GearDrop/GetRankPercentage", r -> new JsonPrimitive(rankPercent(r.ql("gearDropId", currentWeek()), r.uid)));
        s.on("GET api/v2.0/GearDropStreak/Get", r -> streak(r.uid));
        s.on("GET api/v2.0/GearDropMarker/Get", r -> arr(myDropMarkers(currentWeek(), r.uid)));
        s.on("POST api/v2.0/GearDropMarker/Create", r -> placeDropMarker(r, true));
        s.on("PUT api/v2.0/GearDropMarker/Update", r -> placeDropMarker(r, false));
        s.on("POST api/v2.0/GearDropContestMarker/Unlock/{gearDropId}/{gearDropContestMarkerId}", r -> unlock(r.uid, r.pl("gearDropId"), r.pl("gearDropContestMarkerId"), "contestMarkers"));
        s.on("POST api/v2.0/GearDropHint/Unlock/{gearDropId}/{gearDropContestMarkerId}", r -> unlock(r.uid, r.pl("gearDropId"), r.pl("gearDropContestMarkerId"), "hints"));
        s.on("POST api/v1.0/UserReferral/Refer", r -> referral(r, r.uid));
        s.on("POST api/v1.0/UserReferral/SignUp", r -> {
            String code = r.q("code");
            long referrer = code != null && code.trim().matches("\\d+") ? Long.parseLong(code.trim()) : 0;
            a.needUser(referrer);
            return referral(r, referrer);
        });
    }

    List<Store> stores() { return List.of(markers, photos, measurements, boundaries, logs, comments, likes, commentLikes, caches, gearMarkers); }

    interface Fix { void apply(JsonObject stored); }

    private void crud(String name, Store st, Fix fix) {
        s.on("POST api/v1.0/" + name + "/Create", r -> after(st.create(clean(r.obj()), r.uid), fix));
        s.on("PUT api/v1.0/" + name + "/Update", r -> after(st.update(bodyId(r.obj()), clean(r.obj()), r.uid), fix));
        s.on("DELETE api/v1.0/" + name + "/Delete/{remoteId}", r -> { st.delete(r.pl("remoteId"), r.uid); return status("deleted"); });
    }

    private static JsonObject after(JsonObject o, Fix fix) { if (fix != null) fix.apply(o); return o; }

    /** Client-side bookkeeping fields are not stored. */
    private static JsonObject clean(JsonObject b) {
        for (String k : new String[]{"dirty", "localId", "action", "createDate", "updateDate"}) b.remove(k);
        return b;
    }

    private static long bodyId(JsonObject b) {
        long id = lng(b, "id", 0);
        if (id <= 0) throw new Http(400, "The body has no server id");
        return id;
    }

    private void keepGeoJson(JsonObject m) {
        JsonElement g = m.get("geoJson");
        if (g == null || g.isJsonNull() || (g.isJsonPrimitive() && g.getAsString().isEmpty())) return;
        String text = g.isJsonPrimitive() ? g.getAsString() : g.toString();
        try { new JsonParser().parse(text); } catch (RuntimeException e) { throw new Http(400, "Invalid geoJson"); }
        String key = "measurement-" + Store.id(m) + ".geojson";
        geoJson.put(key, text);
        m.addProperty("geoJsonUrl", key);
    }

    private static String logText(Req r) {
        JsonElement e;
        try { e = new JsonParser().parse(r.text()); } catch (RuntimeException x) { return r.text(); }
        return e.isJsonPrimitive() ? e.getAsString() : r.text();
    }

    // ------------------------------------------------------------------ photos

    private JsonObject upload(Req r) throws IOException {
        String ct = r.header("Content-Type");
        if (ct == null || !ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) throw new Http(400, "A multipart body is required");
        Map<String, Part> parts = multipart(r.body, ct);
        Part file = parts.get("file");
        if (file == null || file.data.length == 0) throw new Http(400, "The file part is missing");
        boolean jpeg = file.data.length > 2 && (file.data[0] & 0xff) == 0xFF && (file.data[1] & 0xff) == 0xD8;
        boolean png = file.data.length > 4 && (file.data[0] & 0xff) == 0x89 && file.data[1] == 'P' && file.data[2] == 'N' && file.data[3] == 'G';
        if (!jpeg && !png) throw new Http(400, "Unsupported image format. Available formats: jpg, png");
        Part meta = parts.get("Photo");
        JsonObject body = meta == null ? new JsonObject() : new JsonParser().parse(new String(meta.data, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject p = photos.create(clean(body), r.uid);
        String name = file.filename == null ? "photo" + (png ? ".png" : ".jpg") : file.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String url = s.putFile("photos/" + r.uid + "/" + Store.id(p) + "-" + name, file.data);
        p.addProperty("originalName", file.filename);
        if (!p.has("name")) p.addProperty("name", name);
        p.addProperty("imageUrl", url);
        p.addProperty("thumbnailUrl", url);
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new ByteArrayInputStream(file.data));
            if (img != null) { p.addProperty("width", img.getWidth()); p.addProperty("height", img.getHeight()); }
        } catch (Exception ignored) { }
        return p;
    }

    static final class Part { String filename; byte[] data; }

    static Map<String, Part> multipart(byte[] body, String contentType) {
        String b = null;
        for (String x : contentType.split(";")) if (x.trim().toLowerCase(Locale.ROOT).startsWith("boundary=")) b = x.trim().substring(9).replace("\"", "");
        if (b == null) throw new Http(400, "No multipart boundary");
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> out = new LinkedHashMap<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            String name = null;
            for (String line : head.split("\r\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) continue;
                for (String kv : line.split(";")) {
                    kv = kv.trim();
                    if (kv.startsWith("name=")) name = kv.substring(5).replace("\"", "");
                    if (kv.startsWith("filename=")) p.filename = kv.substring(9).replace("\"", "");
                }
            }
            int dataEnd = next - 2; // CRLF before the delimiter
            p.data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            if (name != null) out.put(name, p);
            pos = next;
        }
        return out;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ activity logs

    private Store byType(long objectTypeId) {
        if (objectTypeId == 1) return photos;
        if (objectTypeId == 2) return markers;
        if (objectTypeId == 3) return measurements;
        throw new Http(400, "Unknown objectTypeId " + objectTypeId);
    }

    private JsonObject checkLog(Req r) {
        JsonObject b = clean(r.obj());
        JsonElement objs = b.get("activityLogObject");
        if (objs != null && objs.isJsonArray())
            for (JsonElement e : objs.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                byType(lng(o, "objectTypeId", 0)).mine(lng(o, "objectId", 0), r.uid);
            }
        String d = str(b, "displayDate");
        if (d != null) b.addProperty("displayDate", BackendServer.iso(BackendServer.parseDate(d, System.currentTimeMillis())));
        return b;
    }

    JsonObject renderLog(JsonObject log, long viewer, boolean geo) {
        JsonObject o = log.deepCopy();
        long id = Store.id(log), owner = lng(log, "userId", 0);
        JsonObject u = a.users.get(owner);
        o.add("user", u == null ? null : a.userView(u, viewer));
        JsonArray ph = new JsonArray(), mk = new JsonArray(), ms = new JsonArray();
        JsonElement objs = log.get("activityLogObject");
        if (objs != null && objs.isJsonArray()) {
            for (JsonElement e : objs.getAsJsonArray()) {
                long type = lng(e.getAsJsonObject(), "objectTypeId", 0), oid = lng(e.getAsJsonObject(), "objectId", 0);
                if (!o.has("objectId")) { o.addProperty("objectId", oid); o.addProperty("objectTypeId", type); }
                if (type < 1 || type > 3) continue;
                JsonObject x = byType(type).get(oid);
                if (x == null) continue;
                x = x.deepCopy();
                if (!geo) x.remove("geoJson");
                (type == 1 ? ph : type == 2 ? mk : ms).add(x);
            }
        }
        o.add("photos", ph);
        o.add("markers", mk);
        o.add("measurements", ms);
        List<JsonObject> l = Store.newestFirst(likes.live(x -> lng(x, "activityLogId", 0) == id));
        List<JsonObject> c = Store.newestFirst(comments.live(x -> lng(x, "activityLogId", 0) == id && !a.blocked(viewer, lng(x, "userId", 0))));
        o.addProperty("likeCount", l.size());
        o.addProperty("commentCount", c.size());
        o.addProperty("userLiked", l.stream().anyMatch(x -> lng(x, "userId", 0) == viewer));
        o.addProperty("userCommented", c.stream().anyMatch(x -> lng(x, "userId", 0) == viewer));
        JsonObject lastLiker = l.isEmpty() ? null : a.users.get(lng(l.get(0), "userId", 0));
        o.add("lastUserLiked", lastLiker == null ? null : a.userView(lastLiker, viewer));
        JsonArray latest = new JsonArray();
        for (JsonObject x : c.subList(0, Math.min(3, c.size()))) latest.add(renderComment(x, viewer));
        o.add("comments", obj("results", latest));
        if (!o.has("displayDate")) o.add("displayDate", log.get("created"));
        return o;
    }

    /** userId given: that user's logs; none: the caller's feed (own and followed users' logs). */
    private JsonObject feed(Req r) {
        String who = r.q("userId");
        Set<Long> authors = new HashSet<>();
        if (who != null && who.trim().matches("\\d+")) {
            long u = Long.parseLong(who.trim());
            a.needUser(u);
            if (!a.blocked(r.uid, u)) authors.add(u);
        } else {
            authors.add(r.uid);
            for (long f : a.following(r.uid)) if (!a.blocked(r.uid, f)) authors.add(f);
        }
        boolean geo = r.qb("includeGeoJson");
        List<JsonObject> items = logs.live(x -> authors.contains(lng(x, "userId", 0)) && !hidden.contains(r.uid + ":log:" + Store.id(x))
                && (lng(x, "userId", 0) == r.uid || lng(x, "visibilityId", 3) != 1));
        return Store.cursorPage(Store.newestFirst(items), r.q("beforeCursor"), r.q("afterCursor"), 10, x -> renderLog(x, r.uid, geo));
    }

    private JsonObject hide(Req r, Store st, String kind, String param, boolean on) {
        long id = r.pl(param);
        st.need(id);
        if (on) hidden.add(r.uid + ":" + kind + ":" + id); else hidden.remove(r.uid + ":" + kind + ":" + id);
        return status(on ? "hidden" : "shown");
    }

    private JsonObject createComment(Req r) {
        JsonObject b = r.obj();
        long logId = lng(b, "activityLogId", 0);
        JsonObject log = logs.need(logId);
        String text = str(b, "comment");
        if (text == null || text.trim().isEmpty()) throw new Http(400, "The comment is empty");
        long owner = lng(log, "userId", 0);
        if (a.blocked(r.uid, owner)) throw new Http(403, "This post is not available");
        JsonObject c = comments.create(obj("activityLogId", logId, "comment", text, "objectTypeId", lng(log, "objectTypeId", 0)), r.uid);
        a.notify(owner, r.uid, 9, str(r.user, "fullName") + " commented on your post", text, logId);
        return renderComment(c, r.uid);
    }

    private JsonObject deleteComment(Req r) {
        long id = r.pl("commentId");
        JsonObject c = comments.need(id);
        JsonObject log = logs.get(lng(c, "activityLogId", 0));
        long owner = comments.owner.getOrDefault(id, 0L);
        if (owner != r.uid && (log == null || lng(log, "userId", 0) != r.uid)) throw new Http(403, "This comment belongs to another user");
        comments.delete(id, owner);
        return status("deleted");
    }

    private JsonObject renderComment(JsonObject c, long viewer) {
        JsonObject o = withUser(c, viewer);
        long id = Store.id(c);
        o.addProperty("likeCount", commentLikes.live(x -> lng(x, "commentId", 0) == id).size());
        o.addProperty("isHide", hidden.contains(viewer + ":comment:" + id));
        return o;
    }

    private JsonObject withUser(JsonObject x, long viewer) {
        JsonObject o = x.deepCopy();
        JsonObject u = a.users.get(lng(x, "userId", 0));
        o.add("user", u == null ? null : a.userView(u, viewer));
        return o;
    }

    private JsonObject like(Req r, Store target, Store st, String key, long targetId) {
        JsonObject t = target.need(targetId);
        long owner = lng(t, "userId", 0);
        if (a.blocked(r.uid, owner)) throw new Http(403, "This post is not available");
        for (JsonObject l : st.live(x -> lng(x, key, 0) == targetId && lng(x, "userId", 0) == r.uid)) return withUser(l, r.uid);
        JsonObject l = st.create(obj(key, targetId, "objectTypeId", lng(t, "objectTypeId", 0)), r.uid);
        long logId = key.equals("activityLogId") ? targetId : lng(t, "activityLogId", 0);
        String liked = str(r.user, "fullName") + " liked your " + (key.equals("activityLogId") ? "post" : "comment");
        a.notify(owner, r.uid, 10, liked, liked, logId);
        return withUser(l, r.uid);
    }

    private JsonObject unlike(Req r, Store st, String key, long targetId) {
        List<JsonObject> l = st.live(x -> lng(x, key, 0) == targetId && lng(x, "userId", 0) == r.uid);
        if (l.isEmpty()) throw new Http(404, "No like to remove");
        st.delete(Store.id(l.get(0)), r.uid);
        return status("deleted");
    }

    private JsonObject report(Req r, Store target, String param) {
        long id = r.pl(param);
        target.need(id);
        JsonElement reasons = r.json();
        return reports.create(obj(param, id, "reasons", reasons.isJsonArray() ? reasons : new JsonArray()), r.uid);
    }

    // ------------------------------------------------------------------ offline caches

    private JsonObject createCache(Req r) {
        JsonObject b = clean(r.obj());
        checkCacheRequest(b);
        // a boolean the request leaves out is false on the server's record (a later update sending false changes nothing)
        if (!b.has("useVectorTiles")) b.addProperty("useVectorTiles", false);
        JsonObject c = caches.create(b, r.uid);
        startBuild(c);
        return c;
    }

    private JsonObject updateCache(Req r) {
        long id = r.pl("cacheId");
        JsonObject before = caches.mine(id, r.uid).deepCopy();
        JsonObject b = clean(r.obj());
        JsonObject c = caches.update(id, b, r.uid);
        boolean areaChanged = false;
        for (String k : new String[]{"boundingBox", "layerIds", "minZoomLevel", "maxZoomLevel", "useVectorTiles"})
            areaChanged |= b.has(k) && !b.get(k).equals(before.get(k));
        if (areaChanged) { checkCacheRequest(c); startBuild(c); }
        return advance(c);
    }

    private static void checkCacheRequest(JsonObject b) {
        if (!b.has("boundingBox") || !b.get("boundingBox").isJsonObject()) throw new Http(400, "boundingBox is required");
        if (!b.has("layerIds") || !b.get("layerIds").isJsonArray() || b.getAsJsonArray("layerIds").size() == 0) throw new Http(400, "layerIds are required");
        if (lng(b, "maxZoomLevel", 0) < lng(b, "minZoomLevel", 0)) throw new Http(400, "maxZoomLevel is below minZoomLevel");
    }

    private void startBuild(JsonObject c) {
        c.addProperty("cacheStatus", 1);
        c.remove("filename");
        c.addProperty("errorMessage", "");
        c.addProperty("downloadSeconds", 0);
        c.addProperty("tilesRequested", tiles(c).size());
        cacheStarted.put(Store.id(c), System.currentTimeMillis());
    }

    /** Requested, queued, in progress, then complete with a zip of the area's tiles (t-layer-z-x-y.png|pbf). */
    JsonObject advance(JsonObject c) {
        long id = Store.id(c);
        Long started = cacheStarted.get(id);
        if (started == null || lng(c, "cacheStatus", 0) >= 4) return c;
        long age = System.currentTimeMillis() - started, build = BackendServer.cacheBuildMillis();
        int st = age >= build ? 4 : age >= build * 2 / 3 ? 3 : age >= build / 3 ? 2 : 1;
        if (st == lng(c, "cacheStatus", 0)) return c;
        c.addProperty("cacheStatus", st);
        if (st == 4) {
            boolean vector = bool(c, "useVectorTiles");
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bo)) {
                for (long[] t : tiles(c)) {
                    zip.putNextEntry(new ZipEntry("t-" + t[0] + "-" + t[1] + "-" + t[2] + "-" + t[3] + (vector ? ".pbf" : ".png")));
                    if (!vector) zip.write(Data.tilePng(t[0], (int) t[1], t[2], t[3], 256));
                    zip.closeEntry();
                }
            } catch (IOException e) {
                c.addProperty("cacheStatus", 5);
                c.addProperty("errorMessage", e.toString());
                return c;
            }
            c.addProperty("filename", s.putFile("caches/" + caches.owner.get(id) + "/cache-" + id + "-" + started + ".zip", bo.toByteArray()));
            c.addProperty("downloadSeconds", Math.max(1, age / 1000));
        }
        caches.touch(id);
        return c;
    }

    /** Tiles {layer, z, x, y} covering the box for each layer, zooms min..max, at most 400. */
    private static List<long[]> tiles(JsonObject c) {
        JsonObject bb = c.getAsJsonObject("boundingBox");
        JsonObject ul = bb.getAsJsonObject("upperLeft"), lr = bb.getAsJsonObject("lowerRight");
        double north = dbl(ul, "latitude", 0), west = dbl(ul, "longitude", 0), south = dbl(lr, "latitude", 0), east = dbl(lr, "longitude", 0);
        List<long[]> out = new ArrayList<>();
        for (JsonElement layer : c.getAsJsonArray("layerIds"))
            for (int z = (int) lng(c, "minZoomLevel", 10); z <= lng(c, "maxZoomLevel", 10) && out.size() < 400; z++) {
                long x0 = Sky.tileX(Math.min(west, east), z), x1 = Sky.tileX(Math.max(west, east), z);
                long y0 = Sky.tileY(Math.max(north, south), z), y1 = Sky.tileY(Math.min(north, south), z);
                for (long x = x0; x <= x1 && out.size() < 400; x++)
                    for (long y = y0; y <= y1 && out.size() < 400; y++) out.add(new long[]{layer.getAsLong(), z, x, y});
            }
        return out;
    }

    // ------------------------------------------------------------------ changes feed

    /** Everything of the caller changed since asOfDate (tombstones included), 0-based pages over all kinds. */
    private JsonObject changes(Req r) {
        long since = BackendServer.parseDate(r.q("asOfDate"), 0);
        long now = System.currentTimeMillis();
        String[] names = {"markers", "photos", "measurements", "mapBoundaries", "activityLogs", "userSettings", "userSubscriptions", "gearDropMarker"};
        Store[] stores = {markers, photos, measurements, boundaries, logs, a.settings, a.subscriptions, gearMarkers};
        List<Object[]> all = new ArrayList<>();
        for (int i = 0; i < stores.length; i++)
            for (JsonObject o : stores[i].changedSince(r.uid, since))
                all.add(new Object[]{names[i], i == 4 && !bool(o, "deleted") ? renderLog(o, r.uid, true) : o});
        if (since < s.data.loadedAt) {
            String folder = r.q("markerTypeFolder");
            for (JsonElement g : s.data.markerGroups(folder)) all.add(new Object[]{"markerGroups", g});
            for (JsonElement t : s.data.markerTypes(folder, 0)) all.add(new Object[]{"markerTypes", t});
        }
        Integer page = r.has("page") ? r.qi("page", 0) : null, size = r.has("pageSize") ? r.qi("pageSize", 0) : null;
        JsonObject out = obj("fromDate", BackendServer.iso(since), "toDate", BackendServer.iso(now));
        for (String n : new String[]{"markers", "photos", "measurements", "mapBoundaries", "activityLogs", "userSettings", "userSubscriptions",
                "gearDropMarker", "markerGroups", "markerTypes"}) out.add(n, new JsonArray());
        for (Object[] x : Store.page(all, page, size)) out.getAsJsonArray((String) x[0]).add((JsonElement) x[1]);
        JsonElement drop = dropModel(currentWeek(), r.uid);
        if (drop.isJsonObject()) out.add("gearDrop", drop);
        return out;
    }

    // ------------------------------------------------------------------ gear drop

    static long currentWeek() { return (System.currentTimeMillis() - FIRST_MONDAY) / WEEK; }

    /** The week's drop, made from the gear-drop templates in the data files; null when there are none. */
    private JsonObject template(long week) {
        JsonArray t = s.data.list("gearDrops");
        if (t.size() == 0 || week < 0) return null;
        return t.get((int) (week % t.size())).getAsJsonObject();
    }

    private JsonObject dropModel(long week, long uid) {
        JsonObject t = template(week);
        if (t == null || week > currentWeek()) throw new Http(404, "There is no gear drop right now");
        boolean past = week < currentWeek();
        long start = FIRST_MONDAY + week * WEEK, end = start + WEEK - 1000;
        JsonObject o = t.deepCopy();
        o.remove("dropLatitude");
        o.remove("dropLongitude");
        o.remove("hints");
        o.addProperty("id", week);
        o.addProperty("gearDropId", week);
        o.addProperty("startDate", BackendServer.iso(start));
        o.addProperty("endDate", BackendServer.iso(end));
        o.addProperty("closeDate", BackendServer.iso(end));
        o.addProperty("created", BackendServer.iso(start));
        List<JsonObject> mine = myDropMarkers(week, uid);
        Set<Long> people = new HashSet<>();
        for (JsonObject m : gearMarkers.live(m -> lng(m, "gearDropId", -1) == week)) people.add(lng(m, "userId", 0));
        o.addProperty("participantCount", people.size());
        o.addProperty("totalMarkers", mine.size());
        o.addProperty("maxMarkers", maxMarkers(week, uid));
        o.add("usersMarkersForDrop", arr(mine));
        JsonArray cms = new JsonArray(), hints = new JsonArray();
        for (JsonObject cm : items(t, "contestMarkers", week)) {
            boolean locked = locked(cm, uid, week);
            cm.addProperty("locked", locked);
            for (JsonObject m : mine) if (lng(m, "gearDropContestMarkerId", -1) == Store.id(cm)) cm.add("gearDropMarker", m);
            cms.add(cm);
        }
        for (JsonObject h : items(t, "hints", week)) {
            if (locked(h, uid, week) && !past) h.remove("hintUrl");
            hints.add(h);
        }
        o.add("contestMarkers", cms);
        o.add("gearDropHints", hints);
        if (past) {
            o.addProperty("latitude", dbl(t, "dropLatitude", 0));
            o.addProperty("longitude", dbl(t, "dropLongitude", 0));
            JsonArray winners = new JsonArray();
            for (JsonObject m : best(week).subList(0, Math.min(3, best(week).size()))) winners.add(m);
            o.add("winners", winners);
        } else o.add("winners", new JsonArray());
        return o;
    }

    private static List<JsonObject> items(JsonObject t, String key, long week) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray l = t.has(key) ? t.getAsJsonArray(key) : new JsonArray();
        for (int i = 0; i < l.size(); i++) {
            JsonObject x = l.get(i).getAsJsonObject().deepCopy();
            x.addProperty("id", week * 100 + i + 1);
            x.addProperty("gearDropId", week);
            x.addProperty("order", i + 1);
            out.add(x);
        }
        return out;
    }

    private boolean locked(JsonObject item, long uid, long week) {
        return lng(item, "gearDropLockTypeId", 0) != 0 && !unlocks.contains(uid + ":" + week + ":" + Store.id(item));
    }

    private List<JsonObject> myDropMarkers(long week, long uid) {
        return gearMarkers.live(m -> lng(m, "gearDropId", -1) == week && lng(m, "userId", 0) == uid);
    }

    private int maxMarkers(long week, long uid) {
        JsonObject t = template(week);
        int n = (int) lng(t, "maxMarkers", 3);
        for (JsonObject cm : items(t, "contestMarkers", week)) if (lng(cm, "gearDropLockTypeId", 0) != 0 && !locked(cm, uid, week)) n++;
        return n + (int) lng(streak(uid), "earnedMarkerCount", 0);
    }

    private double distanceMiles(long week, double lat, double lon) {
        JsonObject t = template(week);
        return Sky.miles(lat, lon, dbl(t, "dropLatitude", 0), dbl(t, "dropLongitude", 0));
    }

    private JsonObject placeDropMarker(Req r, boolean create) {
        JsonObject b = clean(r.obj());
        long week = currentWeek();
        if (template(week) == null) throw new Http(404, "There is no gear drop right now");
        if (lng(b, "gearDropId", week) != week) throw new Http(400, "This gear drop is closed");
        double lat = dbl(b, "latitude", Double.NaN), lon = dbl(b, "longitude", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lon)) throw new Http(400, "latitude and longitude are required");
        double bestBefore = Double.MAX_VALUE;
        for (JsonObject m : myDropMarkers(week, r.uid)) bestBefore = Math.min(bestBefore, dbl(m, "distance", Double.MAX_VALUE));
        double d = distanceMiles(week, lat, lon);
        b.addProperty("gearDropId", week);
        b.addProperty("distance", d);
        b.remove("gearDrop");
        b.remove("user");
        JsonObject m;
        if (create) {
            if (myDropMarkers(week, r.uid).size() >= maxMarkers(week, r.uid)) throw new Http(400, "You have no gear drop markers left for this drop");
            long cm = lng(b, "gearDropContestMarkerId", 0);
            if (cm != 0) for (JsonObject item : items(template(week), "contestMarkers", week))
                if (Store.id(item) == cm && locked(item, r.uid, week)) throw new Http(403, "This contest marker is locked");
            b.addProperty("userName", str(r.user, "fullName"));
            b.addProperty("userEmail", str(r.user, "email"));
            m = gearMarkers.create(b, r.uid);
        } else m = gearMarkers.update(bodyId(b), b, r.uid);
        JsonObject out = m.deepCopy();
        out.addProperty("closerFlag", d < bestBefore);
        out.addProperty("rankPercent", rankPercent(week, r.uid));
        out.add("gearDropStreak", streak(r.uid));
        return out;
    }

    /** Each user's closest marker in a drop, closest first. */
    private List<JsonObject> best(long week) {
        Map<Long, JsonObject> byUser = new LinkedHashMap<>();
        for (JsonObject m : gearMarkers.live(m -> lng(m, "gearDropId", -1) == week)) {
            JsonObject cur = byUser.get(lng(m, "userId", 0));
            if (cur == null || dbl(m, "distance", 1e9) < dbl(cur, "distance", 1e9)) byUser.put(lng(m, "userId", 0), m);
        }
        List<JsonObject> l = new ArrayList<>(byUser.values());
        l.sort(Comparator.comparingDouble(m -> dbl(m, "distance", 1e9)));
        return l;
    }

    private JsonArray ranking(long week, int winners) {
        List<JsonObject> b = best(week);
        JsonArray out = new JsonArray();
        for (int i = 0; i < b.size() && (winners <= 0 || i < winners); i++) {
            JsonObject m = b.get(i);
            out.add(obj("userId", lng(m, "userId", 0), "gearDropId", week, "deleted", false, "name", str(m, "name"),
                    "distance", dbl(m, "distance", 0), "userName", str(m, "userName"), "rankPosition", i + 1));
        }
        return out;
    }

    private double rankPercent(long week, long uid) {
        List<JsonObject> b = best(week);
        for (int i = 0; i < b.size(); i++)
            // The share of guessers ahead of this one, as the app reads it (under 50 is the top half), 1 at best; 0 means no guess.
            if (lng(b.get(i), "userId", 0) == uid) return Math.max(1, Math.round(100.0 * i / b.size()));
        return 0;
    }

    /** Consecutive weeks, up to the current one, in which the user placed a marker; one bonus marker per extra week. */
    private JsonObject streak(long uid) {
        long week = currentWeek(), w = week;
        if (myDropMarkers(w, uid).isEmpty()) w--;
        long last = w;
        while (w >= 0 && !myDropMarkers(w, uid).isEmpty()) w--;
        long first = w + 1, len = Math.max(0, last - first + 1);
        return obj("userId", uid, "firstGearDropId", len == 0 ? 0 : first, "lastGearDropId", len == 0 ? 0 : last,
                "earnedMarkerCount", Math.max(0, len - 1), "usedMarkerCount", myDropMarkers(week, uid).size(),
                "created", len == 0 ? null : BackendServer.iso(FIRST_MONDAY + first * WEEK), "updated", BackendServer.now());
    }

    private JsonObject unlock(long uid, long week, long itemId, String key) {
        JsonObject t = template(week);
        if (t == null || week != currentWeek()) throw new Http(404, "Gear drop " + week + " is not open");
        for (JsonObject item : items(t, key, week))
            if (Store.id(item) == itemId) { unlocks.add(uid + ":" + week + ":" + itemId); return status("unlocked"); }
        throw new Http(404, "Item " + itemId + " not found in gear drop " + week);
    }

    /** A referral unlocks, for the given user, the current drop's items of that lock type. */
    private JsonObject referral(Req r, long beneficiary) {
        long week = currentWeek(), lockType = r.ql("lockType", 0);
        JsonObject t = template(week);
        int n = 0;
        if (t != null) for (String key : new String[]{"contestMarkers", "hints"})
            for (JsonObject item : items(t, key, week))
                if (lng(item, "gearDropLockTypeId", 0) == lockType && unlocks.add(beneficiary + ":" + week + ":" + Store.id(item))) n++;
        return obj("status", "ok", "unlocked", n);
    }
}
