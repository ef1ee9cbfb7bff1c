package app.list;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The backlight of one activity's window, from 0 to 1.
 */
public abstract class BrightnessUtil {
    public static void setBrightness(Activity activity, float brightness) {
        final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // Clamped to 0.01..1: 1.5 gives 1 and -1 gives 0.01, so this never hands the window back
        // to the system brightness.
        attrs.screenBrightness = Math.max(0.01f, Math.min(1.0f, brightness));
        activity.getWindow().setAttributes(attrs);
    }

    /**
     * Null while the window follows the system brightness.
     */
    public static Float getBrightness(Activity activity) {
        final float brightness = activity.getWindow().getAttributes().screenBrightness;
        // Any negative value, such as BRIGHTNESS_OVERRIDE_NONE, means the system brightness.
        return brightness < 0 ? null : brightness;
    }
}
