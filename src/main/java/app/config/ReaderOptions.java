/*
 * Builds the reader's page layout, indicator, colour, brightness and selection options, with
 * defaults derived from screen size, device model and the e-ink setting. A single shared object is
 * kept. getInstance rebuilds it when a reset is pending, which reload or a change to the e-ink
 * option requests, so callers should fetch it again rather than hold an old reference.
 */
package app.config;

import android.content.Context;

import app.list.DeviceType;
import app.list.ScreenMetrics;

import app.res.AnimationIds;

import org.zenvovel.config.BooleanOption;
import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.StringOption;
import org.zenvovel.config.EnumOption;
import org.zenvovel.config.IntegerRangeOption;

public class ReaderOptions {
    private static volatile ReaderOptions instance;
    /**
     * Set by markResetPending and cleared by getInstance once it has built a fresh object.
     */
    private static volatile boolean resetPending;

    public final EnumOption<TwoColumnMode> twoColumnView;
    public final IntegerRangeOption leftMargin;
    public final IntegerRangeOption rightMargin;
    public final IntegerRangeOption topMargin;
    public final IntegerRangeOption bottomMargin;
    public final IntegerRangeOption spaceBetweenColumns;
    public final EnumOption<IndicatorType> indicatorType;
    public final StringOption colorProfile;
    public final BooleanOption allowBrightnessAdjust;
    public final IntegerRangeOption minBrightnessLevel;
    public final BooleanOption extraDimming;
    public final BooleanOption moveCursorWithFinger;
    public final BooleanOption scrollOnSelection;
    public final IntegerRangeOption selectionHeightPercent;

    public enum TwoColumnMode {
        none(AnimationIds.twoColumnNone),
        horizontal(AnimationIds.twoColumnHorizontal),
        vertical(AnimationIds.twoColumnVertical),
        both(AnimationIds.twoColumnBoth);

        public int value;

        TwoColumnMode(int value) {
            this.value = value;
        }
    }

    public enum IndicatorType {
        none(AnimationIds.indicatorNone),
        scroller(AnimationIds.indicatorScroller),
        scrollerAsProgress(AnimationIds.indicatorScrollerAsProgress),
        footer(AnimationIds.indicatorFooter),
        footerOldStyle(AnimationIds.indicatorFooterOldStyle);

        public int value;

        IndicatorType(int value) {
            this.value = value;
        }
    }


    private ReaderOptions(Context context) {
        final ScreenMetrics metrics = new ScreenMetrics(context.getApplicationContext());
        final int width = metrics.width();
        final int height = metrics.height();
        final int diagonal = metrics.diagonal();
        // The margin default is the smaller of a fifth of the width and a thirtieth of the lesser
        // of height and diagonal; for width 1080, height 2000 and diagonal 300 it is min(216, 10)
        // = 10.
        final int defaultMargin = Math.min(width / 5, Math.min(height, diagonal) / 30);

        final ConfigManager config = ConfigManager.getInstance(context);
        // Two columns default to horizontal when height² + diagonal² ≥ 42·width²: width 10, height
        // 60 and diagonal 20 give 4000 < 4200, so none; height 65 gives 4625, so horizontal.
        twoColumnView = config.getEnumOption(
            "Options",
            "TwoColumnView",
            height * height + diagonal * diagonal >= 42 * width * width
                ? TwoColumnMode.horizontal
                : TwoColumnMode.none
        );
        leftMargin = config.getIntegerRangeOption("Options", "LeftMargin", 0, 300, defaultMargin);
        rightMargin = config.getIntegerRangeOption("Options", "RightMargin", 0, 300, defaultMargin);
        topMargin = config.getIntegerRangeOption("Options", "TopMargin", 0, 300, 15);
        bottomMargin = config.getIntegerRangeOption("Options", "BottomMargin", 0, 300, 20);
        // The column gap defaults to three margins, so the margin of 10 above gives 30.
        spaceBetweenColumns = config.getIntegerRangeOption("Options", "SpaceBetweenColumns", 0, 300, defaultMargin * 3);
        indicatorType = config.getEnumOption("Options", "IndicatorType", IndicatorType.footer);
        colorProfile = config.getStringOption("Options", "ColorProfile", PagePainter.DAY);
        allowBrightnessAdjust = config.getBooleanOption("LookNFeel", "AllowScreenBrightnessAdjustment", true);
        int defaultValue;
        // Only the XIAOMI_MI_A3 type raises the default minimum brightness, to 3 of the 1–10
        // range; every other type gets 1.
        switch (DeviceType.detect()) {
            case XIAOMI_MI_A3:
                defaultValue = 3;
                break;
            default:
                defaultValue = 1;
        }
        minBrightnessLevel = config.getIntegerRangeOption("LookNFeel", "MinScreenBrightnessLevel", 1, 10, defaultValue);
        // Extra dimming and the finger-driven cursor both default to on only when the screen is
        // not treated as e-ink.
        extraDimming = config.getBooleanOption("LookNFeel", "enableExtraScreenDimming", !EInkSettings.getInstance(context).einkOption.getBoolean());
        moveCursorWithFinger = config.getBooleanOption("Options", "moveSelectionCursorWithFinger", !EInkSettings.getInstance(context).einkOption.getBoolean());
        scrollOnSelection = config.getBooleanOption("Options", "scrollOnSelection", true);
        selectionHeightPercent = config.getIntegerRangeOption("Options", "selectionHeightPercent", 0,  100, 50);
    }

    public static ReaderOptions getInstance(Context context) {
        // The listener is registered inside the null check, so it is added once even though later
        // rebuilds replace the object.
        if (instance == null) {
            // defaults depend on the e-ink setting, so rebuild after it changes
            EInkSettings.getInstance(context).einkOption.addChangeListener(() -> markResetPending());
            instance = new ReaderOptions(context);
        }
        // A pending reset discards the current object, even one just built above, and reads every
        // option again with this call's context.
        if (resetPending) {
            instance = new ReaderOptions(context);
            resetPending = false;
        }
        return instance;
    }

    /**
     * The options are read again on the next getInstance, after settings changed elsewhere.
     */
    public void reload() {
        markResetPending();
    }

    /**
     * Shared by reload and the e-ink change listener; it only sets the flag and builds nothing.
     */
    private static void markResetPending() {
        resetPending = true;
    }
}
