package ob;

import android.content.Context;

import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.EnumOption;

/**
 * The user's answer on sending usage statistics.
 */
public class Settings {
    public enum Consent {
        unknown,
        allow,
        deny
    }

    public final EnumOption<Consent> consent;

    private static volatile Settings instance;

    private Settings(Context context) {
        // Read from section "Statistics", name "Consent"; unknown when no value is stored.
        consent = ConfigManager.getInstance(context).getEnumOption("Statistics", "Consent", Consent.unknown);
    }

    /**
     * Built on first call using that call's context; later calls return the same instance.
     */
    public static Settings getInstance(Context context) {
        if (instance == null) {
            instance = new Settings(context);
        }
        return instance;
    }
}
