package settings;

import android.content.Context;

import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.EnumOption;
import org.zenvovel.widget.AnimationType;

/**
 * Reading-view settings that are not layout options: the page-turn animation.
 */
public class AppSettings {
    private static volatile AppSettings instance;

    public final EnumOption<AnimationType> animationType;

    private AppSettings(Context context) {
        animationType = ConfigManager.getInstance(context).getEnumOption("Options", "Animation", AnimationType.slide);
    }

    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }
}
