// Stand-in for the app's REST backend (not available here): reference and outside data - lists
// (activities, marker types, species, plans, terms, settings) and places (states, cities, parcels,
// layers, layer features, vendors) read from the small JSON files under stubs/backend/, plus the
// computed answers (weather, celestial, wind, elevation, reverse geocode), generated map tiles, icons,
// sprites, style templates and shapefile zips.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubs.backend.BackendServer.Http;
import static stubs.backend.BackendServer.Req;
import static stubs.backend.BackendServer.Resp;
import static stubs.backend.BackendServer.arr;
import static stubs.backend.BackendServer.dbl;
import static stubs.backend.BackendServer.lng;
import static stubs.backend.BackendServer.obj;
import static stubs.backend.BackendServer.str;

final class Data {
    private final BackendServer s;
    private final Map<String, JsonElement> lists = new HashMap<>();
    final long loadedAt = System.currentTimeMillis();
    /** Style templates edited on the server, by layer id; the others are made from the layer. */
    final Map<String, JsonObject> styles = new java.util.concurrent.ConcurrentHashMap<>();

    Data(BackendServer s) {
        this.s = s;
        for (String f : new String[]{"reference", "geo", "layers", "vendors"}) {
            JsonObject o = load(f + ".json");
            for (Map.Entry<String, JsonElement> e : o.entrySet()) lists.put(e.getKey(), e.getValue());
        }
    }

    /** Reads stubs/backend/NAME from the classpath, else from -Dstubs.backend.data or stubs/src/main/resources/stubs/backend. */
    private JsonObject load(String name) {
        try {
            byte[] bytes;
            try (InputStream in = Data.class.getResourceAsStream("/stubs/backend/" + name)) {
                if (in != null) bytes = BackendServer.readAll(in);
                else {
                    Path dir = Paths.get(System.getProperty("stubs.backend.data", "stubs/src/main/resources/stubs/backend"));
                    bytes = Files.readAllBytes(dir.resolve(name));
                }
            }
            String text = new String(bytes, StandardCharsets.UTF_8).replace("{base}", s.getBaseUrl());
            return new JsonParser().parse(text).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in data file missing: " + name, e);
        }
    }

    JsonArray list(String name) {
        JsonElement e = lists.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private JsonObject map(String name) {
        JsonElement e = lists.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private JsonArray filter(String name, String key, Long value) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement e : list(name)) if (value == null || lng(e.getAsJsonObject(), key, -1) == value) out.add(e);
        return arr(out);
    }

