package app.style;

import android.content.Context;

import app.list.ScreenInfo;

import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.IntegerRangeOption;
import org.zenvovel.config.StringOption;

/**
 * The text style every paragraph starts from: font, font size in pixels and line spacing. The
 * page margins are in ReaderOptions.
 */
public class BaseStyle {
    public final StringOption fontFamilyOption;
    public final IntegerRangeOption fontSizeOption;
    /**
     * In tenths of the font size, e.g. 12 gives lines 1.2 font sizes apart.
     */
    public final IntegerRangeOption lineSpacingOption;

    /**
     * Each option key begins with the style's name, so styles loaded under different names keep
     * separate settings.
     */
    BaseStyle(Context context, String name) {
        final ConfigManager config = ConfigManager.getInstance(context);
        // The font size bound never drops below 72: at 120 dpi the default is 13 and the bound 72,
        // at 320 dpi 36 and 144.
        final int dpi = ScreenInfo.getInstance(context).getDpi();
        fontFamilyOption = config.getStringOption("Style", name + ":fontFamily", "sans-serif");
        // 18 pixels at 160 dpi, scaled with the density; at most four times that.
        fontSizeOption = config.getIntegerRangeOption("Style", name + ":fontSize", 5, Math.max(72, dpi * 72 / 160), dpi * 18 / 160);
        // Range 5 to 20 tenths, so lines are 0.5 to 2.0 font sizes apart.
        lineSpacingOption = config.getIntegerRangeOption("Style", name + ":lineSpacing", 5, 20, 12);
    }

    public float getLineSpacing() {
        return lineSpacingOption.getValue() / 10.0f;
    }
}
