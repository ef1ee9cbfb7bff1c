/*
 * Decides whether the screen counts as e-ink and stores that answer as a boolean option. The
 * constructor derives its default from three probes in turn, stopping at the first that returns
 * true. getInstance builds one shared object on its first call and returns that object afterwards.
 */
package app.config;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import app.list.DeviceType;

import org.zenvovel.config.BooleanOption;
import org.zenvovel.config.ConfigManager;

public class EInkSettings {
    private static volatile EInkSettings instance;
    public final BooleanOption einkOption;

    @SuppressWarnings("deprecation")
    private EInkSettings(Context context) {
        final ConfigManager config = ConfigManager.getInstance(context);

        boolean defaultValue = DeviceType.detect().isEInk();
        // Each later probe runs only while the result is still false, and a throw inside a probe
        // leaves it false.
        if (!defaultValue) {
            // a display refreshing slower than 20 Hz is taken for an e-ink screen
            try {
                final Display display = ((WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                defaultValue = display.getRefreshRate() < 20f;
            } catch (Throwable th) {
            }
        }
        if (!defaultValue) {
            try {
                defaultValue = context.getPackageManager().hasSystemFeature("android.software.eink");
            } catch (Throwable th) {
            }
        }

        einkOption = config.getBooleanOption("EInk", "screenIsEInk", defaultValue);
    }

    /**
     * Later calls ignore their context and return the first object.
     */
    public static EInkSettings getInstance(Context context) {
        if (instance == null) {
            instance = new EInkSettings(context);
        }
        return instance;
    }
}