    private static JsonObject find(JsonArray l, String key, String value, String what) {
        for (JsonElement e : l) if (value != null && value.equalsIgnoreCase(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        throw new Http(404, what + " " + value + " not found");
    }

    /** Marker groups with their types; icon URLs point at the requested icon folder. */
    JsonArray markerGroups(String folder) {
        JsonArray out = new JsonArray();
        for (JsonElement g : list("markerGroups")) {
            JsonObject o = g.getAsJsonObject().deepCopy();
            if (!o.has("created")) o.addProperty("created", BackendServer.iso(loadedAt));
            JsonArray types = new JsonArray();
            for (JsonElement t : o.has("markerType") ? o.getAsJsonArray("markerType") : new JsonArray()) types.add(type(t, o, folder));
            o.add("markerType", types);
            out.add(o);
        }
        return out;
    }

    JsonArray markerTypes(String folder, long activity) {
        JsonArray out = new JsonArray();
        for (JsonElement g : markerGroups(folder))
            for (JsonElement t : g.getAsJsonObject().getAsJsonArray("markerType"))
                if (activity == 0 || lng(t.getAsJsonObject(), "activityId", activity) == activity) out.add(t);
        return out;
    }

    /** The list's entries, each with the iconUrl of its picture in the given icon folder. */
    private JsonArray withIcons(JsonArray l, String folder) {
        JsonArray out = new JsonArray();
        for (JsonElement e : l) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("iconUrl", s.getBaseUrl() + "files/icons/" + folder + "/" + str(o, "id") + ".png");
            out.add(o);
        }
        return out;
    }

    private JsonObject type(JsonElement t, JsonObject group, String folder) {
        JsonObject o = t.getAsJsonObject().deepCopy();
        o.addProperty("markerGroupId", lng(group, "id", 0));
        if (!o.has("created")) o.addProperty("created", BackendServer.iso(loadedAt));
        o.addProperty("iconUrl", s.getBaseUrl() + "files/icons/" + (folder == null ? "small75" : folder) + "/" + str(o, "icon") + ".png");
        return o;
    }

    void routes() {
        // ---- reference lists
        s.on("GET api/v1.0/Activity/get", r -> list("activities"));
        s.on("GET api/v1.0/MarkerGroup/Get", true, r -> markerGroups(r.q("folder")));
        s.on("GET MarkerType/get", true, r -> markerTypes(r.q("folder"), r.ql("activity", 0)));
        s.on("GET api/v1.0/Species/get", r -> withIcons(list("species"), "species"));
        s.on("GET api/v1.0/Weapon/get", r -> withIcons(list("weapons"), "weapons"));
        s.on("GET api/v1.0/HuntType/get", r -> list("huntTypes"));
        s.on("GET api/v1.0/ActivityLogHuntType/Get", r -> list("logHuntTypes"));
        s.on("GET api/v1.0/ActivityLogSpecies/Get", r -> filter("logSpecies", "huntTypeId", r.has("huntTypeId") ? r.ql("huntTypeId", 0) : null));
        s.on("GET api/v1.0/ActivityLogWeapon/Get", r -> filter("logWeapons", "huntTypeId", r.has("huntTypeId") ? r.ql("huntTypeId", 0) : null));
        s.on("GET api/v1.0/SubscriptionPlan/get", true, r -> list("subscriptionPlans"));
        s.on("GET api/v1.0/SubscriptionPlanFeature/get", true, r -> list("subscriptionPlanFeatures"));
        s.on("GET api/v1.0/terms/get", true, r -> {
            JsonArray t = list("terms");
            if (t.size() == 0) throw new Http(404, "No terms of use");
            return t.get(t.size() - 1);
        });
        s.on("GET api/v1.0/Settings/Get/{key}", true, r -> {
            List<JsonElement> out = new ArrayList<>();
            for (JsonElement e : list("serverSettings")) if (r.p("key").equalsIgnoreCase(str(e.getAsJsonObject(), "key"))) out.add(e);
            return arr(out);
        });
        s.on("GET api/v1.0/FeatureInfoFields/get", r -> list("featureInfoFields"));
        s.on("GET api/v1.0/DeepLink/Get/{key}", r -> find(list("deepLinks"), "key", r.p("key"), "Deep link"));
        // ---- places
        s.on("GET api/v1.0/state/get", true, r -> list("states"));
        s.on("GET api/v1.0/state/Get/{latitude}/{longitude}", r -> {
            JsonObject st = stateAt(num(r.p("latitude")), num(r.p("longitude")));
            if (st == null) throw new Http(404, "No state at this location");
            return st;
        });
        s.on("GET api/v1.0/ReverseGeocode/Get", r -> geocode(r.qd("latitude", 0), r.qd("longitude", 0)));
        s.on("GET api/v1.0/ReverseGeocode/Get/{zipCode}", r -> {
            JsonObject c = find(list("cities"), "zip", r.p("zipCode").trim(), "Zip code");
            return geocodeOf(c, dbl(c, "latitude", 0), dbl(c, "longitude", 0));
        });
        s.on("GET api/v1.0/Elevation/Get", r -> new com.google.gson.JsonPrimitive(Sky.elevationMetres(r.qd("latitude", 0), r.qd("longitude", 0))));
        s.on("GET api/v1.0/Parcel/Search", this::parcels);
        s.on("GET api/v1.0/Parcel/Get/{gid}", r -> {
            JsonObject p = find(list("parcels"), "gid", r.p("gid"), "Parcel");
            return obj("type", "Feature", "id", lng(p, "gid", 0), "properties", parcel(p, 0, 0), "geometry", multiPolygon(p.getAsJsonArray("polygon")));
        });
        // ---- weather (computed)
        s.on("GET api/v1.0/Weather/Get", r -> Sky.weather(lat(r), lon(r), when(r), r.qi("days", 0), r.qi("hours", 0), s.getBaseUrl()));
        s.on("GET api/v1.0/Weather/GetSidebar", r -> Sky.weather(lat(r), lon(r), System.currentTimeMillis(), 3, 0, s.getBaseUrl()));
        s.on("GET api/v1.0/Weather/GetAll", r -> Sky.fullInfo(lat(r), lon(r), when(r), s.getBaseUrl()));
        // The app sends the day as its wall-clock date ("...T00:00:00.000-00:00"): that date at the place.
        s.on("GET api/v1.0/Celestial/Get", r -> Sky.celestial(when(r) - (r.has("date") ? Sky.zone(lon(r)).getTotalSeconds() * 1000L : 0),
                Math.min(62, r.qi("days", 1)), lat(r), lon(r)));
        s.on("GET api/v1.0/Wind/GetDaily", r -> {
            JsonArray out = new JsonArray();
            long d0 = Sky.localMidnight(System.currentTimeMillis(), lon(r));
            for (int i = 0; i < Math.min(16, r.qi("days", 7)); i++) out.add(Sky.windCast(lat(r), lon(r), d0 + i * Sky.DAY + 12 * Sky.HOUR));
            return out;
        });
        s.on("GET api/v1.0/Wind/GetHourly", r -> {
            JsonArray out = new JsonArray();
            long now = System.currentTimeMillis(), h0 = now - now % Sky.HOUR;
            for (int i = 0; i < Math.min(240, r.qi("hours", 24)); i++) out.add(Sky.windCast(lat(r), lon(r), h0 + i * Sky.HOUR));
            return out;
        });
        // ---- layers, tiles, styles
        s.on("GET api/v3.0/layer/Get", r -> node(r.qi("parentNodeId", 1), Math.max(1, r.qi("levels", 1)), r.uid));
        s.on("GET api/v3.0/Layer/Get/{id}", r -> layer(r.p("id"), r.uid));
        s.on("POST api/v1.0/layer/filter", r -> {
            JsonObject f = r.obj();
            long act = lng(f, "activityId", 0), state = lng(f, "stateId", 0);
            List<JsonElement> out = new ArrayList<>();
            for (JsonElement e : list("layers")) {
                JsonObject l = e.getAsJsonObject();
                long flag = lng(l, "activityIdFlag", 0), ls = lng(l, "stateId", 0);
                if ((act == 0 || flag == 0 || (flag & act) != 0) && (state == 0 || ls == 0 || ls == state)) out.add(layer(str(l, "id"), r.uid));
            }
            return arr(out);
        });
        s.on("POST api/v1.0/featureinfo/get", this::features);
        s.on("GET api/v3.0/layer/StyleTemplate/{layerId}", r -> styles.containsKey(r.p("layerId")) ? styles.get(r.p("layerId")) : style(layer(r.p("layerId"), r.uid)));
        s.on("GET api/v3.0/layer/sprites/sprite.json", true, r -> {
            JsonObject out = new JsonObject();
            for (String n : new String[]{"sprite", "sprite@2x"})
                out.add(n, obj("x", 0, "y", 0, "width", n.endsWith("2x") ? 64 : 32, "height", n.endsWith("2x") ? 64 : 32, "pixelRatio", n.endsWith("2x") ? 2 : 1));
            return out;
        });
        s.on("GET api/v3.0/layer/sprites/{imageName}.png", true, r -> new Resp(200, tilePng(r.p("imageName").hashCode(), 0, 0, 0, 32), "image/png"));
        s.on("GET api/v1.0/Layer/Render/{id}", true, r -> render(r));
        s.on("GET api/v3.0/Layer/Render/{id}", true, r -> render(r));
        s.on("GET tiles/{layer}/tile/{z}/{y}/{x}.jpg", true, r ->
                new Resp(200, tilePng(r.pl("layer"), (int) r.pl("z"), r.pl("x"), r.pl("y"), 256), "image/png"));
        s.on("GET api/v1.0/ShapeFile/get/{layerId}", this::shapefile);
        // ---- vendors
        s.on("GET api/v1.0/Vendor/GetNode/{nodeId}", r -> {
            List<Long> nodes = new ArrayList<>();
            nodes.add(r.pl("nodeId"));
            if (r.qb("includeChildren")) for (int i = 0; i < nodes.size(); i++)
                for (JsonElement n : list("layerNodes")) if (lng(n.getAsJsonObject(), "parentLayerNodeId", -1) == nodes.get(i)) nodes.add(lng(n.getAsJsonObject(), "id", 0));
            List<JsonElement> out = new ArrayList<>();
            for (JsonElement v : list("vendors")) if (nodes.contains(lng(v.getAsJsonObject(), "layerNodeId", -1))) out.add(vendor(v.getAsJsonObject()));
            return arr(out);
        });
        s.on("GET api/v1.0/VendorObject/Get/{vendorId}", r -> {
            JsonObject v = find(list("vendors"), "id", r.p("vendorId"), "Vendor");
            JsonObject objs = v.has("objects") ? v.getAsJsonObject("objects") : new JsonObject();
            List<Object[]> all = new ArrayList<>();
            for (String k : new String[]{"markers", "photos", "measurements"})
                for (JsonElement o : objs.has(k) ? objs.getAsJsonArray(k) : new JsonArray()) all.add(new Object[]{k, o});
            JsonObject out = obj("markers", new JsonArray(), "photos", new JsonArray(), "measurements", new JsonArray());
            for (Object[] x : Store.page(all, r.qi("page", 0), r.qi("pageSize", 200))) out.getAsJsonArray((String) x[0]).add((JsonElement) x[1]);
            return out;
        });
    }

    private static double num(String s) {
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { throw new Http(400, "Bad coordinate " + s); }
    }

    private static double lat(Req r) {
        double v = r.qd("latitude", Double.NaN);
        if (Double.isNaN(v) || Math.abs(v) > 90) throw new Http(400, "A valid latitude is required");
        return v;
    }

    private static double lon(Req r) {
        double v = r.qd("longitude", Double.NaN);
        if (Double.isNaN(v) || Math.abs(v) > 180) throw new Http(400, "A valid longitude is required");
        return v;
    }

    private static long when(Req r) { return BackendServer.parseDate(r.q("date"), System.currentTimeMillis()); }

    // ------------------------------------------------------------------ places

    /** The state whose box holds the point most deeply (edge distance over the box's smaller side); bbox = [south, west, north, east]. */
    JsonObject stateAt(double lat, double lon) {
        JsonObject best = null;
        double depth = -1;
        for (JsonElement e : list("states")) {
            JsonArray b = e.getAsJsonObject().getAsJsonArray("bbox");
            if (b == null) continue;
            double s0 = b.get(0).getAsDouble(), w = b.get(1).getAsDouble(), n = b.get(2).getAsDouble(), ea = b.get(3).getAsDouble();
            if (lat < s0 || lat > n || lon < w || lon > ea) continue;
            double d = Math.min(Math.min(lat - s0, n - lat), Math.min(lon - w, ea - lon)) / Math.min(n - s0, ea - w);
            if (d > depth) { best = e.getAsJsonObject(); depth = d; }
        }
        return best;
    }

    private JsonObject geocode(double lat, double lon) {
        JsonObject best = null;
        double d = Double.MAX_VALUE;
        for (JsonElement e : list("cities")) {
            JsonObject c = e.getAsJsonObject();
            double dd = Sky.miles(lat, lon, dbl(c, "latitude", 0), dbl(c, "longitude", 0));
            if (dd < d) { d = dd; best = c; }
        }
        JsonObject st = stateAt(lat, lon);
        if (best == null || d > 150 || st == null) {
            return obj("latitude", lat, "longitude", lon, "city", "", "state", st == null ? "" : str(st, "name"),
                    "zipCode", "", "country", st == null ? "" : "US", "status", st == null ? "ZERO_RESULTS" : "OK");
        }
        return geocodeOf(best, lat, lon);
    }

    /** The state by its name, as the app matches it against the state list (AddYourLocationFragment.getStateIdByName). */
    private JsonObject geocodeOf(JsonObject c, double lat, double lon) {
        return obj("latitude", lat, "longitude", lon, "city", str(c, "city"), "state", str(find(list("states"), "abbreviation", str(c, "state"), "State"), "name"), "zipCode", str(c, "zip"),
                "country", "US", "status", "OK");
    }

    /** Owner-name search; under 2 characters gives 206 with a JSON-string message, as the app expects. */
    private Resp parcels(Req r) {
        String name = r.q("ownerName") == null ? "" : r.q("ownerName").trim();
        if (name.length() < 2) return Resp.json(206, new com.google.gson.JsonPrimitive("Please enter at least 2 characters of the owner's name."));
        double lat = r.qd("latitude", 0), lon = r.qd("longitude", 0);
        String state = r.q("ownerState");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : list("parcels")) {
            JsonObject p = e.getAsJsonObject();
            if (!String.valueOf(str(p, "ownerName")).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) continue;
            if (state != null && !state.trim().isEmpty() && !state.trim().equalsIgnoreCase(str(p, "ownerState"))) continue;
            hits.add(parcel(p, lat, lon));
        }
        hits.sort(Comparator.comparingDouble(p -> dbl(p, "distance", 0)));
        int limit = r.qi("limit", 50);
        return Resp.json(200, arr(hits.subList(0, Math.min(hits.size(), Math.max(0, limit)))));
    }

