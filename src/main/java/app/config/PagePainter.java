package app.config;

import android.content.Context;
import android.graphics.Color;

import app.list.ScreenInfo;

import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.IntegerRangeOption;

/**
 * The colours pages are painted in, after the colour profile chosen in ReaderOptions ("__day__"
 * or "__night__"), the screen they are painted on and the stored screen brightness.
 */
public final class PagePainter {
    public static final String DAY = "__day__";
    public static final String NIGHT = "__night__";

    private static volatile PagePainter instance;

    private final Context context;
    public final ScreenInfo screen;
    /**
     * The brightness level the reader last set, 0 to 100.
     */
    public final IntegerRangeOption screenBrightness;

    private PagePainter(Context context) {
        // Always the application context, as getInstance passes it.
        this.context = context;
        screen = ScreenInfo.getInstance(context);
        // Stored under LookNFeel / ScreenBrightness, kept within 0 to 100, and 50 when never set.
        screenBrightness = ConfigManager.getInstance(context).getIntegerRangeOption("LookNFeel", "ScreenBrightness", 0, 100, 50);
    }

    public static PagePainter getInstance(Context context) {
        if (instance == null) {
            instance = new PagePainter(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Any profile other than NIGHT paints as day.
     */
    public boolean isNight() {
        // The profile is read on every call, so a switch takes effect on the next paint without a
        // new instance.
        return NIGHT.equals(ReaderOptions.getInstance(context).colorProfile.getValue());
    }

    public int getBackgroundColor() {
        return isNight() ? Color.rgb(0, 0, 0) : Color.rgb(255, 255, 255);
    }

    public int getTextColor() {
        return isNight() ? Color.rgb(192, 192, 192) : Color.rgb(0, 0, 0);
    }

    public int getLinkColor() {
        return isNight() ? Color.rgb(96, 128, 255) : Color.rgb(33, 96, 180);
    }

    public int getSelectionColor() {
        return isNight() ? Color.rgb(82, 131, 194) : Color.rgb(130, 190, 255);
    }

    /**
     * The footer's text and progress bar.
     */
    public int getFooterColor() {
        return isNight() ? Color.rgb(136, 136, 136) : Color.rgb(96, 96, 96);
    }
}
