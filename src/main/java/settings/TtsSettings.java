package settings;

import android.content.Context;

import java.util.Locale;

import org.zenvovel.config.BooleanOption;
import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.EnumOption;
import org.zenvovel.config.IntegerRangeOption;
import org.zenvovel.config.StringOption;

/**
 * Read-aloud settings: speech, pauses, highlighting, the sleep timer, the panel's layout and the
 * chosen voices.
 */
public class TtsSettings {
    private static volatile TtsSettings instance;

    /**
     * Which part of the read-aloud panel is open.
     */
    public enum PanelMode {
        /**
         * none means neither the details nor the timer part is open.
         */
        none, details, timer
    }

    /**
     * Voice list settings.
     */
    public static final class VoiceSettings {
        public final BooleanOption networkVoices;

        VoiceSettings(ConfigManager config) {
            networkVoices = config.getBooleanOption("TTS", "networkVoices", false);
        }

        /**
         * Whether voices that need the network are offered.
         */
        public boolean allowsNetworkVoices() {
            return networkVoices.getBoolean();
        }
    }

    private final ConfigManager config;

    /**
     * 100 is the normal rate; every 75 points doubles or halves it.
     */
    public final IntegerRangeOption speechRate;
    /**
     * 75 is the normal pitch; the engine gets (pitch + 25) / 100.
     */
    public final IntegerRangeOption pitch;
    /**
     * Silences in milliseconds after each sentence and after each paragraph.
     */
    public final IntegerRangeOption sentencePause;
    public final IntegerRangeOption paragraphPause;
    public final BooleanOption readBySentence;
    public final BooleanOption stopAfterSentence;
    public final BooleanOption highlighting;
    public final BooleanOption sleepTimerEnabled;
    public final IntegerRangeOption sleepTimerMinutes;
    public final EnumOption<PanelMode> panelMode;
    public final VoiceSettings voiceSettings;

    private TtsSettings(Context context) {
        config = ConfigManager.getInstance(context);
        // Range 25 to 250, default 100: 25 is half speed, 175 double and 250 four times normal.
        speechRate = config.getIntegerRangeOption("TTS", "speechRate", 25, 250, 100);
        // Range 0 to 175, default 75: the engine gets 0.25 at 0, 1.0 at 75 and 2.0 at 175.
        pitch = config.getIntegerRangeOption("TTS", "pitch", 0, 175, 75);
        // Up to 5000 ms each; 0, the default, adds no pause.
        sentencePause = config.getIntegerRangeOption("TTS", "sentencePause", 0, 5000, 0);
        paragraphPause = config.getIntegerRangeOption("TTS", "paragraphPause", 0, 5000, 0);
        readBySentence = config.getBooleanOption("TTS", "readBySentence", false);
        stopAfterSentence = config.getBooleanOption("TTS", "stopAfterSentence", false);
        highlighting = config.getBooleanOption("TTS", "highlighting", true);
        sleepTimerEnabled = config.getBooleanOption("TTS", "sleepTimerEnabled", false);
        // 1 to 999 minutes, 30 by default.
        sleepTimerMinutes = config.getIntegerRangeOption("TTS", "sleepTimerMinutes", 1, 999, 30);
        panelMode = config.getEnumOption("TTS", "panelMode", PanelMode.none);
        voiceSettings = new VoiceSettings(config);
    }

    /**
     * Only the first call's context is used.
     */
    public static TtsSettings getInstance(Context context) {
        if (instance == null) {
            instance = new TtsSettings(context);
        }
        return instance;
    }

    /**
     * The serialized voice chosen for a language; null when none was chosen.
     */
    public StringOption voiceOption(Locale locale) {
        // Keyed by language only, so en_US and en_GB share the key "voice:en".
        return config.getStringOption("TTS", "voice:" + locale.getLanguage(), null);
    }
}