    private static JsonObject parcel(JsonObject p, double lat, double lon) {
        JsonArray poly = p.getAsJsonArray("polygon");
        double cx = 0, cy = 0;
        for (JsonElement pt : poly) { cx += pt.getAsJsonArray().get(0).getAsDouble(); cy += pt.getAsJsonArray().get(1).getAsDouble(); }
        cx /= poly.size(); cy /= poly.size();
        JsonObject o = p.deepCopy();
        o.remove("polygon");
        o.add("center", obj("latitude", cy, "longitude", cx));
        o.addProperty("distance", Sky.miles(lat, lon, cy, cx));
        return o;
    }

    /** GeoJSON MultiPolygon (4-deep coordinates, as GeometryDeserializer reads) from a [[lon,lat],...] ring. */
    private static JsonObject multiPolygon(JsonArray ring) {
        JsonArray closed = ring.deepCopy();
        if (!closed.get(0).equals(closed.get(closed.size() - 1))) closed.add(closed.get(0).deepCopy());
        JsonArray poly = new JsonArray(), multi = new JsonArray();
        poly.add(closed);
        multi.add(poly);
        return obj("type", "MultiPolygon", "coordinates", multi);
    }

    private static boolean inside(JsonArray ring, double lon, double lat) {
        boolean in = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            double xi = ring.get(i).getAsJsonArray().get(0).getAsDouble(), yi = ring.get(i).getAsJsonArray().get(1).getAsDouble();
            double xj = ring.get(j).getAsJsonArray().get(0).getAsDouble(), yj = ring.get(j).getAsJsonArray().get(1).getAsDouble();
            if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    // ------------------------------------------------------------------ layers

    /** A layer as the user [uid] sees it: subscribed when one of their live plans (trial included) shares a bit with its plan flag. */
    JsonObject layer(String id, long uid) {
        JsonObject l = find(list("layers"), "id", id, "Layer").deepCopy();
        long plans = 0;
        for (JsonObject sub : s.accounts.subscriptions.ownedBy(uid)) if (!Accounts.expired(sub)) plans |= lng(sub, "subscriptionPlanId", 0);
        l.addProperty("isSubscribed", (plans & lng(l, "subscriptionPlanIdFlag", 0)) != 0);
        String base = s.getBaseUrl();
        if (!l.has("server")) l.addProperty("server", base + "tiles/" + str(l, "id"));
        if (!l.has("serverCached")) l.addProperty("serverCached", base);
        if (!l.has("imageUrl")) l.addProperty("imageUrl", base + "tiles/" + str(l, "id") + "/tile/6/24/15.jpg");
        for (String k : new String[]{"enabled", "isActive", "availableOffline", "allowToCache", "selectable"}) if (!l.has(k)) l.addProperty(k, true);
        if (!l.has("minZoomLevel")) l.addProperty("minZoomLevel", 3);
        if (!l.has("maxZoomLevel")) l.addProperty("maxZoomLevel", 17);
        return l;
    }

    private JsonObject node(long id, int levels, long uid) {
        JsonObject n = find(list("layerNodes"), "id", String.valueOf(id), "Layer node").deepCopy();
        JsonArray layers = new JsonArray(), kids = new JsonArray();
        for (JsonElement l : list("layers")) if (lng(l.getAsJsonObject(), "layerNodeId", -1) == id) layers.add(layer(str(l.getAsJsonObject(), "id"), uid));
        if (levels > 1)
            for (JsonElement c : list("layerNodes")) if (lng(c.getAsJsonObject(), "parentLayerNodeId", -1) == id) kids.add(node(lng(c.getAsJsonObject(), "id", 0), levels - 1, uid));
        n.add("layers", layers);
        n.add("layerNodes", kids);
        return n;
    }

    /** Features of each asked layer under the clicked pixel (its bbox + X/Y in the WMS GetFeatureInfo URL). */
    private JsonArray features(Req r) {
        JsonElement body = r.json();
        JsonArray out = new JsonArray();
        if (!body.isJsonArray()) throw new Http(400, "A list of layer requests is required");
        for (JsonElement e : body.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            JsonObject q = e.getAsJsonObject();
            String url = String.valueOf(str(q, "layer", "Layer"));
            Map<String, String> p = new HashMap<>();
            for (String kv : url.substring(url.indexOf('?') + 1).split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) p.put(kv.substring(0, eq).toLowerCase(Locale.ROOT), BackendServer.decode(kv.substring(eq + 1)));
            }
            JsonArray feats = new JsonArray();
            String[] bb = p.getOrDefault("bbox", "").split(",");
            if (bb.length == 4) {
                double w = num(bb[0]), so = num(bb[1]), ea = num(bb[2]), no = num(bb[3]);
                double lon = w + (ea - w) * num(p.getOrDefault("x", "0")) / Math.max(1, num(p.getOrDefault("width", "1")));
                double lat = no - (no - so) * num(p.getOrDefault("y", "0")) / Math.max(1, num(p.getOrDefault("height", "1")));
                JsonArray all = map("features").has(str(q, "layerId", "LayerId")) ? map("features").getAsJsonArray(str(q, "layerId", "LayerId")) : new JsonArray();
                for (JsonElement fe : all) {
                    JsonObject f = fe.getAsJsonObject();
                    if (!inside(f.getAsJsonArray("polygon"), lon, lat)) continue;
                    JsonObject o = f.deepCopy();
                    o.remove("polygon");
                    o.addProperty("type", "Feature");
                    o.addProperty("geometry_name", "geom");
                    if (!"false".equalsIgnoreCase(str(q, "returnGeometry", "ReturnGeometry"))) o.add("geometry", multiPolygon(f.getAsJsonArray("polygon")));
                    if (!"true".equalsIgnoreCase(str(q, "returnSeasonDates", "ReturnSeasonDates"))) o.remove("season_dates");
                    if (!"true".equalsIgnoreCase(str(q, "returnHarvestData", "ReturnHarvestData"))) o.remove("harvest_data");
                    feats.add(o);
                }
            }
            out.add(obj("type", "FeatureCollection", "totalFeatures", String.valueOf(feats.size()), "features", feats,
                    "layer", obj("Layer", url, "LayerId", str(q, "layerId", "LayerId"), "ReturnGeometry", str(q, "returnGeometry"),
                            "ReturnHarvestData", str(q, "returnHarvestData"), "ReturnSeasonDates", str(q, "returnSeasonDates"))));
        }
        return out;
    }

