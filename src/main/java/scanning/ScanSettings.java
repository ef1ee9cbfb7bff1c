/*
 * Reads two Scanning options from ConfigManager and keeps them in one process-wide instance: the
 * scan scope, with bookFolders as its default, and the log flag, with false as its default.
 */
package scanning;

import android.content.Context;

import org.zenvovel.config.BooleanOption;
import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.EnumOption;

/**
 * Which files a library scan reads as books, and whether it logs what it scans.
 */
public final class ScanSettings {
    public enum ScanScope {
        allFiles, bookFolders
    }

    private static volatile ScanSettings instance;

    public final EnumOption<ScanScope> scope;
    public final BooleanOption logEnabled;

    private ScanSettings(Context context) {
        final ConfigManager config = ConfigManager.getInstance(context);
        scope = config.getEnumOption("Scanning", "scope", ScanScope.bookFolders);
        logEnabled = config.getBooleanOption("Scanning", "log", false);
    }

    /**
     * The first call's context builds the instance; later calls return that same instance and
     * ignore their context argument.
     */
    public static ScanSettings get(Context context) {
        if (instance == null) {
            instance = new ScanSettings(context);
        }
        return instance;
    }
}
