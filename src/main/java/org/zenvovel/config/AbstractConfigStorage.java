/*
 * Caches configuration values keyed by (group, name) labels in front of a backing store that
 * subclasses supply through five abstract read and write methods. A lookup checks the cache first
 * and then reads a single value from the store, recording absent values with the NULL marker so
 * repeat misses skip the store. loadGroup pulls a whole group at once and marks it loaded, after
 * which any name missing from that group counts as absent. Writes reach the cache only after the
 * store accepts them. toJson and getAllEntries load every group before walking the cache, leaving
 * out keys that isExportable rejects.
 */
package org.zenvovel.config;

import androidx.annotation.NonNull;

import app.list.Label;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

abstract class AbstractConfigStorage {
    /**
     * Values here are either real strings or the NULL marker. Iteration over this map must hold
     * its lock, which toJson and getAllEntries do.
     */
    private final Map<Label<String, String>, String> cache = Collections.synchronizedMap(new HashMap<>());
    /**
     * Groups whose entire contents are already in the cache; a cache miss in one of these is taken
     * as absent, with no store read.
     */
    private final Set<String> loadedGroups = Collections.synchronizedSet(new HashSet<>());

    // Temporary directories, cryptography settings and keychain entries are never exported.
    private static boolean isExportable(Label<String, String> key) {
        // For example, ("Files", "TempDir:x") is excluded, while ("Files", "Other") is kept.
        if ("Files".equals(key.first) && key.second.startsWith("TempDir:")) {
            return false;
        }
        if ("Cryptography".equals(key.first)) {
            return false;
        }
        return !key.first.startsWith("keychain::");
    }

    @NonNull
    public String toJson() throws JSONException {
        // Holding the cache lock across loading and iteration keeps other threads from changing
        // the map mid-walk. The lock is reentrant, so the puts done by loadGroup on this thread
        // still proceed.
        synchronized (cache) {
            JSONObject root = new JSONObject();
            for (String group : getGroups()) {
                loadGroup(group);
            }
            for (Map.Entry<Label<String, String>, String> entry : cache.entrySet()) {
                // Absent markers are skipped, so the export holds only real values.
                if (NULL.equals(entry.getValue())) {
                    continue;
                }
                final Label<String, String> key = entry.getKey();
                if (!isExportable(key)) {
                    continue;
                }
                JSONObject group = root.optJSONObject(key.first);
                if (group == null) {
                    group = new JSONObject();
                    root.put(key.first, group);
                }
                group.put(key.second, entry.getValue());
            }
            return root.toString(2);
        }
    }

    final String getValue(@NonNull Label<String, String> key, String defaultValue) {
        String value = cache.get(key);
        if (value == null) {
            // For a group that is not loaded, only this one name is read from the store.
            if (!loadedGroups.contains(key.first)) {
                try {
                    value = readValue(key.first, key.second);
                } catch (Exception ignore) {
                    // A failed read returns the default without caching anything, so the next call
                    // tries the store again.
                    return defaultValue;
                }
                if (value == null) {
                    value = NULL;
                }
            } else {
                value = NULL;
            }
            cache.put(key, value);
        }
        // For example, a name the store lacks is cached as NULL, and this call and later ones
        // return defaultValue.
        return !NULL.equals(value) ? value : defaultValue;
    }

    List<String> getGroups() {
        try {
            return readGroupNames();
        } catch (Exception ignore) {
            return Collections.emptyList();
        }
    }

    public List<String> getNames(@NonNull String group) {
        try {
            // This reads the store directly; the cache is neither consulted nor filled.
            Map<String, String> data = readGroup(group);
            return new ArrayList<>(data.keySet());
        } catch (Exception ignore) {
            return Collections.emptyList();
        }
    }

    public void importJson(String json) throws JSONException {
        // Each value goes through setValue, so unchanged values skip the store write. A group that
        // is not a JSON object throws part way, after earlier groups have already been written.
        JSONObject root = new JSONObject(json);
        for (final Iterator<String> iterator = root.keys(); iterator.hasNext(); ) {
            final String group = iterator.next();
            final JSONObject data = root.getJSONObject(group);
            for (final Iterator<String> it = data.keys(); it.hasNext(); ) {
                final String key = it.next();
                final String value = data.getString(key);
                setValue(new Label<>(group, key), value);
            }
        }
    }

    final List<Label<Label<String, String>, String>> getAllEntries() {
        synchronized (cache) {
            for (String group : getGroups()) {
                loadGroup(group);
            }
            final List<Label<Label<String, String>, String>> result = new ArrayList<>(cache.size());
            for (Map.Entry<Label<String, String>, String> entry : cache.entrySet()) {
                // Unlike toJson, NULL markers are not filtered here, so an entry may carry the
                // marker as its value.
                if (isExportable(entry.getKey())) {
                    result.add(new Label<>(entry.getKey(), entry.getValue()));
                }
            }
            return result;
        }
    }

    public void loadGroup(@NonNull String group) {
        // The store read happens under this lock, so concurrent calls for the same group read it
        // only once.
        synchronized (loadedGroups) {
            if (loadedGroups.contains(group)) {
                return;
            }
            final Map<String, String> data;
            try {
                data = readGroup(group);
            } catch (Exception ignore) {
                // On failure the group stays unmarked, so a later call retries it.
                return;
            }
            for (Map.Entry<String, String> entry : data.entrySet()) {
                cacheValue(group, entry.getKey(), entry.getValue());
            }
            // The group is marked only after all of its values are cached, so lookups never treat
            // a partly cached group as complete.
            loadedGroups.add(group);
        }
    }

    final void cacheValue(String group, String name, String value) {
        if (group == null) {
            return;
        }
        if (name != null) {
            cache.put(new Label<>(group, name), value != null ? value : NULL);
            return;
        }
        // A null name clears every cached entry of the group. Matching keys are collected first
        // and removed afterwards, so the key set is not changed while it is being walked.
        final Set<Label<String, String>> set = new HashSet<>();
        for (Label<String, String> entry : cache.keySet()) {
            if (group.equals(entry.first)) {
                set.add(entry);
            }
        }
        for (Label<String, String> key : set) {
            cache.remove(key);
        }
    }

    final void setValue(@NonNull Label<String, String> key, String value) {
        String oldValue = cache.get(key);
        // An equal cached value skips the write; a null value always goes to the store.
        if (oldValue != null && oldValue.equals(value)) {
            return;
        }
        try {
            writeValue(key.first, key.second, value);
            // The cache changes only after writeValue succeeds; on failure the old cached value
            // stays and the error is dropped.
            cache.put(key, value);
        } catch (Exception ignore) {
        }
    }

    final void removeValue(@NonNull Label<String, String> key) {
        try {
            deleteValue(key.first, key.second);
            // Caching the marker after a delete lets the next getValue return the default without
            // reading the store.
            cache.put(key, NULL);
        } catch (Exception ignore) {
        }
    }

    // Cached marker for a value known to be absent.
    static final String NULL = "__NULL__";

    /**
     * Returns null when the name is absent, which getValue turns into the NULL marker.
     */
    abstract String readValue(String group, String name);

    abstract List<String> readGroupNames();

    abstract Map<String, String> readGroup(String group);

    abstract void writeValue(String group, String name, String value);

    abstract void deleteValue(String group, String name);
}
