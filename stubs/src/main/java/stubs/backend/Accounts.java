// Stand-in for the app's REST backend (not available here): accounts and people - login,
// register, device/AMP/Facebook/Google auth issuing access + refresh tokens (expiring, renewed by
// auth/refresh, 401 otherwise), profile, search, follows, blocks, notifications, location
// sharing, device tokens, user settings, subscriptions and trials.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static stubs.backend.BackendServer.Http;
import static stubs.backend.BackendServer.Req;
import static stubs.backend.BackendServer.arr;
import static stubs.backend.BackendServer.dbl;
import static stubs.backend.BackendServer.lng;
import static stubs.backend.BackendServer.obj;
import static stubs.backend.BackendServer.status;
import static stubs.backend.BackendServer.str;

final class Accounts {
    static final int PROVIDER_USERPW = 2, PROVIDER_FACEBOOK = 3, PROVIDER_GOOGLE = 4, PROVIDER_DEVICE = 5, PROVIDER_AMP = 6;
    static final int TRIAL_NEVER = 1, TRIAL_CURRENT = 2, TRIAL_EXPIRED = 3, TRIAL_CANCELED = 4;
    static final int TRIAL_PLAN_ID = 16;
    static final int BASIC_PLAN_ID = 1;
    static final long BASIC_EXPIRY = 4102358400000L; // 2099-12-31: the Basic plan does not run out

    private final BackendServer s;
    final Store users = new Store("User");
    final Store settings = new Store("UserSetting");
    final Store subscriptions = new Store("UserSubscription");
    final Store notifications = new Store("Notification");
    final Store devices = new Store("UserDevice");
    final Store blocks = new Store("UserBlock");
    private final Map<Long, String> passwords = new HashMap<>();
    private final Map<String, long[]> tokens = new HashMap<>();      // token -> {uid, expiresAtMillis}
    private final Map<String, Long> refreshTokens = new HashMap<>(); // refresh token -> uid
    final Set<String> follows = new LinkedHashSet<>();               // "from>to"
    final Set<String> shares = new HashSet<>();                      // "from>to" location shares
    final Map<Long, Set<Long>> activityFollows = new HashMap<>();
    final List<JsonObject> passwordResets = new ArrayList<>();
    final Set<String> trialDevices = new HashSet<>();

