package locale;

import android.content.Context;

import java.util.Locale;

/**
 * The locale the app's resources are shown in, or the fallback when none is set.
 */
public abstract class LocaleResolver {
    @SuppressWarnings("deprecation")
    public static Locale resolveLocale(Context context, Locale fallback) {
        // Configuration.locale is deprecated but still read here; it can be null, hence the
        // fallback.
        final Locale locale = context.getResources().getConfiguration().locale;
        return locale != null ? locale : fallback;
    }
}