    private JsonObject style(JsonObject layer) {
        String id = str(layer, "id"), src = "layer-" + id;
        JsonArray tiles = new JsonArray();
        tiles.add(str(layer, "server") + "/tile/{z}/{y}/{x}.jpg");
        JsonArray layers = new JsonArray();
        layers.add(obj("id", src, "type", "raster", "source", src, "minzoom", lng(layer, "minZoomLevel", 0), "maxzoom", lng(layer, "maxZoomLevel", 22)));
        return obj("version", 8, "name", str(layer, "name"), "sprite", s.getBaseUrl() + "api/v3.0/layer/sprites/sprite",
                "sources", obj(src, obj("type", "raster", "tiles", tiles, "tileSize", 256)), "layers", layers);
    }

    private Resp render(Req r) {
        String[] bb = r.has("bbox") ? r.q("bbox").split(",") : new String[0];
        long z = r.ql("zoomLevel", 0), x = 0, y = 0;
        if (bb.length == 4) {
            double[] c = {(num(bb[0]) + num(bb[2])) / 2, (num(bb[1]) + num(bb[3])) / 2};
            if (Math.abs(c[0]) > 180 || Math.abs(c[1]) > 90) c = Sky.toDegrees(c[0], c[1]);
            x = Sky.tileX(c[0], (int) z);
            y = Sky.tileY(c[1], (int) z);
        }
        int size = (int) Math.max(16, Math.min(1024, r.ql("width", 256)));
        return new Resp(200, tilePng(r.pl("id"), (int) z, x, y, size), "image/png");
    }