    Accounts(BackendServer s) {
        this.s = s;
        // ---- sign-in and registration (open: no token needed)
        s.on("POST api/v1.0/auth/auth", true, r -> login(r.obj()));
        s.on("POST api/v1.0/auth/DeviceAuth", true, r -> deviceAuth(r.obj()));
        s.on("POST api/v1.0/auth/AmpAuth", true, r -> external(r.obj(), PROVIDER_AMP, r.qb("createUserOnAuthFailure")));
        s.on("POST api/v1.0/auth/FbAuth", true, r -> external(r.obj(), PROVIDER_FACEBOOK, r.qb("createUserOnAuthFailure")));
        s.on("POST api/v1.0/auth/GoogleAuth", true, r -> external(r.obj(), PROVIDER_GOOGLE, r.qb("createUserOnAuthFailure")));
        s.on("POST api/v1.0/user/create", true, r -> register(r, r.obj(), PROVIDER_USERPW, false));
        s.on("POST api/v1.0/UserRegister/Auth", true, r -> register(r, r.obj(), PROVIDER_USERPW, true));
        s.on("POST api/v1.0/UserRegister/FbAuth", true, r -> register(r, r.obj(), PROVIDER_FACEBOOK, true));
        s.on("POST api/v1.0/UserRegister/GoogleAuth", true, r -> register(r, r.obj(), PROVIDER_GOOGLE, true));
        s.on("GET api/v1.0/auth/refresh/{refreshToken}", true, r -> refresh(r.p("refreshToken")));
        s.on("GET api/v1.0/User/LoginType/{email}", true, r ->
                BackendServer.Resp.text(200, String.valueOf(lng(needByEmail(r.p("email")), "loginProviderId", 0))));
        s.on("GET api/v1.0/Password/Get", true, r -> {
            JsonObject u = needByEmail(r.q("userName"));
            passwordResets.add(obj("userId", lng(u, "id", 0), "email", str(u, "email"), "requested", BackendServer.now()));
            return status("A password reset email has been sent to " + str(u, "email"));
        });
        // ---- own profile
        s.on("GET api/v1.0/user/get", r -> profile(r.user, currentToken(r)));
        s.on("PUT api/v1.0/user/update", r -> updateProfile(r, r.obj()));
        s.on("DELETE api/v1.0/User/Kill", r -> kill(r.uid));
        s.on("PUT api/v1.0/User/Merge", r -> merge(r));
        s.on("GET api/v1.0/user/search", r -> search(r));
        s.on("POST api/v1.0/FriendList/Search", r -> friendSearch(r));
        // ---- follows and blocks
        s.on("POST api/v3.0/UserFollowing/Follow", r -> follow(r.uid, r.ql("followUserId", 0)));
        s.on("DELETE api/v3.0/UserFollowing/Unfollow/{followUserId}", r -> unfollow(r.uid, r.pl("followUserId")));
        s.on("POST api/v3.0/UserFollowing/FollowMultiple", r -> { for (long id : ids(r)) follow(r.uid, id); return status("ok"); });
        s.on("PUT api/v3.0/UserFollowing/UnfollowMultiple", r -> { for (long id : ids(r)) unfollow(r.uid, id); return status("ok"); });
        s.on("GET api/v3.0/UserFollowing/Get", r -> followPage(r, true));
        s.on("GET api/v3.0/UserFollowing/GetFollowers", r -> followPage(r, false));
        s.on("GET api/v3.0/UserFollowing/GetAll", r -> mutual(r));
        s.on("GET api/v3.0/UserFollowing/GetAllFollowers", r -> allFollowers(r));
        s.on("GET api/v3.0/UserFollowing/GetUser/{userId}", r -> userView(needUser(r.pl("userId")), r.uid));
        s.on("POST api/v1.0/UserBlock/Create", r -> {
            JsonElement b = r.json();
            if (!b.isJsonPrimitive()) throw new Http(400, "The body must be the user id");
            return block(r.uid, b.getAsLong());
        });
        s.on("DELETE api/v1.0/UserBlock/Delete/{blockedUserId}", r -> unblock(r.uid, r.pl("blockedUserId")));
        s.on("GET api/v1.0/UserBlock/Get", r -> arr(blocks.live(b -> lng(b, "userId", 0) == r.uid)));
        // ---- notifications, devices, location sharing
        s.on("GET api/v1.0/Notification/Get", r -> Store.cursorPage(Store.newestFirst(
                notifications.live(n -> lng(n, "toUserId", 0) == r.uid)), r.q("beforeCursor"), r.q("afterCursor"), 20, n -> n));
        s.on("DELETE api/v1.0/Notification/DeleteAll", r -> {
            for (JsonObject n : notifications.live(n -> lng(n, "toUserId", 0) == r.uid)) notifications.delete(Store.id(n), 0);
            return status("ok");
        });
        s.on("POST api/v1.0/notification/send", r -> sendNotification(r));
        s.on("POST api/v1.0/FireBase/location", r -> {
            JsonObject b = r.obj();
            long to = lng(b, "ToUserId", lng(b, "toUserId", 0));
            needUser(to);
            notify(to, r.uid, 2, str(r.user, "fullName") + " shared a location",
                    dbl(b, "lat", 0) + "," + dbl(b, "lng", 0), 0);
            return status("ok");
        });
        s.on("POST api/v1.0/FireBase/token", r -> {
            JsonObject b = r.obj();
            String deviceId = str(b, "deviceId", "DeviceId");
            for (JsonObject d : devices.ownedBy(r.uid)) if (deviceId != null && deviceId.equals(str(d, "deviceId"))) return devices.update(Store.id(d), b, r.uid);
            return devices.create(b, r.uid);
        });
        s.on("POST api/v1.0/location/share", r -> { locate(r.user, r.obj()); return status("ok"); });
        s.on("POST api/v1.0/location/StartLocationSharing", r -> {
            locate(r.user, r.obj());
            r.user.addProperty("sharingLocation", true);
            return status("ok");
        });
        s.on("POST api/v1.0/location/StopLocationSharing", r -> {
            r.user.addProperty("sharingLocation", false);
            shares.removeIf(k -> k.startsWith(r.uid + ">"));
            return status("ok");
        });
        s.on("POST api/v1.0/location/AddShare", r -> { share(r, List.of(String.valueOf(r.ql("friendId", 0)))); return status("ok"); });
        s.on("POST api/v1.0/location/addshares", r -> { share(r, r.qs("friendIds")); return status("ok"); });
        s.on("DELETE api/v1.0/location/RemoveShare", r -> { unshare(r.uid, List.of(String.valueOf(r.ql("friendId", 0)))); return status("ok"); });
        s.on("DELETE api/v1.0/location/removeshares", r -> { unshare(r.uid, r.qs("friendIds")); return status("ok"); });
        // ---- settings, subscriptions, trials
        s.on("GET api/v1.0/UserSetting/Get", r -> arr(settings.ownedBy(r.uid)));
        s.on("POST api/v1.0/UserSetting/Create/{settingId}", r -> saveSetting(r, false));
        s.on("PUT api/v1.0/UserSetting/Update/{settingId}", r -> saveSetting(r, true));
        s.on("POST api/v1.0/Google/Create", r -> createSubscription(r));
        s.on("GET api/v1.0/UserSubscription/Get", r -> arr(subscriptions.ownedBy(r.uid)));
        s.on("POST api/v1.0/Trial/Add", r -> addTrial(r));
        s.on("DELETE api/v1.0/Trial/Cancel", r -> cancelTrial(r));
        s.on("GET api/v1.0/Trial/GetStatus", r -> new com.google.gson.JsonPrimitive(trialStatus(r.user)));
        s.on("GET api/v1.0/Trial/GetDeviceStatus", true, r -> deviceStatus(r.q("deviceId")));
        // ---- followed activities
        s.on("GET api/v1.0/ActivityFollowing/Get", r -> followedActivities(r.uid));
        s.on("POST api/v1.0/ActivityFollowing/Follow", r -> followActivity(r.uid, r.ql("activityId", 0), true));
        s.on("DELETE api/v1.0/ActivityFollowing/Unfollow/{activityId}", r -> followActivity(r.uid, r.pl("activityId"), false));
        s.on("POST api/v1.0/ActivityFollowing/FollowMultiple", r -> { for (long id : ids(r)) followActivity(r.uid, id, true); return status("ok"); });
        s.on("DELETE api/v1.0/ActivityFollowing/UnfollowMultiple", r -> { for (long id : ids(r)) followActivity(r.uid, id, false); return status("ok"); });
    }

