/*
 * Holds screen-chrome and screen-sleep options, mostly in the "LookNFeel" group of ConfigManager,
 * and getInstance creates them once. The constructor also carries values from two older options
 * into newer ones: the fullscreen flag sets the navigation-bar default, and the battery-level
 * number becomes a ScreenSleepPolicy. getStatusBarVisibility picks between the three-way option
 * and the on/off status-bar option by platform level.
 */
package app.settings;

import android.content.Context;
import android.os.Build;

import org.zenvovel.config.BooleanOption;
import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.EnumOption;
import org.zenvovel.config.IntegerRangeOption;

import app.list.DeviceType;
import app.main.StringRes;

public class StatusBarSettings {
    public final BooleanOption showStatusBar;
    public final EnumOption<StatusBarVisibility> statusBarVisibility28;
    public final BooleanOption transparentStatusBar;
    public final BooleanOption showActionBar;
    public final BooleanOption showNavigationBar;
    public final BooleanOption ignoreCutouts;
    public final BooleanOption disableButtonLights;
    public final EnumOption preventFromSleeping;
    public final BooleanOption enableBookMenuSwipeGesture;
    public final BooleanOption coverAsMenuBackground;

    private static volatile StatusBarSettings instance;

    /**
     * Three-way status-bar setting, read on API level 28 and above.
     */
    public enum StatusBarVisibility {
        alwaysShow(StringRes.statusBarAlwaysShow),

        showIfScreenHasNotchOnTop(StringRes.statusBarShowIfNotchOnTop),

        alwaysHide(StringRes.statusBarAlwaysHide);

        public int titleRes;

        StatusBarVisibility(int stringId) {
            titleRes = stringId;
        }
    }

    /**
     * Choices for keeping the screen from sleeping; titleRes holds each label.
     */
    public enum ScreenSleepPolicy {
        always(StringRes.preventSleepAlways),
        battery_above_25_percent(StringRes.preventSleepBatteryAbove25),
        battery_above_50_percent(StringRes.preventSleepBatteryAbove50),
        two_minutes(StringRes.preventSleepTwoMinutes),
        five_minutes(StringRes.preventSleepFiveMinutes),
        never(StringRes.preventSleepNever);

        public int titleRes;

        ScreenSleepPolicy(int stringId) {
            titleRes = stringId;
        }
    }

    private StatusBarSettings(Context context) {
        ConfigManager manager = ConfigManager.getInstance(context);
        showStatusBar = manager.getBooleanOption("LookNFeel", "ShowStatusBar", false);
        statusBarVisibility28 = manager.getEnumOption("LookNFeel", "ShowStatusBar28", StatusBarVisibility.showIfScreenHasNotchOnTop);
        transparentStatusBar = manager.getBooleanOption("LookNFeel", "transparentStatusBar", true);
        showActionBar = manager.getBooleanOption("LookNFeel", "ShowActionBarNew", false);
        // The default is the inverse of the older FullscreenMode flag, so with that flag at its
        // default of true, the navigation bar option starts off.
        showNavigationBar = manager.getBooleanOption("LookNFeel", "showNavigationBar", !manager.getBooleanOption("LookNFeel", "FullscreenMode", true).getBoolean());
        // The default comes from the detected device type.
        ignoreCutouts = manager.getBooleanOption("LookNFeel", "ignoreCutouts", DeviceType.detect().defaultIgnoreCutouts());
        disableButtonLights = manager.getBooleanOption("LookNFeel", "DisableButtonLights", true);
        preventFromSleeping = manager.getEnumOption("LookNFeel", "preventFromSleeping", ScreenSleepPolicy.battery_above_50_percent);

        // Handle old options:
        IntegerRangeOption batteryLevelOption = manager.getIntegerRangeOption("LookNFeel", "BatteryLevelToTurnScreenOff", 0, 100, 50);
        // Maps the old battery level, with range 0 to 100 and default 50, to a policy: 0 gives
        // always, 25 gives battery_above_25_percent and 100 gives never. 50 or any other number
        // leaves preventFromSleeping unchanged.
        switch (batteryLevelOption.getValue()) {
            case 0:
                preventFromSleeping.setValue(ScreenSleepPolicy.always);
                break;
            case 25:
                preventFromSleeping.setValue(ScreenSleepPolicy.battery_above_25_percent);
                break;
            case 100:
                preventFromSleeping.setValue(ScreenSleepPolicy.never);
                break;
            case 50:
            default:
                break;
        }
        // Resetting to 50 makes the next construction fall into the no-op case, so a policy the
        // user picks later is not overwritten again.
        batteryLevelOption.setValue(50);

        enableBookMenuSwipeGesture = manager.getBooleanOption("LookNFeel", "EnableBookMenuSwipeGesture", false);
        coverAsMenuBackground = manager.getBooleanOption("Options", "CoverAsMenuBackground", true);
    }

    public static StatusBarSettings getInstance(Context context) {
        if (instance == null) {
            instance = new StatusBarSettings(context);
        }
        return instance;
    }

    public StatusBarVisibility getStatusBarVisibility() {
        // From API 28 the three-way option is used. Below that, the old flag maps true to
        // alwaysShow and false to alwaysHide, so showIfScreenHasNotchOnTop is never returned
        // there.
        if (Build.VERSION.SDK_INT >= 28) {
            return statusBarVisibility28.getValue();
        }
        return showStatusBar.getBoolean() ? StatusBarVisibility.alwaysShow : StatusBarVisibility.alwaysHide;
    }
}
