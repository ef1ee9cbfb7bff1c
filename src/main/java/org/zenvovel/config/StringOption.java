/*
 * The untyped option: getValue and setValue pass the stored string through unchanged, so no
 * parsing or clamping applies.
 */
package org.zenvovel.config;

import androidx.annotation.NonNull;

public class StringOption extends ConfigOption {
    StringOption(@NonNull ConfigManager storage, @NonNull String group, @NonNull String name, String defaultValue) {
        super(storage, group, name, defaultValue);
    }

    public String getValue() {
        return getString();
    }

    public void setValue(String value) {
        setString(value);
    }
}
