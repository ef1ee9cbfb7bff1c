/*
 * Holds the one option saying what an image tap does. It is read from the config under group
 * "Options" and name "ImageTappingAction", and defaults to openImageView.
 */
package config;

import android.content.Context;

import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.EnumOption;

/**
 * What a tap on an image of the text does.
 */
public final class ImageTapSettings {
    public enum ImageTapMode { none, openImageView }

    /**
     * volatile, so an instance stored by one thread is seen by the others.
     */
    private static volatile ImageTapSettings instance;

    public final EnumOption<ImageTapMode> option;

    private ImageTapSettings(Context context) {
        option = ConfigManager.getInstance(context).getEnumOption("Options", "ImageTappingAction", ImageTapMode.openImageView);
    }

    /**
     * The context of the first call builds the instance; later calls return that instance and
     * ignore their context.
     */
    public static ImageTapSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ImageTapSettings(context);
        }
        return instance;
    }
}
