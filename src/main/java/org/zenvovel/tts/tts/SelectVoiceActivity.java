/*
 * Lets the user pick the voice a book is read with, using every installed text-to-speech engine.
 * The activity creates one engine object for the default engine and one per installed engine, all
 * sharing a single init listener that counts them down. When the count reaches zero, the
 * preference fragment builds the screen from the voices grouped by language. Each later choice of
 * language or voice is saved for the book at once, and refreshes the summaries that depend on it.
 * All engines are shut down when the activity is destroyed.
 */
package org.zenvovel.tts.tts;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import app.list.Label;
import org.zenvovel.book.Book;
import org.zenvovel.book.BookConverters;
import org.zenvovel.tts.tts.TtsUtils.LocaleInfo;
import tts.DefaultVoiceData;
import tts.VoiceData;

/**
 * Chooses the voice a book is read with: its language, the voice, a sample, and the system TTS
 * settings. The choice is saved for the book and as its language's default.
 */
public class SelectVoiceActivity extends AppCompatActivity {
    /**
     * Engine objects keyed by engine package name. speak looks them up by a voice's package, and
     * onDestroy shuts every one down.
     */
    private HashMap<String,TextToSpeech> speechByPackage
        = new HashMap<String,TextToSpeech>();
    /**
     * Engine descriptions under the same keys as speechByPackage, so populateScreen can pair each
     * engine object with its info.
     */
    private HashMap<String,TextToSpeech.EngineInfo> engineInfoByPackage
        = new HashMap<String,TextToSpeech.EngineInfo>();
    Book book;
    private TextToSpeech engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a book there is nothing to save a voice for, so the activity closes before any
        // engine is created.
        book = BookConverters.deserializeBook(getIntent().getStringExtra("keyBook"));
        if (book == null) {
            finish();
            return;
        }
        setTitle(VoiceRes.tts_select_voice_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(book.getTitle());
        }
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, createFragment())
                .commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Every engine object holds a connection to its engine service; shutting each down
        // releases it. The default engine is released separately below.
        for (String pack : speechByPackage.keySet()) {
            speechByPackage.get(pack).shutdown();
        }
        speechByPackage.clear();
        if (engine != null) {
            engine.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Kept apart from onCreate so the fragment the activity shows comes from one overridable
     * place.
     */
    protected PreferenceFragmentCompat createFragment() {
        return new VoicePreferenceFragment();
    }

    public static final class VoicePreferenceFragment extends PreferenceFragmentCompat {
        private Preference sampleButton;
        VoiceData selectedVoice;
        TreeMap<LocaleInfo,ArrayList<VoiceData>> voicesByLanguage;
        RefreshablePreference voicePreference;
        /**
         * Engines still waiting for their init callback; populateScreen runs when this reaches
         * zero.
         */
        int engineCount = 0;

        /**
         * Loaded once per fragment; showSampleText prefers these phrases over asking the engine.
         */
        private HashMap<String,String> samplePhrases; // lang->phrase

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            final SelectVoiceActivity activity = (SelectVoiceActivity) getActivity();
            final PreferenceScreen root = getPreferenceManager().createPreferenceScreen(activity);
            setPreferenceScreen(root);

            samplePhrases = TtsUtils.loadStringMap(activity, VoiceRes.tts_sample_phrases);

            final TextToSpeech.OnInitListener initListener =
                new TtsInitListener(this, activity);
            // Starts at 1 to count the default engine created on the next line, then grows by one
            // for each engine from getEngines. With two engines installed it starts at 3, and the
            // third onInit callback builds the screen.
            engineCount = 1;
            activity.engine = new TextToSpeech(activity, initListener);
            for (TextToSpeech.EngineInfo engineInfo : activity.engine.getEngines()) {
                ++engineCount;
                activity.speechByPackage.put(engineInfo.name,
                        new TextToSpeech(activity, initListener, engineInfo.name));
                activity.engineInfoByPackage.put(engineInfo.name, engineInfo);
            }
        }

        final void populateScreen(SelectVoiceActivity activity, Book book) {
            final PreferenceScreen root = getPreferenceScreen();
            // Clearing first means a repeated call rebuilds the screen instead of adding a second
            // set of preferences.
            root.removeAll();

            // voices
            ArrayList<Label<TextToSpeech,TextToSpeech.EngineInfo>> enginePropertiesList = new ArrayList<Label<TextToSpeech,TextToSpeech.EngineInfo>>();
            for (HashMap.Entry<String,TextToSpeech> entry : activity.speechByPackage.entrySet()) {
                enginePropertiesList.add(new Label<TextToSpeech,TextToSpeech.EngineInfo>(entry.getValue(),
                        activity.engineInfoByPackage.get(entry.getKey())));
            }
            // The map from language to voices that both dialogs and findBestVoice read; it stays
            // unchanged until the next populateScreen.
            voicesByLanguage = VoiceData.groupByLocale(activity, enginePropertiesList);
            final VoiceData savedVoice = TtsUtils.loadVoice(activity, book);
            // A stored default entry names only a locale, so it is resolved here to a concrete
            // voice. The dialogs can then mark it as checked and speak can route it to an engine.
            if (savedVoice instanceof DefaultVoiceData) {
                selectedVoice = findBestVoice(savedVoice.locale);
            } else {
                selectedVoice = savedVoice;
            }

            final Preference languagePreference =
                new LanguagePreference(this, activity, activity);
            languagePreference.setTitle(VoiceRes.tts_language);
            root.addPreference(languagePreference);

            voicePreference = new VoicePreference(this, activity, activity);
            voicePreference.setTitle(VoiceRes.tts_voice);
            root.addPreference(voicePreference);

            sampleButton = new Preference(activity);
            sampleButton.setOnPreferenceClickListener(
                    new SampleClickListener(this, activity));
            sampleButton.setIcon(
                    tintedIcon(activity, VoiceRes.tts_play_sample, VoiceRes.text_primary));
            // selectedVoice must be set by this point, since the sample lookup reads its locale.
            showSampleText(selectedVoice.locale.getLanguage());
            root.addPreference(sampleButton);

            Preference systemSettings = new Preference(activity);
            systemSettings.setTitle(VoiceRes.tts_system_settings);
            systemSettings.setSummary(VoiceRes.tts_system_settings_summary);
            systemSettings.setOnPreferenceClickListener(
                    new SystemSettingsClickListener(this, activity));
            root.addPreference(systemSettings);
        }

        /**
         * Looks up a fixed phrase by bare language code, such as "en". Only when none exists, and
         * on API 18 or later, does it ask the engine for sample text.
         */
        private void showSampleText(String language) {
            final String phrase = samplePhrases.get(language);
            if (phrase != null) {
                sampleButton.setSummary(phrase);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // ask the voice's engine for its own sample text; the result arrives in onActivityResult
                final Locale loc = selectedVoice.locale;

                final Intent intent = new Intent("android.speech.tts.engine.GET_SAMPLE_TEXT");
                intent.putExtra("language", loc.getLanguage());
                intent.putExtra("country", loc.getCountry());
                intent.putExtra("variant", loc.getVariant());
                intent.setPackage(selectedVoice.packageName);
                // The request code comes from the voice's string form, so a result can be traced
                // to the voice that asked for it; a fragment may use its lower 16 bits only. An
                // engine without a sample-text screen leaves the summary unchanged.
                try {
                    startActivityForResult(intent, selectedVoice.toString().hashCode() & 0xffff);
                } catch (ActivityNotFoundException e) {
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A cancelled or empty result carries no text, and the summary keeps whatever it
            // showed. The request code is not checked, so any result holding sampleText replaces
            // the summary.
            if (data == null) {
                return;
            }
            synchronized (this) {
                final String sampleText = data.getStringExtra("sampleText");
                if (sampleText != null) {
                    sampleButton.setSummary(sampleText);
                }
            }
        }

        private void saveVoiceForBook(SelectVoiceActivity activity) {
            TtsUtils.saveVoice(activity, activity.book, selectedVoice);
        }

        /**
         * Reduces the locale to its language's locale, sets that language on the default engine
         * and asks it which voice it would use. Of the voices listed for the language, the one
         * that best matches that default wins. Because bestScore starts at -1, any score of 0 or
         * more replaces the default. Among equal scores the first voice is kept, so scores 2, 5, 5
         * pick the second voice. With no voices listed, the detected default itself is returned.
         */
        private VoiceData findBestVoice(Locale locale) {
            final SelectVoiceActivity activity = (SelectVoiceActivity)getActivity();
            locale = TtsUtils.getLocaleForLanguage(locale.getLanguage());
            try {
                // A failure to set the language is ignored; detectDefault then works from whatever
                // state the engine is in.
                activity.engine.setLanguage(locale);
            } catch (Throwable e) {
            }
            final VoiceData defaultVoice = new DefaultVoiceData(locale).detectDefault(activity.engine);
            VoiceData bestVoice = defaultVoice;
            int bestScore = -1;

            for (VoiceData voice : voicesFor(new LocaleInfo(locale))) {
                final int score = defaultVoice.matchScore(voice);
                if (score > bestScore) {
                    bestScore = score;
                    bestVoice = voice;
                }
            }
            return bestVoice;
        }

        final void speak(SelectVoiceActivity activity, VoiceData voice, String text) {
            final TextToSpeech speech;
            // A voice without a package name belongs to the default engine. Any other voice uses
            // the engine object created for its package.
            if (voice.packageName != null) {
                speech = activity.speechByPackage.get(voice.packageName);
            } else {
                speech = activity.engine;
            }
            voice.applySettings(speech);
            // QUEUE_FLUSH drops anything still being spoken, so repeated taps restart the sample
            // instead of queueing it.
            speech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }

        /**
         * A language missing from the map gives an empty list, so callers can iterate or size it
         * without a null check.
         */
        private List<VoiceData> voicesFor(LocaleInfo language) {
            final List<VoiceData> localeVoices =
                voicesByLanguage.get(language);
            if (localeVoices != null) {
                return localeVoices;
            } else {
                return Collections.emptyList();
            }
        }
    }

    static abstract class RefreshablePreference extends Preference {
        public RefreshablePreference(Context context) {
            super(context);
        }

        /**
         * notifyChanged makes the list redraw this row, which reads getSummary again and shows the
         * new selection.
         */
        public void refresh() {
            notifyChanged();
        }
    }
    private static Drawable tintedIcon(Context context, int drawableRes, int colorRes) {
        // mutate gives this icon its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        final Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(icon, ContextCompat.getColor(context, colorRes));
        return icon;
    }

    /**
     * Counts the engines down as they initialize; the screen is built once the last one has.
     */
    static final class TtsInitListener implements TextToSpeech.OnInitListener {
        private final VoicePreferenceFragment fragment;
        private final SelectVoiceActivity activity;

        TtsInitListener(VoicePreferenceFragment fragment, SelectVoiceActivity activity) {
            this.fragment = fragment;
            this.activity = activity;
        }

        @Override
        public void onInit(int status) {
            // The decrement and the screen build run on the UI thread, so the count is changed
            // from one thread only and the preferences are touched only there.
            activity.runOnUiThread(() -> {
                // Once the activity is finishing, its engines are being shut down, so no screen is
                // built.
                if (--fragment.engineCount == 0 && !activity.isFinishing()) {
                    fragment.populateScreen(activity, activity.book);
                }
            });
        }
    }

    /**
     * Shows the chosen voice's language; choosing another language picks its best voice.
     */
    static final class LanguagePreference extends RefreshablePreference {
        private final VoicePreferenceFragment fragment;
        private final SelectVoiceActivity activity;

        LanguagePreference(VoicePreferenceFragment fragment, Context context, SelectVoiceActivity activity) {
            super(context);
            this.fragment = fragment;
            this.activity = activity;
        }

        @Override
        public CharSequence getSummary() {
            // Null until populateScreen has chosen a voice; afterwards it is the display name of
            // the chosen voice's language.
            return fragment.selectedVoice != null ? new LocaleInfo(fragment.selectedVoice.locale).displayName : null;
        }

        @Override
        protected void onClick() {
            final List<LocaleInfo> languages = new ArrayList<LocaleInfo>(fragment.voicesByLanguage.keySet());
            final String[] names = new String[languages.size()];
            // If the chosen voice's language is not among the keys, checked stays -1 and no item
            // is preselected.
            int checked = -1;
            for (int i = 0; i < names.length; ++i) {
                names[i] = languages.get(i).displayName;
                if (languages.get(i).equals(new LocaleInfo(fragment.selectedVoice.locale))) {
                    checked = i;
                }
            }
            new AlertDialog.Builder(activity)
                .setTitle(getTitle())
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    dialog.dismiss();
                    // Only the language code is kept, so country and variant come from
                    // findBestVoice rather than from the list entry.
                    fragment.selectedVoice = fragment.findBestVoice(new Locale(languages.get(which).language));
                    fragment.saveVoiceForBook(activity);
                    refresh();
                    // The voice row must be refreshed too, because a new language always changes
                    // the selected voice.
                    fragment.voicePreference.refresh();
                    // The sample follows the new language: a fixed phrase if one exists, otherwise
                    // a request to the new voice's engine.
                    fragment.showSampleText(fragment.selectedVoice.locale.getLanguage());
                })
                .show();
        }
    }

    /**
     * Shows the chosen voice; the choice is among the voices of its language.
     */
    static final class VoicePreference extends RefreshablePreference {
        private final VoicePreferenceFragment fragment;
        private final SelectVoiceActivity activity;

        VoicePreference(VoicePreferenceFragment fragment, Context context, SelectVoiceActivity activity) {
            super(context);
            this.fragment = fragment;
            this.activity = activity;
        }

        @Override
        public CharSequence getSummary() {
            return fragment.selectedVoice != null ? fragment.selectedVoice.toString() : null;
        }

        @Override
        protected void onClick() {
            // Only voices of the current language are offered; switching language goes through
            // LanguagePreference.
            final List<VoiceData> voices = fragment.voicesFor(new LocaleInfo(fragment.selectedVoice.locale));
            final String[] names = new String[voices.size()];
            int checked = -1;
            for (int i = 0; i < names.length; ++i) {
                names[i] = voices.get(i).toString();
                // Marks the current voice as checked through VoiceData.equals; with no equal
                // entry, nothing is preselected.
                if (voices.get(i).equals(fragment.selectedVoice)) {
                    checked = i;
                }
            }
            new AlertDialog.Builder(activity)
                .setTitle(getTitle())
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    dialog.dismiss();
                    fragment.selectedVoice = voices.get(which);
                    fragment.saveVoiceForBook(activity);
                    // Only this row is refreshed. The language is unchanged, so the language
                    // summary and the sample text stay as they are.
                    refresh();
                })
                .show();
        }
    }

    /**
     * Speaks the sample shown as the button's summary with the chosen voice.
     */
    static final class SampleClickListener implements Preference.OnPreferenceClickListener {
        private final VoicePreferenceFragment fragment;
        private final SelectVoiceActivity activity;

        SampleClickListener(VoicePreferenceFragment fragment, SelectVoiceActivity activity) {
            this.fragment = fragment;
            this.activity = activity;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // The summary is the text on screen, whether it is a fixed phrase or text returned by
            // the engine. Before either is set it is null and a tap says nothing.
            final CharSequence text = preference.getSummary();
            if (text != null) {
                fragment.speak(activity, fragment.selectedVoice, text.toString());
            }
            // Returning true reports the click as handled, so no further click processing happens.
            return true;
        }
    }

    static final class SystemSettingsClickListener implements Preference.OnPreferenceClickListener {
        private final VoicePreferenceFragment fragment;
        private final SelectVoiceActivity activity;

        SystemSettingsClickListener(VoicePreferenceFragment fragment, SelectVoiceActivity activity) {
            this.fragment = fragment;
            this.activity = activity;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Opens the system text-to-speech settings screen through TtsUtils.
            TtsUtils.openTtsSettings(activity);
            return true;
        }
    }
}
