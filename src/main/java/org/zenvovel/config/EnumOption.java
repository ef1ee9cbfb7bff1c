package org.zenvovel.config;

import androidx.annotation.NonNull;

/**
 * An enum value stored by its name; an unknown stored name reads as the default.
 */
public final class EnumOption<T extends Enum<T>> extends ConfigOption {
    private final T defaultValue;

    EnumOption(@NonNull ConfigManager storage, @NonNull String group, @NonNull String name, @NonNull T defaultValue) {
        // The default is stored as the constant's name, so it reads back through valueOf.
        super(storage, group, name, defaultValue.name());
        this.defaultValue = defaultValue;
    }

    public T getValue() {
        try {
            // Names are matched exactly and case-sensitively. A stored name with no matching
            // constant reads as defaultValue instead of throwing.
            return Enum.valueOf(defaultValue.getDeclaringClass(), getString());
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    public void setValue(T value) {
        setString(value.name());
    }
}
