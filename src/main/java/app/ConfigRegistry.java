/*
 * Builds a new ConfigStore over the shared ConfigManager on each call.
 */
package app;

import android.content.Context;

import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.ConfigStore;

public abstract class ConfigRegistry {
    public static ConfigStore get(Context context) {
        return new ConfigStore(ConfigManager.getInstance(context));
    }
}
