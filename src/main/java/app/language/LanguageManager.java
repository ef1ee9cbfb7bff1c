package app.language;

import android.content.Context;

import java.util.Locale;

/**
 * The language of the open book, which the page layout uses for the text it lays out. A book
 * without a language uses the device's.
 */
public final class LanguageManager {
    private static volatile LanguageManager instance;

    private volatile String language = Locale.getDefault().getLanguage();

    private LanguageManager() {
    }

    /**
     * The context is not used; every caller shares one instance.
     */
    public static LanguageManager get(Context context) {
        if (instance == null) {
            instance = new LanguageManager();
        }
        return instance;
    }

    public void apply(String language) {
        // Null or empty falls back to the device's language as it is at the time of this call.
        this.language = language != null && !language.isEmpty() ? language : Locale.getDefault().getLanguage();
    }

    public String getLanguage() {
        return language;
    }

    /**
     * The codes of the languages a book can be marked with: the ISO 639 ones.
     */
    public String[] languageCodes() {
        // Two-letter codes, such as "en".
        return Locale.getISOLanguages();
    }
}
