package app.list;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * The screen's density and size, and the tap radius derived from the density.
 */
public final class ScreenInfo {
    private static volatile ScreenInfo instance;

    private final DisplayMetrics metrics;

    private ScreenInfo(Context context) {
        metrics = context.getApplicationContext().getResources().getDisplayMetrics();
    }

    /**
     * Only the first call's context is used; later calls get the same instance.
     */
    public static ScreenInfo getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenInfo(context);
        }
        return instance;
    }

    public int getDpi() {
        return metrics.densityDpi;
    }

    /**
     * A quarter inch in pixels, e.g. 40 at 160 dpi.
     */
    public int getTapRadius() {
        // Integer division: 420 dpi gives 105, and 150 dpi gives 37.
        return metrics.densityDpi / 4;
    }

    /**
     * Width and height in pixels.
     */
    public Point getSize() {
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
