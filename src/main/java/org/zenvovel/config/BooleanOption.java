/*
 * Stores a boolean as the text "true" or "false" in a string option; any stored text other than
 * exactly "true" reads as false.
 */
package org.zenvovel.config;

import androidx.annotation.NonNull;

public final class BooleanOption extends StringOption {
    BooleanOption(
            @NonNull ConfigManager storage,
            @NonNull String group,
            @NonNull String name,
            final boolean defaultValue
    ) {
        super(storage, group, name, defaultValue ? "true" : "false");
    }

    public boolean getBoolean() {
        return "true".equals(getValue());
    }

    public void setBoolean(boolean value) {
        setValue(value ? "true" : "false");
    }
}
