package org.zenvovel.tts;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import common.base.prefs.CustomPreference;
import common.base.serial.BookSerializer;
import common.base.util.EngineEntry;
import common.base.util.ThemeIcons;
import org.zenvovel.common.android.BasePreferenceActivity;
import org.zenvovel.library.Library;
import org.zenvovel.tts.VoiceUtils.LanguageKey;
import org.zenvovel.tts.voice.DefaultVoice;
import org.zenvovel.tts.voice.Voice;
import org.geometerplus.fbreader.book.Book;

public class SelectVoiceActivity extends BasePreferenceActivity {
    private HashMap<String,TextToSpeech> speechByPackage
        = new HashMap<String,TextToSpeech>();
    private HashMap<String,TextToSpeech.EngineInfo> engineInfoByPackage
        = new HashMap<String,TextToSpeech.EngineInfo>();
    Book book;
    private TextToSpeech engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a readable book there is nothing to save a voice for, so the activity closes at
        // once.
        book = new BookSerializer().deserialize(getIntent().getStringExtra("keyBook"));
        if (book == null) {
            finish();
            return;
        }
        setTitleAndSubtitle(getText(StringRes.tts_select_voice_title).toString(), book.getTitle());
    }

    @Override
    protected void onDestroy() {
        // Every per-package engine and the default engine are shut down so their service
        // connections are released with the activity.
        for (String pack : speechByPackage.keySet()) {
            speechByPackage.get(pack).shutdown();
        }
        speechByPackage.clear();
        if (engine != null) {
            engine.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected PreferenceFragment createFragment() {
        return new VoicePreferenceFragment();
    }

    public static final class VoicePreferenceFragment extends PreferenceFragment {
        private Preference sampleButton;
        Voice selectedVoice;
        TreeMap<LanguageKey,ArrayList<Voice>> voicesByLanguage;
        RefreshablePreference voicePreference;
        int engineCount = 0;

        private HashMap<String,String> samplePhrases; // lang->phrase

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);
            final SelectVoiceActivity activity = (SelectVoiceActivity) getActivity();
            final PreferenceScreen root = getPreferenceManager().createPreferenceScreen(activity);
            setPreferenceScreen(root);

            samplePhrases = VoiceUtils.loadSamplePhrases(activity, ArrayRes.tts_sample_phrases);

            final TextToSpeech.OnInitListener initListener =
                new TtsInitListener(this, activity);
            // The count starts at one for the default engine created on the next line, then gains
            // one per installed engine; each of these TextToSpeech instances reports to the same
            // init listener.
            engineCount = 1;
            activity.engine = new TextToSpeech(activity, initListener);
            // getEngines() is called right after construction, before initialization completes;
            // every listed engine gets its own TextToSpeech keyed by package name, and its
            // EngineInfo is kept under the same key.
            for (TextToSpeech.EngineInfo engineInfo : activity.engine.getEngines()) {
                ++engineCount;
                activity.speechByPackage.put(engineInfo.name,
                        new TextToSpeech(activity, initListener, engineInfo.name));
                activity.engineInfoByPackage.put(engineInfo.name, engineInfo);
            }
            return v;
        }

        final void populateScreen(SelectVoiceActivity activity, Book book) {
            final PreferenceScreen root = getPreferenceScreen();
            // The screen is rebuilt from scratch each time, so calling this again does not
            // duplicate preferences.
            root.removeAll();

            // voices
            ArrayList<EngineEntry> enginePropertiesList = new ArrayList<EngineEntry>();
            for (HashMap.Entry<String,TextToSpeech> entry : activity.speechByPackage.entrySet()) {
                enginePropertiesList.add(new EngineEntry(entry.getValue(),
                        activity.engineInfoByPackage.get(entry.getKey())));
            }
            voicesByLanguage = Voice.collectVoices(activity, enginePropertiesList);
            final Locale savedLocale = VoiceUtils.localeForLanguage(book.getLanguage());
            final Voice savedVoice = VoiceUtils.loadVoice(Library.instance(activity), book, savedLocale);
            // A saved default voice carries only a locale, so it is resolved to the best concrete
            // voice for that language; any other saved voice is used as is.
            if (savedVoice instanceof DefaultVoice) {
                selectedVoice = findBestVoice(savedVoice.locale);
            } else {
                selectedVoice = savedVoice;
            }

            final Preference languagePreference =
                new LanguagePreference(this, activity, activity);
            languagePreference.setTitle(StringRes.tts_language);
            root.addPreference(languagePreference);

            voicePreference = new VoicePreference(this, activity, activity);
            voicePreference.setTitle(StringRes.tts_voice);
            root.addPreference(voicePreference);

            sampleButton = new Preference(activity);
            sampleButton.setOnPreferenceClickListener(
                    new SampleClickListener(this, activity));
            sampleButton.setIcon(
                    ThemeIcons.tintedIcon(activity, DrawableRes.tts_play_sample, ColorRes.text_primary));
            // The sample summary depends on the chosen voice's language, so selectedVoice must be
            // set before this call.
            showSampleText(selectedVoice.locale.getLanguage());
            root.addPreference(sampleButton);

            Preference systemSettings = new Preference(activity);
            systemSettings.setTitle(StringRes.tts_system_settings);
            systemSettings.setSummary(StringRes.tts_system_settings_summary);
            systemSettings.setOnPreferenceClickListener(
                    new SystemSettingsClickListener(this, activity));
            root.addPreference(systemSettings);
        }

        private void showSampleText(String language) {
            // A bundled phrase for the language takes precedence; below API 18 with no bundled
            // phrase, the summary is left unchanged.
            final String phrase = samplePhrases.get(language);
            if (phrase != null) {
                sampleButton.setSummary(phrase);
            } else if (Build.VERSION.SDK_INT >= 18) {
                // ask the voice's engine for its own sample text; the result arrives in onActivityResult
                final Locale loc = selectedVoice.locale;

                final Intent intent = new Intent("android.speech.tts.engine.GET_SAMPLE_TEXT");
                intent.putExtra("language", loc.getLanguage());
                intent.putExtra("country", loc.getCountry());
                intent.putExtra("variant", loc.getVariant());
                intent.setPackage(selectedVoice.packageName);
                // The request code comes from the voice's string form, so a result can be traced
                // to the voice that asked for it. Math.abs keeps it non-negative for every hash
                // except Integer.MIN_VALUE, whose absolute value stays negative.
                startActivityForResult(intent, Math.abs(selectedVoice.toString().hashCode()));
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A cancelled or empty result keeps the current summary.
            if (data == null) {
                return;
            }
            // Locks on the fragment, so the summary update is serialized with any other code that
            // synchronizes on it.
            synchronized (this) {
                final String sampleText = data.getStringExtra("sampleText");
                if (sampleText != null) {
                    sampleButton.setSummary(sampleText);
                }
            }
        }

        private void saveVoiceForBook(SelectVoiceActivity activity) {
            VoiceUtils.saveVoice(Library.instance(activity), activity.book, selectedVoice);
        }

        private Voice findBestVoice(Locale locale) {
            final SelectVoiceActivity activity = (SelectVoiceActivity)getActivity();
            // Narrows the locale to its language before choosing, so a saved country or variant
            // does not restrict which voices are compared.
            locale = VoiceUtils.localeForLanguage(locale.getLanguage());
            try {
                // Failures from the engine are swallowed; the default voice below is still built
                // for whatever language the engine is left with.
                activity.engine.setLanguage(locale);
            } catch (Throwable e) {
            }
            final Voice defaultVoice = new DefaultVoice(locale).forEngine(activity.engine);
            Voice bestVoice = defaultVoice;
            // Starting below any score lets the first candidate replace the default; when the
            // language has no voices, the default voice is returned. On equal scores the earlier
            // voice wins.
            int bestScore = -1;

            for (Voice voice : voicesFor(new LanguageKey(locale))) {
                final int score = defaultVoice.matchScore(voice);
                if (score > bestScore) {
                    bestScore = score;
                    bestVoice = voice;
                }
            }
            return bestVoice;
        }

        final void speak(SelectVoiceActivity activity, Voice voice, String text) {
            final TextToSpeech speech;
            // A voice without a package name is played through the default engine.
            if (voice.packageName != null) {
                speech = activity.speechByPackage.get(voice.packageName);
            } else {
                speech = activity.engine;
            }
            voice.applyTo(speech);
            // QUEUE_FLUSH drops any sample still being spoken, so repeated taps do not queue up.
            speech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }

        private List<Voice> voicesFor(LanguageKey lkey) {
            final List<Voice> localeVoices =
                voicesByLanguage.get(lkey);
            if (localeVoices != null) {
                return localeVoices;
            } else {
                // An unknown language yields an empty list instead of null, so callers can iterate
                // without checking.
                return Collections.emptyList();
            }
        }
    }

    static abstract class RefreshablePreference extends CustomPreference {
        public RefreshablePreference(Context context) {
            super(context);
        }

        public void refresh() {
            notifyChanged();
        }
    }
}
