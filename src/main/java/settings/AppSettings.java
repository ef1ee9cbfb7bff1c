package settings;

import android.content.Context;

import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.EnumOption;
import org.zenvovel.widget.AnimationType;

/**
 * Reading-view settings that are not layout options: the page-turn animation and page turning.
 */
public class AppSettings {
    private static volatile AppSettings instance;

    public final EnumOption<AnimationType> animationType;
    public final EnumOption<PageTurning> pageTurningOption;

    /**
     * Whether pages may be turned by the page-turn commands.
     */
    public enum PageTurning {
        /**
         * enabled is what callers test; on and off only name the two values.
         */
        on(true), off(false);

        public final boolean enabled;

        PageTurning(boolean enabled) {
            this.enabled = enabled;
        }
    }

    private AppSettings(Context context) {
        // Defaults are slide animation and page turning on, both stored in section "Options".
        animationType = ConfigManager.getInstance(context).getEnumOption("Options", "Animation", AnimationType.slide);
        pageTurningOption = ConfigManager.getInstance(context).getEnumOption("Options", "PageTurning", PageTurning.on);
    }

    /**
     * Only the first call's context is used; the instance then lives in the static field for the
     * process.
     */
    public static AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }
}
