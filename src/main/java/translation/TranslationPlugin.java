package translation;

import android.content.Context;

import app.main.MainActivityBase;
import app.settings.ToastDuration;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.EnumOption;
import org.zenvovel.config.StringOption;

/**
 * Translates selected text with the translator chosen in the settings (DeepL or Google
 * Translate) and shows the result as an in-app notification.
 */
public final class TranslationPlugin {
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile TranslationPlugin instance;

    /**
     * always: hand the text to the translator's app when it has one; onError: only when the
     * service fails; ask: show the error with an action that opens the app.
     */
    public enum TranslateMode {
        always, onError, ask
    }

    /**
     * Gets the translated text.
     */
    public interface ResultCallback {
        void onResult(CharSequence translation);
    }

    /**
     * One translator's settings, stored under its name.
     */
    public static final class Settings {
        public final Context context;
        /**
         * A language code, or "detect" to let the service find it.
         */
        public final StringOption sourceLanguageOption;
        public final StringOption targetLanguageOption;
        public final EnumOption<TranslateMode> modeOption;
        /**
         * How long a result and an error stay on screen.
         */
        public final EnumOption<ToastDuration> resultOption;
        public final EnumOption<ToastDuration> errorOption;
        /**
         * Where the service is reached (scheme, host and port): the service's own host unless
         * set, e.g. to a server on this machine.
         */
        public final StringOption serverOption;

        Settings(Context context, String name, String server) {
            this.context = context;
            final ConfigManager config = ConfigManager.getInstance(context);
            // Each translator has its own group, so their settings don't overlap.
            final String group = "Translation:" + name;
            sourceLanguageOption = config.getStringOption(group, "source", "detect");
            // The device language when the settings are first built.
            targetLanguageOption = config.getStringOption(group, "target", Locale.getDefault().getLanguage());
            modeOption = config.getEnumOption(group, "mode", TranslateMode.onError);
            resultOption = config.getEnumOption(group, "resultDuration", ToastDuration.duration10);
            errorOption = config.getEnumOption(group, "errorDuration", ToastDuration.duration5);
            serverOption = config.getStringOption(group, "server", server);
        }
    }

    public abstract static class Translator {
        public final String name;
        public final Settings settings;
        private final String title;

        Translator(TranslationPlugin plugin, String name, String title, String server) {
            this.name = name;
            this.title = title;
            settings = new Settings(plugin.context, name, server);
        }

        /**
         * A property by key: "name", or "title" (the name shown to the user); null for others.
         */
        public Object get(String key) {
            // key must not be null; a switch on a null String throws.
            switch (key) {
                case "name":
                    return name;
                case "title":
                    return title;
                default:
                    return null;
            }
        }

        /**
         * onStart, if any, runs at once on the caller's thread; the translation runs in the
         * background.
         */
        abstract void requestTranslation(String text, Runnable onStart, MainActivityBase activity, ResultCallback callback);
    }

    private final Context context;
    /**
     * The name of the translator used.
     */
    public final StringOption translatorOption;
    private final List<Translator> translators;
    private volatile Translator current;

    private TranslationPlugin(Context context) {
        // Holding the application context keeps the singleton from pinning an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        translatorOption = ConfigManager.getInstance(this.context).getStringOption("Translation", "translator", "googleTranslate");
        // Order matters: find falls back to the first, Google.
        translators = Arrays.<Translator>asList(
            new TranslationUtil.GoogleTranslator(this),
            new TranslationUtil.DeepLTranslator(this)
        );
        // Volatile, so a choice made by update is seen by translate on any thread.
        current = find(translatorOption.getValue());
    }

    /**
     * Only the first call's context is used; later ones are ignored.
     */
    public static TranslationPlugin getInstance(Context context) {
        if (instance == null) {
            synchronized (TranslationPlugin.class) {
                if (instance == null) {
                    instance = new TranslationPlugin(context);
                }
            }
        }
        return instance;
    }

    /**
     * The translator with the name; the first one when none has it.
     */
    private Translator find(String name) {
        for (Translator t : translators) {
            // A null or unknown stored name matches none and gets the first translator.
            if (t.name.equals(name)) {
                return t;
            }
        }
        return translators.get(0);
    }

    public List<Translator> getTranslators() {
        return translators;
    }

    /**
     * Takes up the translator chosen in the settings, which may have changed meanwhile; then runs
     * onUpdated, if any.
     */
    public void update(Context context, Runnable onUpdated) {
        current = find(translatorOption.getValue());
        if (onUpdated != null) {
            onUpdated.run();
        }
    }

    /**
     * Translates the text. A single word loses the punctuation around it. top and bottom are the
     * selection's vertical bounds on screen. onStart, if any, runs at once.
     */
    public void translate(MainActivityBase activity, String text, boolean singleWord, int top, int bottom, Runnable onStart) {
        String request = text.trim();
        if (singleWord) {
            // \p{Punct} is ASCII punctuation, removed only at the ends: "\"don't,\"" becomes
            // "don't".
            request = request.replaceAll("^\\p{Punct}+|\\p{Punct}+$", "");
        }
        // onStart still runs when nothing is left to translate.
        if (request.isEmpty()) {
            if (onStart != null) {
                onStart.run();
            }
            return;
        }
        current.requestTranslation(request, onStart, activity, null);
    }
}
