package org.zenvovel.config;

import androidx.annotation.NonNull;

import app.list.Label;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One stored setting: a (group, name) key of a ConfigManager, held as a string with a default.
 * Listeners hear of each change made through this option.
 */
public abstract class ConfigOption {
    private final ConfigManager storage;
    private final Label<String, String> key;
    private final String defaultString;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    ConfigOption(@NonNull ConfigManager storage, @NonNull String group, @NonNull String name, String defaultString) {
        this.storage = storage;
        this.key = new Label<>(group, name);
        this.defaultString = defaultString;
    }

    /**
     * Passes defaultString to the storage as the value to use for a key with nothing stored.
     */
    final String getString() {
        return storage.getValue(key, defaultString);
    }

    /**
     * Setting the value already read does nothing: no write and no listener runs. A null value
     * throws NullPointerException.
     */
    final void setString(String value) {
        if (value.equals(getString())) {
            return;
        }
        storage.setValue(key, value);
        // Listeners run on the caller's thread after the write. The copy-on-write list gives a
        // snapshot, so a listener added during this loop is first called on the next change.
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    /**
     * The group the option is stored under, e.g. "Options" or "TTS".
     */
    public String getGroup() {
        return key.first;
    }

    public void addChangeListener(Runnable listener) {
        listeners.add(listener);
    }
}
