/*
 * Records whether the library tables were created, kept as the boolean setting tablesCreated in
 * group library, which reads false until set.
 */
package org.zenvovel.config;

/**
 * Whether the library's database tables were made.
 */
public final class ConfigStore {
    private final BooleanOption initialized;

    public ConfigStore(ConfigManager config) {
        initialized = config.getBooleanOption("library", "tablesCreated", false);
    }

    public boolean isInitialized() {
        return initialized.getBoolean();
    }

    public void setInitialized(boolean value) {
        initialized.setBoolean(value);
    }
}
