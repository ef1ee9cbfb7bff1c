/*
 * Holds toast appearance options from the "Options" group, and getInstance creates them once: a
 * font size percentage and separate display durations for footnote and bookmark toasts.
 */
package app.settings;

import android.content.Context;

import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.EnumOption;
import org.zenvovel.config.IntegerRangeOption;

public class ToastSettings {
    public final IntegerRangeOption fontSizePercent;
    public final EnumOption<ToastDuration> footnoteToastDuration;
    public final EnumOption<ToastDuration> bookmarkToastDuration;

    private static volatile ToastSettings instance;

    private ToastSettings(Context context) {
        ConfigManager manager = ConfigManager.getInstance(context);

        // The font size percentage is bounded by 25 and 150 and is 90 when nothing is stored.
        fontSizePercent = manager.getIntegerRangeOption("Options", "ToastFontSizePercent", 25, 150, 90);
        // By default, footnote toasts last five seconds and bookmark toasts ten.
        footnoteToastDuration = manager.getEnumOption("Options", "FootnoteToastDuration", ToastDuration.duration5);
        bookmarkToastDuration = manager.getEnumOption("Options", "bookmarkToastDuration", ToastDuration.duration10);
    }

    public static ToastSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ToastSettings(context);
        }
        return instance;
    }
}
