// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (not served here): no server exists;
// the values published on the console are a setting, the system properties
// "firebase.remoteconfig.<key>". A fetch reads them at once and activates them; an activated value
// wins over the in-app default of the same key.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    /** Prefix of the system properties that hold the published values. */
    static final String PUBLISHED = "firebase.remoteconfig.";

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Values are kept as strings, as the getters convert from the string form. */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> e : defaults.entrySet()) {
            Object v = e.getValue();
            if (v instanceof byte[]) {
                this.defaults.put(e.getKey(), new String((byte[]) v, java.nio.charset.StandardCharsets.UTF_8));
            } else {
                this.defaults.put(e.getKey(), String.valueOf(v));
            }
        }
        return Tasks.forResult(null);
    }

    /** Result true when the fetched values differ from the active ones, which they then replace. */
    public Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched = new HashMap<>();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(PUBLISHED)) fetched.put(name.substring(PUBLISHED.length()), System.getProperty(name));
        }
        synchronized (this) {
            boolean changed = !fetched.equals(active);
            active.clear();
            active.putAll(fetched);
            return Tasks.forResult(changed);
        }
    }

    private String value(String key) {
        String v = active.get(key);
        return v != null ? v : defaults.get(key);
    }

    public synchronized String getString(String key) {
        String v = value(key);
        return v == null ? "" : v;
    }

    public synchronized boolean getBoolean(String key) {
        String v = value(key);
        if (v == null) return false;
        switch (v.trim().toLowerCase(Locale.ROOT)) {
            case "1": case "true": case "t": case "yes": case "y": case "on":
                return true;
            default:
                return false;
        }
    }
}