    /** A generated tile: a colour per layer, shaded by zoom, with the tile border drawn. */
    static byte[] tilePng(long layer, int z, long x, long y, int size) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        float hue = (Math.abs(layer * 0.618034f)) % 1f;
        g.setColor(new Color((Color.HSBtoRGB(hue, 0.45f, 0.55f + 0.02f * (z % 20)) & 0xffffff) | 0x80000000, true));
        g.fillRect(0, 0, size, size);
        g.setColor(new Color(0, 0, 0, 90));
        g.drawRect(0, 0, size - 1, size - 1);
        if (((x + y) & 1) == 0) g.fillRect(size / 2 - 2, size / 2 - 2, 4, 4);
        g.dispose();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try { javax.imageio.ImageIO.write(img, "png", bo); } catch (IOException e) { throw new IllegalStateException(e); }
        return bo.toByteArray();
    }

    /** A placeholder icon: a solid disc, a colour per icon folder. */
    static byte[] iconPng(String folder) {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(Math.abs(folder.hashCode() * 0.618034f) % 1f, 0.6f, 0.8f));
        g.fillOval(2, 2, 28, 28);
        g.dispose();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try { javax.imageio.ImageIO.write(img, "png", bo); } catch (IOException e) { throw new IllegalStateException(e); }
        return bo.toByteArray();
    }

    /** Zip of layer.shp/.shx/.dbf with the layer's feature polygons that meet the bbox (degrees or web-mercator metres). */
    private Resp shapefile(Req r) throws IOException {
        JsonObject l = layer(r.p("layerId"), r.uid);
        String[] bb = r.has("bbox") ? r.q("bbox").split(",") : new String[0];
        double w = -180, so = -90, ea = 180, no = 90;
        if (bb.length == 4) {
            double[] a = {num(bb[0]), num(bb[1])}, b = {num(bb[2]), num(bb[3])};
            if (Math.abs(a[0]) > 180 || Math.abs(a[1]) > 90) { a = Sky.toDegrees(a[0], a[1]); b = Sky.toDegrees(b[0], b[1]); }
            w = Math.min(a[0], b[0]); ea = Math.max(a[0], b[0]); so = Math.min(a[1], b[1]); no = Math.max(a[1], b[1]);
        }
        List<JsonObject> polys = new ArrayList<>();
        JsonArray all = map("features").has(str(l, "id")) ? map("features").getAsJsonArray(str(l, "id")) : new JsonArray();
        for (JsonElement fe : all) {
            double[] box = box(fe.getAsJsonObject().getAsJsonArray("polygon"));
            if (box[0] <= ea && box[2] >= w && box[1] <= no && box[3] >= so) polys.add(fe.getAsJsonObject());
        }
        String name = "layer_" + str(l, "id");
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bo)) {
            byte[][] shp = shp(polys);
            String[] ext = {".shp", ".shx", ".dbf", ".prj"};
            byte[][] parts = {shp[0], shp[1], dbf(polys), "GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137,298.257223563]],PRIMEM[\"Greenwich\",0],UNIT[\"Degree\",0.017453292519943295]]".getBytes(StandardCharsets.US_ASCII)};
            for (int i = 0; i < ext.length; i++) { zip.putNextEntry(new ZipEntry(name + ext[i])); zip.write(parts[i]); zip.closeEntry(); }
        }
        return new Resp(200, bo.toByteArray(), "application/zip");
    }

    private static double[] box(JsonArray ring) {
        double[] b = {1e9, 1e9, -1e9, -1e9};
        for (JsonElement p : ring) {
            double x = p.getAsJsonArray().get(0).getAsDouble(), y = p.getAsJsonArray().get(1).getAsDouble();
            b[0] = Math.min(b[0], x); b[1] = Math.min(b[1], y); b[2] = Math.max(b[2], x); b[3] = Math.max(b[3], y);
        }
        return b;
    }

    /** ESRI .shp and .shx (polygon type 5) for the features' rings. */
    private static byte[][] shp(List<JsonObject> polys) {
        double[] all = {polys.isEmpty() ? 0 : 1e9, polys.isEmpty() ? 0 : 1e9, polys.isEmpty() ? 0 : -1e9, polys.isEmpty() ? 0 : -1e9};
        List<byte[]> recs = new ArrayList<>();
        for (JsonObject f : polys) {
            JsonArray ring = f.getAsJsonArray("polygon").deepCopy();
            if (!ring.get(0).equals(ring.get(ring.size() - 1))) ring.add(ring.get(0));
            double[] b = box(ring);
            all[0] = Math.min(all[0], b[0]); all[1] = Math.min(all[1], b[1]); all[2] = Math.max(all[2], b[2]); all[3] = Math.max(all[3], b[3]);
            ByteBuffer c = ByteBuffer.allocate(44 + 4 + 16 * ring.size()).order(ByteOrder.LITTLE_ENDIAN);
            c.putInt(5).putDouble(b[0]).putDouble(b[1]).putDouble(b[2]).putDouble(b[3]).putInt(1).putInt(ring.size()).putInt(0);
            for (JsonElement p : ring) c.putDouble(p.getAsJsonArray().get(0).getAsDouble()).putDouble(p.getAsJsonArray().get(1).getAsDouble());
            recs.add(c.array());
        }
        int shpLen = 100, shxLen = 100 + 8 * recs.size();
        for (byte[] r : recs) shpLen += 8 + r.length;
        ByteBuffer shp = header(shpLen, all), shx = header(shxLen, all);
        int offset = 100, n = 1;
        for (byte[] r : recs) {
            shx.order(ByteOrder.BIG_ENDIAN).putInt(offset / 2).putInt(r.length / 2);
            shp.order(ByteOrder.BIG_ENDIAN).putInt(n++).putInt(r.length / 2);
            shp.put(r);
            offset += 8 + r.length;
        }
        return new byte[][]{shp.array(), shx.array()};
    }

    private static ByteBuffer header(int length, double[] b) {
        ByteBuffer h = ByteBuffer.allocate(length).order(ByteOrder.BIG_ENDIAN);
        h.putInt(9994).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(length / 2);
        h.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(5).putDouble(b[0]).putDouble(b[1]).putDouble(b[2]).putDouble(b[3])
                .putDouble(0).putDouble(0).putDouble(0).putDouble(0);
        return h;
    }

    /** dBase III table with ID and NAME columns. */
    private static byte[] dbf(List<JsonObject> polys) {
        int recLen = 1 + 10 + 60, headLen = 32 + 32 * 2 + 1;
        ByteBuffer d = ByteBuffer.allocate(headLen + recLen * polys.size() + 1).order(ByteOrder.LITTLE_ENDIAN);
        d.put((byte) 3).put((byte) 125).put((byte) 1).put((byte) 1).putInt(polys.size()).putShort((short) headLen).putShort((short) recLen);
        d.position(32);
        field(d, "ID", 'N', 10);
        field(d, "NAME", 'C', 60);
        d.put((byte) 0x0D);
        for (JsonObject f : polys) {
            d.put((byte) ' ');
            d.put(pad(String.valueOf(str(f, "id")), 10, true));
            JsonObject props = f.has("properties") ? f.getAsJsonObject("properties") : new JsonObject();
            d.put(pad(String.valueOf(str(props, "name", "NAME", "unit")), 60, false));
        }
        d.put((byte) 0x1A);
        return d.array();
    }

    private static void field(ByteBuffer d, String name, char type, int len) {
        byte[] n = new byte[11];
        System.arraycopy(name.getBytes(StandardCharsets.US_ASCII), 0, n, 0, name.length());
        d.put(n).put((byte) type).putInt(0).put((byte) len).put((byte) 0).put(new byte[14]);
    }

    private static byte[] pad(String v, int len, boolean right) {
        byte[] out = new byte[len];
        java.util.Arrays.fill(out, (byte) ' ');
        byte[] b = v.getBytes(StandardCharsets.ISO_8859_1);
        int n = Math.min(len, b.length);
        System.arraycopy(b, 0, out, right ? len - n : 0, n);
        return out;
    }

    private static JsonObject vendor(JsonObject v) {
        JsonObject o = v.deepCopy();
        o.remove("objects");
        return o;
    }
}
