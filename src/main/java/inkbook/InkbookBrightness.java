package inkbook;

import android.content.Context;
import android.provider.Settings;

/**
 * The frontlight of an inkBOOK reader, which follows the system brightness setting (0..255);
 * levels are percents.
 */
public abstract class InkbookBrightness {
    public static boolean isAvailable(Context context) {
        // Writing the setting needs the write-settings permission; this reports whether it is
        // granted.
        return Settings.System.canWrite(context);
    }

    public static void setBrightness(int level, Context context) {
        // No clamping: 50 gives 127, and a level above 100 gives more than 255.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, level * 255 / 100);
    }

    public static int getBrightness(Context context) throws Settings.SettingNotFoundException {
        // Integer division loses a step: 127 gives 49, so setting 50 reads back as 49.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;
    }
}
