/*
 * Holds the single screen-orientation option, stored as "Orientation" in the "LookNFeel" group,
 * with ScreenOrientation.system when nothing is stored. getInstance creates it once and returns
 * the same object on later calls.
 */
package app.settings;

import android.content.Context;

import app.list.ScreenOrientation;

import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.EnumOption;

public class ScreenOrientationSettings {
    public final EnumOption orientation;

    private static volatile ScreenOrientationSettings instance;

    private ScreenOrientationSettings(Context context) {
        ConfigManager manager = ConfigManager.getInstance(context);
        orientation = manager.getEnumOption("LookNFeel", "Orientation", ScreenOrientation.system);
    }

    public static ScreenOrientationSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenOrientationSettings(context);
        }
        return instance;
    }
}
