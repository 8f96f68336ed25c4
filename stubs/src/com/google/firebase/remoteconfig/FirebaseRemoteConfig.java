// Stand-in for Firebase Remote Config (no registry serves it). Values come from the defaults the app sets and
// from what a fetch brings: the fetch answers at once with the values put with setFetched (none by default),
// and activateFetched makes them the active ones.
package com.google.firebase.remoteconfig;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.internal.zzfam;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    /** lock over the settings and defaults records */
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /** the settings and defaults records */
    public final Holder holder = new Holder();
    /** the application context */
    public final Context context;
    private final Map<String, Map<String, String>> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private final Map<String, String> fetched = new HashMap<>();
    private boolean hasFetched;

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /** One per application. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (instance == null || instance.context != app) instance = new FirebaseRemoteConfig(app);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
        return instance;
    }

    public void setDefaults(Map<String, Object> values, String namespace) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) map.put(entry.getKey(), String.valueOf(entry.getValue()));
        defaults.put(namespace, map);
    }

    /** Values the next fetch brings from the server. */
    public void setFetched(Map<String, String> values) {
        fetched.putAll(values);
        hasFetched = true;
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return new Task<>(true);
    }

    public boolean activateFetched() {
        if (!hasFetched) return false;
        active.putAll(fetched);
        return true;
    }

    public Info getInfo() {
        return new Info();
    }

    /** persists the settings */
    public void saveSettings() {
    }

    public String getString(String key, String namespace) {
        if (active.containsKey(key)) return active.get(key);
        Map<String, String> map = defaults.get(namespace);
        return map != null && map.containsKey(key) ? map.get(key) : "";
    }

    public boolean getBoolean(String key, String namespace) {
        return Boolean.parseBoolean(getString(key, namespace).trim());
    }

    public long getLong(String key, String namespace) {
        try {
            return Long.parseLong(getString(key, namespace).trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public class Info {
        public FirebaseRemoteConfigSettings getConfigSettings() {
            return new FirebaseRemoteConfigSettings(holder.developerMode);
        }
    }

    public static class Holder {
        private final Map<String, zzfam> records = new HashMap<>();
        boolean developerMode;

        /** the defaults records by namespace */
        public Map<String, zzfam> zzcnn() {
            return records;
        }

        /** the version of the stored records */
        public long zzcno() {
            return 1;
        }

        public void zza(String namespace, zzfam record) {
            records.put(namespace, record);
        }

        public boolean isDeveloperModeEnabled() {
            return developerMode;
        }

        public void zzdd(boolean enabled) {
            developerMode = enabled;
        }
    }
}