    // ------------------------------------------------------------------ tokens

    void authenticate(Req r, boolean open) {
        String h = r.header("Authorization");
        String t = h == null ? "" : h.trim();
        if (t.toLowerCase(Locale.ROOT).startsWith("bearer ")) t = t.substring(7).trim();
        long[] tok = t.isEmpty() ? null : tokens.get(t);
        if (tok != null && tok[1] > System.currentTimeMillis() && users.get(tok[0]) != null) {
            r.uid = tok[0];
            r.user = users.get(tok[0]);
            r.token = t;
        }
        if (!open && r.user == null) throw new Http(401, "Authorization has been denied for this request.");
    }

    /** New access + refresh token pair in the AccessToken JSON form the app reads. */
    JsonObject issue(long uid) {
        long life = BackendServer.getTokenLifetimeSeconds();
        String token = BackendServer.newToken(), refresh = BackendServer.newToken();
        long now = System.currentTimeMillis();
        tokens.put(token, new long[]{uid, now + life * 1000});
        refreshTokens.put(refresh, uid);
        return obj("token", token, "refreshToken", refresh, "expiresSeconds", String.valueOf(life), "activationTime", now);
    }

    private JsonObject currentToken(Req r) {
        long[] t = tokens.get(r.token);
        String refresh = null;
        for (Map.Entry<String, Long> e : refreshTokens.entrySet()) if (e.getValue() == r.uid) refresh = e.getKey();
        long now = System.currentTimeMillis();
        return obj("token", r.token, "refreshToken", refresh, "expiresSeconds", String.valueOf(Math.max(0, (t[1] - now) / 1000)), "activationTime", now);
    }

    /** A refresh token is used once; unknown ones give 400 (not 401, which would loop the app's interceptor). */
    private JsonObject refresh(String refreshToken) {
        Long uid = refreshTokens.remove(refreshToken);
        if (uid == null || users.get(uid) == null) throw new Http(400, "Invalid refresh token");
        return issue(uid);
    }

    void expireAll() { for (long[] t : tokens.values()) t[1] = 0; }

    // ------------------------------------------------------------------ sign-in

    private JsonObject login(JsonObject b) {
        String email = str(b, "email", "userName", "Email");
        String pw = str(b, "Password", "password");
        JsonObject u = byEmail(email);
        if (u == null || pw == null || !pw.equals(passwords.get(Store.id(u))))
            throw new Http(401, "Invalid user name or password.");
        return signedIn(u, b);
    }

    private JsonObject deviceAuth(JsonObject b) {
        String deviceId = str(b, "deviceId", "DeviceId");
        if (deviceId == null || deviceId.isEmpty()) throw new Http(400, "deviceId is required");
        for (JsonObject u : users.live(x -> deviceId.equals(str(x, "deviceId")) && lng(x, "loginProviderId", 0) == PROVIDER_DEVICE))
            return signedIn(u, b);
        JsonObject u = newUser(b, PROVIDER_DEVICE);
        // An anonymous account has no email (the app sends a placeholder one with a device login).
        u.remove("email");
        return signedIn(u, b);
    }

    /** Facebook, Google and AMP: the identity is the external id, else the email, else the token. */
    private JsonObject external(JsonObject b, int provider, boolean create) {
        String ident = identity(b, provider);
        if (ident == null) throw new Http(400, "No identity in the request");
        for (JsonObject u : users.live(x -> ident.equals(str(x, "identity" + provider)))) {
            String pw = str(b, "Password", "password");
            if (provider == PROVIDER_AMP && pw != null && passwords.containsKey(Store.id(u)) && !pw.equals(passwords.get(Store.id(u))))
                throw new Http(401, "Invalid user name or password.");
            return signedIn(u, b);
        }
        if (!create) throw new Http(404, "No account for this login; create one first.");
        String email = str(b, "email", "Email");
        if (email != null && byEmail(email) != null) throw new Http(409, "An account with this email already exists.");
        JsonObject u = newUser(b, provider);
        u.addProperty("identity" + provider, ident);
        return signedIn(u, b);
    }

