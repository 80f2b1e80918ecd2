// Stand-in for the app's REST backend (not available here): one generic in-memory store per kind
// of object (markers, photos, measurements, logs, caches, ...), keeping what was posted as JSON,
// with server ids, owners, created/updated stamps, delete tombstones for the changes feed, and the
// page/cursor helpers the app's paged calls use.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import static stubs.backend.BackendServer.Http;
import static stubs.backend.BackendServer.obj;

final class Store {
    final String kind;
    private long seq;
    final Map<Long, JsonObject> rows = new LinkedHashMap<>();
    final Map<Long, Long> owner = new HashMap<>();
    /** Last change time in ms, also for tombstones. */
    final Map<Long, Long> stamp = new HashMap<>();

    Store(String kind) { this.kind = kind; }

    long nextId() { return ++seq; }

    /** Keeps a copy of the posted object with a new id, the owner and server stamps. */
    JsonObject create(JsonObject body, long uid) {
        JsonObject o = body == null ? new JsonObject() : body.deepCopy();
        long id = nextId();
        long now = System.currentTimeMillis();
        o.addProperty("id", id);
        if (uid != 0) o.addProperty("userId", uid);
        o.addProperty("deleted", false);
        o.addProperty("created", BackendServer.iso(now));
        o.addProperty("updated", BackendServer.iso(now));
        rows.put(id, o);
        owner.put(id, uid);
        stamp.put(id, now);
        return o;
    }

    /** Live object or null (unknown or deleted). */
    JsonObject get(long id) {
        JsonObject o = rows.get(id);
        return o == null || BackendServer.bool(o, "deleted") ? null : o;
    }

    JsonObject need(long id) {
        JsonObject o = get(id);
        if (o == null) throw new Http(404, kind + " " + id + " not found");
        return o;
    }

    /** Live object owned by uid: 404 when unknown, 403 when another user's. */
    JsonObject mine(long id, long uid) {
        JsonObject o = need(id);
        if (owner.getOrDefault(id, 0L) != uid) throw new Http(403, "This " + kind + " belongs to another user");
        return o;
    }

    /** Merges the posted fields into the stored object (the id, owner and created stay). */
    JsonObject update(long id, JsonObject body, long uid) {
        JsonObject o = mine(id, uid);
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String k = e.getKey();
            if (k.equals("id") || k.equals("userId") || k.equals("created") || e.getValue().isJsonNull()) continue;
            o.add(k, e.getValue().deepCopy());
        }
        touch(id);
        return o;
    }

    void touch(long id) {
        long now = System.currentTimeMillis();
        JsonObject o = rows.get(id);
        if (o != null) o.addProperty("updated", BackendServer.iso(now));
        stamp.put(id, Math.max(now, stamp.getOrDefault(id, 0L) + 1));
    }

    /** Marks deleted (kept as a tombstone for the changes feed). */
    void delete(long id, long uid) {
        JsonObject o = mine(id, uid);
        o.addProperty("deleted", true);
        touch(id);
    }

    List<JsonObject> live(Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows.values()) if (!BackendServer.bool(o, "deleted") && p.test(o)) out.add(o);
        return out;
    }

    List<JsonObject> ownedBy(long uid) {
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<Long, JsonObject> e : rows.entrySet())
            if (owner.getOrDefault(e.getKey(), 0L) == uid && !BackendServer.bool(e.getValue(), "deleted")) out.add(e.getValue());
        return out;
    }

    /** Objects of uid changed after since (ms), tombstones included, oldest change first. */
    List<JsonObject> changedSince(long uid, long since) {
        List<Long> ids = new ArrayList<>();
        for (Map.Entry<Long, Long> e : stamp.entrySet())
            if (e.getValue() > since && owner.getOrDefault(e.getKey(), 0L) == uid) ids.add(e.getKey());
        ids.sort(Comparator.comparing((Long i) -> stamp.get(i)).thenComparing(i -> i));
        List<JsonObject> out = new ArrayList<>();
        for (Long i : ids) out.add(rows.get(i));
        return out;
    }

    /** Moves every object of one owner to another (account merge). */
    void reassign(long from, long to) {
        for (Map.Entry<Long, Long> e : owner.entrySet()) {
            if (e.getValue() != from) continue;
            e.setValue(to);
            JsonObject o = rows.get(e.getKey());
            if (o.has("userId")) o.addProperty("userId", to);
            touch(e.getKey());
        }
    }

    static long id(JsonObject o) { return BackendServer.lng(o, "id", 0); }

    // ------------------------------------------------------------------ paging

    /** 0-based page of a list (page * pageSize ...); a missing pageSize means everything. */
    static <T> List<T> page(List<T> all, Integer page, Integer pageSize) {
        if (pageSize == null || pageSize <= 0) return all;
        int from = Math.max(0, (page == null ? 0 : page) * pageSize);
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    /**
     * Newest-first cursor paging used by activity logs, comments, likes and notifications. The
     * cursors are item ids: beforeCursor is the newest id returned (ask "beforeCursor" for newer
     * items), afterCursor the oldest (ask "afterCursor" for the next, older page).
     */
    static JsonObject cursorPage(List<JsonObject> newestFirst, String before, String after, int size,
                                 Function<JsonObject, JsonElement> render) {
        List<JsonObject> chosen = new ArrayList<>();
        boolean more = false;
        if (before != null && !before.trim().isEmpty()) {
            long b = parse(before);
            for (JsonObject o : newestFirst) if (id(o) > b) chosen.add(o);
        } else {
            long a = after != null && !after.trim().isEmpty() ? parse(after) : Long.MAX_VALUE;
            for (JsonObject o : newestFirst) {
                if (id(o) >= a) continue;
                if (chosen.size() == size) { more = true; break; }
                chosen.add(o);
            }
        }
        JsonArray results = new JsonArray();
        for (JsonObject o : chosen) results.add(render.apply(o));
        String newest = chosen.isEmpty() ? (before != null && !before.trim().isEmpty() ? before
                : newestFirst.isEmpty() ? "0" : String.valueOf(id(newestFirst.get(0)))) : String.valueOf(id(chosen.get(0)));
        String oldest = chosen.isEmpty() ? after : String.valueOf(id(chosen.get(chosen.size() - 1)));
        boolean hasBefore = !newestFirst.isEmpty() && id(newestFirst.get(0)) > parse(newest);
        return obj("beforeCursor", newest, "afterCursor", oldest, "hasBefore", hasBefore, "hasAfter", more, "results", results);
    }

    private static long parse(String cursor) {
        try { return Long.parseLong(cursor.trim()); } catch (NumberFormatException e) { throw new Http(400, "Bad cursor: " + cursor); }
    }

    static List<JsonObject> newestFirst(List<JsonObject> items) {
        List<JsonObject> l = new ArrayList<>(items);
        l.sort(Comparator.comparingLong(Store::id).reversed());
        return l;
    }
}
