/*
 * Reads the width, height and diagonal in pixels from the display metrics of the given context's
 * resources.
 */
package app.list;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels.
 */
public class ScreenMetrics {
    private final DisplayMetrics metrics;

    public ScreenMetrics(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public int width() {
        return metrics.widthPixels;
    }

    public int height() {
        return metrics.heightPixels;
    }

    /**
     * The diagonal is rounded down: 1080 by 1920 gives 2202.
     */
    public int diagonal() {
        return (int) Math.hypot(metrics.widthPixels, metrics.heightPixels);
    }
}