    private static String identity(JsonObject b, int provider) {
        String id = str(b, "externalLoginId", "googleId", "ExternalLoginId");
        if (id == null || id.isEmpty()) id = str(b, "email", "Email");
        if (id == null || id.isEmpty()) id = str(b, "FbToken", "fbToken", "token", "googleToken");
        return id == null || id.isEmpty() ? null : id.toLowerCase(Locale.ROOT);
    }

    /** user/create (new account) and UserRegister/* (turns the caller's anonymous account into a full one). */
    private JsonObject register(Req r, JsonObject b, int provider, boolean upgrade) {
        String email = str(b, "email", "Email");
        String pw = str(b, "Password", "password");
        if (provider == PROVIDER_USERPW && (email == null || email.isEmpty() || pw == null || pw.isEmpty()))
            throw new Http(400, "Email and password are required.");
        JsonObject other = email == null ? null : byEmail(email);
        if (provider != PROVIDER_USERPW && identity(b, provider) != null)
            for (JsonObject x : users.live(x -> identity(b, provider).equals(str(x, "identity" + provider)))) other = x;
        JsonObject u;
        if (upgrade && r.user != null && lng(r.user, "loginProviderId", 0) == PROVIDER_DEVICE) {
            if (other != null && Store.id(other) != r.uid) throw new Http(409, "An account with this email already exists.");
            u = r.user;
            fill(u, b);
            u.addProperty("loginProviderId", provider);
            u.addProperty("loginProvider", provider);
            if (pw != null) passwords.put(r.uid, pw);
            users.touch(r.uid);
        } else {
            if (other != null) throw new Http(409, "An account with this email already exists.");
            u = newUser(b, provider);
        }
        if (provider != PROVIDER_USERPW) u.addProperty("identity" + provider, identity(b, provider));
        return signedIn(u, b);
    }

    private JsonObject newUser(JsonObject b, int provider) {
        JsonObject u = users.create(new JsonObject(), 0);
        long id = Store.id(u);
        u.remove("userId");
        u.addProperty("enabled", true);
        u.addProperty("roleId", 1);
        u.addProperty("termsId", 0);
        u.addProperty("loginProviderId", provider);
        u.addProperty("loginProvider", provider);
        u.addProperty("trialStatus", TRIAL_NEVER);
        u.add("userDevice", new JsonArray());
        // Every account holds the Basic plan (its limits); paid plans and the trial come beside it.
        subscriptions.create(obj("subscriptionPlanId", BASIC_PLAN_ID, "subscriptionPlanDurationId", 0, "expDate", BackendServer.iso(BASIC_EXPIRY),
                "effDate", BackendServer.now(), "platformCode", "Basic"), id);
        fill(u, b);
        String pw = str(b, "Password", "password");
        if (pw != null && !pw.isEmpty()) passwords.put(id, pw);
        return u;
    }

    private static final String[] PROFILE_FIELDS = {"email", "firstName", "lastName", "phone", "city", "stateId", "zip", "address1",
            "address2", "dateOfBirth", "termsId", "photoId", "imageProfileUrl", "attributionId", "externalLoginId", "deviceId",
            "googleId", "hunts", "country_id", "country_name", "email_is_public", "image_is_public", "roleId"};

    private static void fill(JsonObject u, JsonObject b) {
        for (String f : PROFILE_FIELDS) {
            JsonElement v = b.get(f);
            if (v != null && !v.isJsonNull() && !(v.isJsonPrimitive() && v.getAsString().isEmpty() && !f.equals("phone"))) u.add(f, v.deepCopy());
        }
        for (String[] alias : new String[][]{{"Email", "email"}, {"DeviceId", "deviceId"}, {"PhotoUrl", "imageProfileUrl"}, {"photoUrl", "imageProfileUrl"}})
            if (str(b, alias[0]) != null && !u.has(alias[1])) u.addProperty(alias[1], str(b, alias[0]));
        if (u.has("email")) u.addProperty("email", str(u, "email").trim());
        String first = str(u, "firstName"), last = str(u, "lastName");
        u.addProperty("fullName", ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim());
        String deviceId = str(u, "deviceId");
        if (deviceId != null) {
            JsonArray devs = u.has("userDevice") && u.get("userDevice").isJsonArray() ? u.getAsJsonArray("userDevice") : new JsonArray();
            boolean known = false;
            for (JsonElement d : devs) known |= d.isJsonObject() && deviceId.equals(str(d.getAsJsonObject(), "deviceId"));
            if (!known) devs.add(obj("deviceId", deviceId));
            u.add("userDevice", devs);
        }
    }

    private JsonObject signedIn(JsonObject u, JsonObject b) {
        String deviceId = str(b, "deviceId", "DeviceId");
        if (deviceId != null && !deviceId.isEmpty()) fill(u, obj("deviceId", deviceId));
        u.addProperty("lastLogin", BackendServer.now());
        return profile(u, issue(Store.id(u)));
    }

    // ------------------------------------------------------------------ profile

    /** The user as ProfileResponse / UserProfile JSON (no password), with the given token. */
    JsonObject profile(JsonObject u, JsonObject token) {
        JsonObject p = u.deepCopy();
        long id = Store.id(u);
        for (String k : new String[]{"identity3", "identity4", "identity6", "userId", "deleted"}) p.remove(k);
        JsonArray subs = new JsonArray();
        for (JsonObject sub : subscriptions.ownedBy(id)) if (!expired(sub)) subs.add(sub);
        p.add("userSubscription", subs);
        p.addProperty("isPro", isPro(id));
        p.addProperty("usersFollowing", following(id).size());
        p.addProperty("usersFollowingMe", followers(id).size());
        p.addProperty("trialStatus", trialStatus(u));
        String email = str(u, "email"), first = str(u, "firstName");
        boolean hasName = first != null && !first.isEmpty();
        boolean hasEmail = email != null && !email.isEmpty();
        p.addProperty("profileStatus", hasName && hasEmail ? 4 : hasEmail ? 3 : hasName ? 2 : 1);
        p.addProperty("lastUpdated", str(u, "updated"));
        if (token != null) p.add("accessToken", token);
        return p;
    }

    private JsonObject updateProfile(Req r, JsonObject b) {
        String email = str(b, "email");
        if (email != null && !email.isEmpty()) {
            JsonObject other = byEmail(email);
            if (other != null && Store.id(other) != r.uid) throw new Http(409, "An account with this email already exists.");
        }
        fill(r.user, b);
        String pw = str(b, "Password", "password");
        if (pw != null && !pw.isEmpty()) passwords.put(r.uid, pw);
        users.touch(r.uid);
        return profile(r.user, currentToken(r));
    }

    private JsonObject kill(long uid) {
        users.rows.get(uid).addProperty("deleted", true);
        users.touch(uid);
        tokens.values().removeIf(t -> t[0] == uid);
        refreshTokens.values().removeIf(v -> v == uid);
        follows.removeIf(k -> k.startsWith(uid + ">") || k.endsWith(">" + uid));
        shares.removeIf(k -> k.startsWith(uid + ">") || k.endsWith(">" + uid));
        return status("deleted");
    }

    /** Moves the data of the account that owns the old token (e.g. an anonymous device account) to the caller. */
    private JsonObject merge(Req r) {
        JsonElement b = r.json();
        String old = b.isJsonPrimitive() ? b.getAsString() : b.isJsonObject() ? str(b.getAsJsonObject(), "oldToken") : null;
        if (old != null && old.toLowerCase(Locale.ROOT).startsWith("bearer ")) old = old.substring(7);
        long[] t = old == null ? null : tokens.get(old.trim());
        if (t == null || users.get(t[0]) == null) throw new Http(404, "No account for the old token");
        long from = t[0];
        if (from == r.uid) return status("nothing to merge");
        for (Store st : s.content.stores()) st.reassign(from, r.uid);
        settings.reassign(from, r.uid);
        subscriptions.reassign(from, r.uid);
        kill(from);
        return status("merged");
    }

    JsonObject byEmail(String email) {
        if (email == null || email.trim().isEmpty()) return null;
        for (JsonObject u : users.live(x -> email.trim().equalsIgnoreCase(str(x, "email")))) return u;
        return null;
    }

    private JsonObject needByEmail(String email) {
        JsonObject u = byEmail(email);
        if (u == null) throw new Http(404, "No user with this email");
        return u;
    }

    JsonObject needUser(long id) { return users.need(id); }

    /** Another user as BaseMapUser / BasemapSearchResult JSON, relative to the viewer. */
    JsonObject userView(JsonObject u, long viewer) {
        long id = Store.id(u);
        JsonObject v = obj("id", id, "firstName", str(u, "firstName"), "lastName", str(u, "lastName"), "fullName", str(u, "fullName"),
                "name", str(u, "fullName"), "email", str(u, "email"), "city", str(u, "city"), "stateId", str(u, "stateId"),
                "imageProfileUrl", str(u, "imageProfileUrl"), "thumbnailUrl", str(u, "imageProfileUrl"), "hasBaseMapAccount", true,
                "isPro", isPro(id), "pro", isPro(id), "followingMe", follows.contains(id + ">" + viewer),
                "followingThem", follows.contains(viewer + ">" + id), "blocked", blocked(viewer, id),
                "usersFollowing", following(id).size(), "usersFollowingMe", followers(id).size(),
                "sharingLocationWith", shares.contains(viewer + ">" + id), "sharingLocationWithThem", shares.contains(viewer + ">" + id),
                "sharingLocationWithMe", shares.contains(id + ">" + viewer), "trialStatus", trialStatus(u), "deleted", false,
                "created", str(u, "created"), "updated", str(u, "updated"), "loginProviderId", str(u, "loginProviderId"));
        if (shares.contains(id + ">" + viewer) && u.has("latitude")) {
            for (String k : new String[]{"latitude", "longitude", "locationUpdateDate"}) v.add(k, u.get(k));
            v.add("userLocation", obj("latitude", u.get("latitude"), "longitude", u.get("longitude"), "updated", u.get("locationUpdateDate")));
        }
        return v;
    }

    private JsonArray search(Req r) {
        String text = r.q("search");
        String t = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = users.live(u -> Store.id(u) != r.uid && !blocked(r.uid, Store.id(u))
                && ((str(u, "fullName") != null && str(u, "fullName").toLowerCase(Locale.ROOT).contains(t))
                || (str(u, "email") != null && str(u, "email").toLowerCase(Locale.ROOT).contains(t))));
        found.sort(Comparator.comparing((JsonObject u) -> String.valueOf(str(u, "fullName")).toLowerCase(Locale.ROOT)).thenComparing(Store::id));
        List<JsonObject> page = r.has("pageSize") ? Store.page(found, r.qi("page", 0), r.qi("pageSize", 50)) : found;
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject u : page) out.add(userView(u, r.uid));
        return arr(out);
    }

    private JsonArray friendSearch(Req r) {
        Set<String> emails = new HashSet<>();
        collectStrings(r.json(), emails);
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject u : users.live(u -> str(u, "email") != null && emails.contains(str(u, "email").toLowerCase(Locale.ROOT))))
            if (Store.id(u) != r.uid) out.add(userView(u, r.uid));
        return arr(out);
    }

    private static void collectStrings(JsonElement e, Set<String> into) {
        if (e == null || e.isJsonNull()) return;
        if (e.isJsonPrimitive()) into.add(e.getAsString().trim().toLowerCase(Locale.ROOT));
        else if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) collectStrings(x, into);
        else for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) collectStrings(x.getValue(), into);
    }

    // ------------------------------------------------------------------ follows, blocks

    List<Long> following(long uid) {
        List<Long> out = new ArrayList<>();
        for (String k : follows) if (k.startsWith(uid + ">")) out.add(Long.parseLong(k.substring(k.indexOf('>') + 1)));
        return out;
    }

    List<Long> followers(long uid) {
        List<Long> out = new ArrayList<>();
        for (String k : follows) if (k.endsWith(">" + uid)) out.add(Long.parseLong(k.substring(0, k.indexOf('>'))));
        return out;
    }

    boolean blocked(long a, long b) {
        return !blocks.live(x -> (lng(x, "userId", 0) == a && lng(x, "blockedUserId", 0) == b)
                || (lng(x, "userId", 0) == b && lng(x, "blockedUserId", 0) == a)).isEmpty();
    }

    private JsonObject follow(long me, long other) {
        JsonObject u = needUser(other);
        if (other == me) throw new Http(400, "You cannot follow yourself");
        if (blocked(me, other)) throw new Http(403, "This user is not available");
        String following = str(users.get(me), "fullName") + " is following you";
        if (follows.add(me + ">" + other)) notify(other, me, 11, following, following, 0);
        return userView(u, me);
    }

    private JsonObject unfollow(long me, long other) {
        JsonObject u = needUser(other);
        follows.remove(me + ">" + other);
        return userView(u, me);
    }

    private static List<Long> ids(Req r) {
        List<Long> out = new ArrayList<>();
        JsonElement e = r.json();
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsLong());
        return out;
    }

    /** UserFollowing/Get and GetFollowers: sorted by name, paged by CursorPosition {position, id}. */
    private JsonObject followPage(Req r, boolean iFollow) {
        long who = r.ql("userId", r.uid);
        needUser(who);
        List<JsonObject> people = new ArrayList<>();
        for (long id : iFollow ? following(who) : followers(who)) if (users.get(id) != null && !blocked(r.uid, id)) people.add(users.get(id));
        Comparator<JsonObject> order = Comparator.comparing((JsonObject u) -> key(u)).thenComparing(Store::id);
        people.sort(order);
        int size = 20;
        List<JsonObject> chosen = new ArrayList<>();
        boolean more = false;
        if (r.has("beforePosition")) {
            String pos = r.q("beforePosition");
            long id = r.ql("beforeId", 0);
            for (JsonObject u : people) if (cmp(u, pos, id) < 0) chosen.add(u);
        } else {
            String pos = r.q("afterPosition");
            long id = r.ql("afterId", 0);
            for (JsonObject u : people) {
                if (pos != null && cmp(u, pos, id) <= 0) continue;
                if (chosen.size() == size) { more = true; break; }
                chosen.add(u);
            }
        }
        List<JsonElement> results = new ArrayList<>();
        for (JsonObject u : chosen) results.add(userView(u, r.uid));
        JsonObject first = chosen.isEmpty() ? null : chosen.get(0), last = chosen.isEmpty() ? null : chosen.get(chosen.size() - 1);
        return obj("results", arr(results), "hasAfter", more, "hasBefore", first != null && people.indexOf(first) > 0,
                "beforeCursor", first == null ? null : obj("position", key(first), "id", Store.id(first)),
                "afterCursor", last == null ? null : obj("position", key(last), "id", Store.id(last)));
    }

    private static String key(JsonObject u) { return String.valueOf(str(u, "fullName")).toLowerCase(Locale.ROOT); }

    private static int cmp(JsonObject u, String pos, long id) {
        int c = key(u).compareTo(pos.toLowerCase(Locale.ROOT));
        return c != 0 ? c : Long.compare(Store.id(u), id);
    }

    private JsonObject mutual(Req r) {
        List<JsonElement> out = new ArrayList<>();
        for (long id : following(r.uid)) if (follows.contains(id + ">" + r.uid) && users.get(id) != null) out.add(userView(users.get(id), r.uid));
        return obj("results", arr(out), "hasAfter", "false", "hasBefore", "false");
    }

    private JsonArray allFollowers(Req r) {
        boolean sharingOnly = r.qb("locationSharing");
        List<JsonElement> out = new ArrayList<>();
        for (long id : followers(r.uid)) {
            if (users.get(id) == null || blocked(r.uid, id)) continue;
            if (sharingOnly && !shares.contains(r.uid + ">" + id) && !shares.contains(id + ">" + r.uid)) continue;
            out.add(userView(users.get(id), r.uid));
        }
        return arr(out);
    }

    private JsonObject block(long me, long other) {
        needUser(other);
        if (other == me) throw new Http(400, "You cannot block yourself");
        for (JsonObject b : blocks.live(x -> lng(x, "userId", 0) == me && lng(x, "blockedUserId", 0) == other)) return b;
        follows.remove(me + ">" + other);
        follows.remove(other + ">" + me);
        shares.remove(me + ">" + other);
        shares.remove(other + ">" + me);
        return blocks.create(obj("blockedUserId", other), me);
    }

    private JsonObject unblock(long me, long other) {
        List<JsonObject> l = blocks.live(x -> lng(x, "userId", 0) == me && lng(x, "blockedUserId", 0) == other);
        if (l.isEmpty()) throw new Http(404, "User " + other + " is not blocked");
        blocks.delete(Store.id(l.get(0)), me);
        return status("ok");
    }

    // ------------------------------------------------------------------ notifications, location

    /** Adds a JournalNotification for the recipient (not when one of them blocked the other). */
    void notify(long to, long from, int type, String title, String body, long activityLogId) {
        if (to == from || blocked(to, from)) return;
        JsonObject n = notifications.create(new JsonObject(), 0);
        n.remove("userId");
        JsonObject fu = users.get(from);
        n.addProperty("fromUserId", from);
        n.addProperty("toUserId", to);
        n.addProperty("title", title);
        n.addProperty("body", body);
        n.addProperty("sent", BackendServer.now());
        n.addProperty("read", false);
        n.addProperty("messageTypeId", type);
        n.addProperty("activityLogId", activityLogId);
        n.addProperty("activityLogCursor", activityLogId == 0 ? null : String.valueOf(activityLogId + 1));
        n.add("fromUser", fu == null ? null : userView(fu, to));
    }

    private JsonObject sendNotification(Req r) {
        JsonObject b = r.obj();
        long to = lng(b, "toUserId", 0);
        needUser(to);
        int type = (int) lng(b, "messageTypeId", 0);
        String msg = str(b, "message");
        notify(to, r.uid, type, msg == null ? str(r.user, "fullName") : msg, msg, 0);
        return status("sent");
    }

    private void locate(JsonObject u, JsonObject b) {
        double lat = dbl(b, "latitude", dbl(b, "lat", Double.NaN)), lon = dbl(b, "longitude", dbl(b, "lng", dbl(b, "lon", Double.NaN)));
        if (Double.isNaN(lat) || Double.isNaN(lon)) return;
        u.addProperty("latitude", lat);
        u.addProperty("longitude", lon);
        u.addProperty("locationUpdateDate", BackendServer.now());
    }

    private void share(Req r, List<String> friendIds) {
        locate(r.user, obj("latitude", r.q("latitude"), "longitude", r.q("longitude")));
        for (String f : friendIds) for (String id : f.split(",")) {
            if (id.trim().isEmpty()) continue;
            long other = Long.parseLong(id.trim());
            needUser(other);
            if (blocked(r.uid, other)) throw new Http(403, "This user is not available");
            if (shares.add(r.uid + ">" + other)) notify(other, r.uid, 3, str(r.user, "fullName") + " is sharing their location", null, 0);
        }
    }

    private void unshare(long uid, List<String> friendIds) {
        for (String f : friendIds) for (String id : f.split(",")) {
            if (id.trim().isEmpty()) continue;
            if (shares.remove(uid + ">" + id.trim())) notify(Long.parseLong(id.trim()), uid, 4, "Location sharing ended", null, 0);
        }
    }

    // ------------------------------------------------------------------ settings, subscriptions, trials

    private JsonObject saveSetting(Req r, boolean update) {
        long settingId = r.pl("settingId");
        String value = r.q("value") == null ? "[]" : r.q("value");
        for (JsonObject x : settings.ownedBy(r.uid))
            if (lng(x, "settingId", -1) == settingId) return settings.update(Store.id(x), obj("value", value), r.uid);
        if (update) throw new Http(404, "Setting " + settingId + " not found");
        return settings.create(obj("settingId", settingId, "value", value), r.uid);
    }

    private JsonObject createSubscription(Req r) {
        long exp = BackendServer.parseDate(r.q("expDate"), -1);
        if (exp < 0) throw new Http(400, "expDate is required");
        JsonObject b = obj("subscriptionPlanId", r.qi("subscriptionPlanId", 0), "subscriptionPlanDurationId", r.qi("subscriptionPlanDurationId", 0),
                "orderId", r.q("orderId"), "expDate", BackendServer.iso(exp), "effDate", BackendServer.now(), "platformCode", "Google");
        String order = r.q("orderId");
        if (order != null)
            for (JsonObject x : subscriptions.ownedBy(r.uid)) if (order.equals(str(x, "orderId"))) return subscriptions.update(Store.id(x), b, r.uid);
        return subscriptions.create(b, r.uid);
    }

    static boolean expired(JsonObject sub) {
        return BackendServer.parseDate(str(sub, "expDate"), 0) < System.currentTimeMillis();
    }

    boolean isPro(long uid) {
        for (JsonObject sub : subscriptions.ownedBy(uid)) if (!expired(sub) && (lng(sub, "subscriptionPlanId", 0) & 22) != 0) return true;
        return false;
    }

    int trialStatus(JsonObject u) {
        int st = (int) lng(u, "trialStatus", TRIAL_NEVER);
        if (st == TRIAL_CURRENT) {
            for (JsonObject sub : subscriptions.ownedBy(Store.id(u)))
                if (lng(sub, "subscriptionPlanId", 0) == TRIAL_PLAN_ID && !expired(sub)) return TRIAL_CURRENT;
            return TRIAL_EXPIRED;
        }
        return st;
    }

    private JsonObject addTrial(Req r) {
        int st = trialStatus(r.user);
        String device = str(r.user, "deviceId");
        if (st == TRIAL_CURRENT) throw new Http(409, "A free trial is already active.");
        if (st != TRIAL_NEVER || (device != null && trialDevices.contains(device))) throw new Http(400, "The free trial has already been used.");
        long exp = System.currentTimeMillis() + BackendServer.trialMillis();
        JsonObject sub = subscriptions.create(obj("subscriptionPlanId", TRIAL_PLAN_ID, "subscriptionPlanDurationId", 1, "expDate", BackendServer.iso(exp),
                "effDate", BackendServer.now(), "platformCode", "Trial"), r.uid);
        r.user.addProperty("trialStatus", TRIAL_CURRENT);
        if (device != null) trialDevices.add(device);
        users.touch(r.uid);
        return sub;
    }

    private JsonObject cancelTrial(Req r) {
        if (trialStatus(r.user) != TRIAL_CURRENT) throw new Http(404, "No active free trial");
        for (JsonObject sub : subscriptions.ownedBy(r.uid)) if (lng(sub, "subscriptionPlanId", 0) == TRIAL_PLAN_ID) subscriptions.delete(Store.id(sub), r.uid);
        r.user.addProperty("trialStatus", TRIAL_CANCELED);
        users.touch(r.uid);
        return status("canceled");
    }

    /** deviceStatus 1 = unknown device, 2 = anonymous account only, 3 = registered to a full account. */
    private JsonObject deviceStatus(String deviceId) {
        int st = 1, trial = trialDevices.contains(deviceId) ? TRIAL_EXPIRED : TRIAL_NEVER;
        for (JsonObject u : users.live(x -> deviceId != null && (deviceId.equals(str(x, "deviceId")) || String.valueOf(x.get("userDevice")).contains("\"" + deviceId + "\"")))) {
            st = Math.max(st, lng(u, "loginProviderId", 0) == PROVIDER_DEVICE ? 2 : 3);
            trial = Math.max(trial, trialStatus(u));
        }
        return obj("deviceStatus", st, "deviceTrialStatus", trial);
    }

    private JsonArray followedActivities(long uid) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement a : s.data.list("activities"))
            if (activityFollows.getOrDefault(uid, Set.of()).contains(lng(a.getAsJsonObject(), "id", 0))) out.add(a);
        return arr(out);
    }

    private com.google.gson.JsonPrimitive followActivity(long uid, long activityId, boolean on) {
        boolean known = false;
        for (JsonElement a : s.data.list("activities")) known |= lng(a.getAsJsonObject(), "id", 0) == activityId;
        if (!known) throw new Http(404, "Activity " + activityId + " not found");
        Set<Long> set = activityFollows.computeIfAbsent(uid, k -> new LinkedHashSet<>());
        if (on) set.add(activityId); else set.remove(activityId);
        return new com.google.gson.JsonPrimitive(activityId);
    }

}
