/*
 * Each test opens a book through `open`, starts reading with `startReading`, and then drives the
 * panel's buttons, slider and settings. It checks what the shadow engines spoke, which views are
 * shown, and what position was stored. `open` stores the opened book in `book`, and `startReading`
 * stores the service controller in `service`. Later checks use both: stored positions, the
 * service's stop, and reopening the book for the plugin test. `start()` clears the static
 * read-aloud state, so engines, settings and the plugin flag start fresh each test. Engines are
 * reached as "the last `TextToSpeech` created", so each test fetches them right after the step
 * that creates them.
 */
package org.zenvovel.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.slider.Slider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.time.Duration;

import app.actions.TtsPluginAction;
import app.list.Direction;
import app.selection.HitElement;
import entry.TitleEntry;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import org.zenvovel.R;
import org.zenvovel.TestState;
import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.app.ReadingScreen;
import org.zenvovel.book.Book;
import org.zenvovel.library.ProviderLibrary;
import org.zenvovel.prefs.PreferencesActivity;
import org.zenvovel.tts.tts.SelectVoiceActivity;
import org.zenvovel.tts.tts.TtsManager;

import settings.TtsSettings;

/**
 * Reading aloud from the reading screen: the panel, its service and player over the system
 * engine (Robolectric's shadow: the test answers the engines' init; each utterance completes
 * when the main looper runs), the voice screen and the TTS+ plugin action.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReadAloudTest {
    /**
     * One paragraph with three sentences, read one sentence per utterance: "One is here.", "Two is
     * here.", "Three is here.".
     */
    private static final String THREE = "<p>One is here. Two is here. Three is here.</p>";
    private final Application context = RuntimeEnvironment.getApplication();
    private Book book;
    /**
     * Set by `startReading`; `pausePlaySpeedAndStopActOnThePlayer` later checks through it that
     * stopping made the service stop itself.
     */
    private ServiceController<ReadAloudService> service;

    @Before
    public void start() throws Exception {
        TestState.reset(context);
        // the app-wide read-aloud singletons and the plugin flag outlive a test
        ReflectionHelpers.setStaticField(TtsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(TtsSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(TtsPluginAction.class, "pluginInstalled", false);
    }

    /**
     * With null, the bundled `tales.fb2` is used. Otherwise the paragraphs are wrapped in a
     * minimal FictionBook titled "Three" with language en. Either way the bytes go to the same
     * `book.fb2`, replacing any earlier copy.
     */
    private FBReaderTextActivity open(String paragraphs) throws Exception {
        byte[] content;
        if (paragraphs == null) {
            try (InputStream in = getClass().getResourceAsStream("/books/tales.fb2")) {
                content = in.readAllBytes();
            }
        } else {
            content = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><FictionBook><description><title-info>"
                    + "<book-title>Three</book-title><lang>en</lang></title-info></description><body><section>"
                    + paragraphs + "</section></body></FictionBook>").getBytes("utf-8");
        }
        final File file = new File(context.getFilesDir(), "book.fb2");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        book = ProviderLibrary.getInstance(context).getBookByUri(Uri.fromFile(file));
        return ReadingScreen.open(context, book).get();
    }

    private static ShadowTextToSpeech engine() {
        // Only the most recently created engine is returned, so it must be called before another
        // `TextToSpeech` is constructed.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    // Runs readAloud; the service is made ready to bind (Robolectric binds only to a given
    // binder), the system engine answers, the panel starts and binds the service, and the
    // player's engine answers too.
    private ShadowTextToSpeech startReading(FBReaderTextActivity activity) {
        // `readAloud` creates the system engine. It is fetched at once, before building the
        // service creates the player's engine, which is then fetched as the newest instance.
        assertTrue(activity.actions.run("readAloud"));
        final ShadowTextToSpeech system = engine();
        service = Robolectric.buildService(ReadAloudService.class).create();
        final ShadowTextToSpeech player = engine();
        // The service's binder is registered for its component so the panel's bind call connects
        // to this service instance.
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, ReadAloudService.class), service.get().onBind(null));
        // After the system engine succeeds and the looper settles, the panel has started the
        // service. `getNextStartedService` consumes that start from the shadow's queue.
        system.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ReadingScreen.settle();
        assertEquals(ReadAloudService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
        // Only once the player's engine also reports success does speaking begin, so callers see
        // the first utterance right after this returns.
        player.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return player;
    }

    /**
     * Settling after the click lets the player's and panel's posted work run before the test
     * checks spoken text or visibility.
     */
    private static void click(FBReaderTextActivity activity, int id) {
        activity.findViewById(id).performClick();
        ReadingScreen.settle();
    }

    @Test
    public void readAloudSpeaksThePageSentenceBySentenceAndMovesAlong() throws Exception {
        final FBReaderTextActivity activity = open(null);
        final ShadowTextToSpeech player = startReading(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.read_aloud_panel).getVisibility());
        // Before the looper runs only the first utterance, the chapter title, has been spoken,
        // because each next sentence is spoken only when the previous one completes.
        assertEquals(Collections.singletonList("Chapter One"), player.getSpokenTextList());
        // each completed utterance brings the next sentence, across paragraphs and pages
        ReadingScreen.drawWhileTurning(activity);
        final List<String> spoken = player.getSpokenTextList();
        // Index 1 is the first body sentence; the footnote number stays in the spoken text as it
        // stands in the paragraph.
        assertEquals("The cold wind came1.", spoken.get(1));
        assertEquals("Snow fell on the quiet town.", spoken.get(3));
        // Reading past the first page turned the page, and the stored position moved past
        // paragraph 1.
        assertTrue(ReadingScreen.pageText(activity).contains("Snow fell"));
        assertTrue(ProviderLibrary.getInstance(context).getStoredPosition(book.getId()).position.getParagraphIndex() > 1);
        // at the end reading stops and the panel offers play again
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_button).getVisibility());
    }

    @Test
    public void pausePlaySpeedAndStopActOnThePlayer() throws Exception {
        TtsSettings.getInstance(context).panelMode.setValue(TtsSettings.PanelMode.details);
        final FBReaderTextActivity activity = open(THREE);
        final ShadowTextToSpeech player = startReading(activity);
        // Two utterances by the time reading starts. The pause keeps the count at two and stops
        // the engine.
        assertEquals(2, player.getSpokenTextList().size());
        click(activity, R.id.pause_button);
        assertEquals(2, player.getSpokenTextList().size());
        assertTrue(player.isStopped());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_button).getVisibility());

        // a slider drag sets the speed when let go
        final Slider speed = activity.findViewById(R.id.speed_slider);
        final float y = speed.getHeight() / 2f;
        // DOWN and UP at the right end of the slider give its highest value. The setting is
        // checked only after UP.
        speed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, speed.getWidth() - 1, y, 0));
        speed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, speed.getWidth() - 1, y, 0));
        ReadingScreen.settle();
        final int rate = TtsSettings.getInstance(context).speechRate.getValue();
        // The stored rate is the slider value rounded to an int.
        assertEquals(Math.round(speed.getValue()), rate);
        assertTrue(rate > 200);
        final Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        // The engine rate is 2^((rate − 100) / 75) × 100, cast to int. For example, rate 175 gives
        // 2^1 × 100 = 200, and rate 250 gives 400. It is read through reflection from the last
        // engine's `mParams` bundle.
        assertEquals((int) ((float) Math.pow(2, (rate - 100.0) / 75) * 100), params.getInt("rate"));
        // play reads on to the end
        click(activity, R.id.play_button);
        // After play, the count rises from two to five, and the last utterance is the paragraph's
        // final sentence.
        assertEquals(5, player.getSpokenTextList().size());
        assertEquals("Three is here.", player.getLastSpokenText());

        click(activity, R.id.stop_button);
        // Stop both makes the service stop itself and unbinds the panel's connection. It also
        // hides the panel and sets the manager's state to off.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(shadowOf(context).getUnboundServiceConnections().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.read_aloud_panel).getVisibility());
        assertEquals(TtsManager.State.off, TtsManager.getInstance(context).state);
    }

    // the panel and the player read the clock Robolectric moves
    @Test
    @Config(instrumentedPackages = "org.zenvovel.tts")
    public void theSleepTimerStopsReading() throws Exception {
        final FBReaderTextActivity activity = open(THREE);
        final ShadowTextToSpeech player = startReading(activity);
        click(activity, R.id.pause_button);
        // The timer length is set while paused, so the play-with-timer button starts a one-minute
        // timer.
        TtsSettings.getInstance(context).sleepTimerMinutes.setValue(1);
        activity.findViewById(R.id.play_with_timer_button).performClick();
        // the minute passes while the first sentence is spoken
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        ReadingScreen.settle();
        // Four utterances in all, then reading stops. The stop time is cleared and the panel
        // offers play again.
        assertEquals(4, player.getSpokenTextList().size());
        assertNull(TtsManager.getInstance(context).stopTime);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_button).getVisibility());
    }

    @Test
    public void theReadAloudPanelOpensTheTtsSettings() throws Exception {
        TtsSettings.getInstance(context).panelMode.setValue(TtsSettings.PanelMode.details);
        final FBReaderTextActivity activity = open(THREE);
        startReading(activity);
        assertTrue(activity.findViewById(R.id.settings_button).isShown());
        click(activity, R.id.settings_button);
        final Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The settings button sends an intent for a result, which resolves to
        // `PreferencesActivity`.
        assertEquals(PreferencesActivity.class.getName(), context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // The activity is built from that same intent, so the screen it shows is chosen by the
        // intent's contents: the "tts" screen with the speech-rate preference.
        final PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        final PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) preferences.getSupportFragmentManager().getFragments().get(0);
        assertEquals("tts", fragment.getPreferenceScreen().getKey());
        assertTrue(fragment.getPreferenceScreen().findPreference("TtsSettings.speechRate") != null);
    }

    @Test
    public void withoutAnEngineThePanelOffersTheSystemSettings() throws Exception {
        final FBReaderTextActivity activity = open(null);
        activity.actions.run("readAloud");
        // The system engine fails to initialise, so no service is started and the panel shows the
        // unavailable message and error panel instead.
        engine().getOnInitListener().onInit(TextToSpeech.ERROR);
        ReadingScreen.settle();
        assertEquals(context.getString(R.string.tts_unavailable), ((TextView) activity.findViewById(R.id.error_message)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_panel).getVisibility());
        assertNull(shadowOf(context).getNextStartedService());
        click(activity, R.id.system_settings_button);
        // The settings button fires the system's TTS settings action and hides the read-aloud
        // panel.
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(View.GONE, activity.findViewById(R.id.read_aloud_panel).getVisibility());
    }

    @Test
    public void theVoiceChosenForTheBookIsUsedByTheNextUtterance() throws Exception {
        // one installed engine with one voice
        final ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.example.tts";
        info.serviceInfo.name = "Engine";
        info.serviceInfo.nonLocalizedLabel = "Test engine";
        info.serviceInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), info);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addVoice(new Voice("en-x-test", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, Collections.emptySet()));
        ShadowTextToSpeech.addLanguageAvailability(Locale.ITALY);
        ShadowTextToSpeech.addVoice(new Voice("it-x-test", Locale.ITALY, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, Collections.emptySet()));
        final FBReaderTextActivity activity = open(THREE);
        startReading(activity);
        ReadingScreen.settle();
        // the voice row is reached by touch through More
        ReadingScreen.tap(activity, activity.findViewById(R.id.show_details_button));
        ReadingScreen.tap(activity, activity.findViewById(R.id.select_voice_button));
        final Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        final SelectVoiceActivity select = Robolectric.buildActivity(SelectVoiceActivity.class, intent).setup().get();
        // The voice screen creates one engine per installed package plus its own `engine`. Each is
        // reached by reflection and told it initialised, so the screen can list voices.
        for (TextToSpeech tts : ReflectionHelpers.<java.util.Map<String, TextToSpeech>>getField(select, "speechByPackage").values()) {
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        shadowOf(ReflectionHelpers.<TextToSpeech>getField(select, "engine")).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ReadingScreen.settle();
        final PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) select.getSupportFragmentManager().getFragments().get(0);
        // Preference 1 opens the voice dialog, and item 0 picks the first voice, which the player
        // then uses.
        fragment.getPreferenceScreen().getPreference(1).performClick();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        ReadingScreen.settle();

        // back on the reading screen the player takes the voice and reads on with it
        shadowOf(activity).receiveResult(intent, android.app.Activity.RESULT_OK, null);
        ReadingScreen.settle();
        final ShadowTextToSpeech player = engine();
        player.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        click(activity, R.id.play_button);
        assertEquals("en-x-test", player.getCurrentVoice().getName());
        assertEquals("One is here.", player.getSpokenTextList().get(0));

        // Italian has no bundled sample; the engine has no screen that gives one, so the sample row
        // stays as it was.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        final CharSequence sample = fragment.getPreferenceScreen().getPreference(2).getSummary();
        // Preference 0 picks the language, and item 1 is Italian. The sample summary is read
        // beforehand and compared afterwards.
        fragment.getPreferenceScreen().getPreference(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("Italian", fragment.getPreferenceScreen().getPreference(0).getSummary());
        assertEquals(sample, fragment.getPreferenceScreen().getPreference(2).getSummary());
    }

    @Test
    public void ttsPlusWarnsThenHandsOffToThePlugin() throws Exception {
        final FBReaderTextActivity without = open(null);
        // Without the plugin package installed, the action reports that it did not run.
        assertFalse(without.actions.run("ttsPlus"));
        final PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.hyperionics.fbreader.plugin.tts_plus";
        plugin.applicationInfo = new android.content.pm.ApplicationInfo();
        plugin.applicationInfo.packageName = plugin.packageName;
        shadowOf(context.getPackageManager()).installPackage(plugin);
        // The reading screen is reopened after the install, using the `book` set by the first
        // `open`, so the action sees the plugin present.
        final FBReaderTextActivity activity = ReadingScreen.open(context, book).get();
        assertTrue(activity.actions.run("ttsPlus"));
        // without a licence the warning offers the store page
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ReadingScreen.settle();
        // The warning's positive button opens the store page for the given package id.
        assertEquals(Uri.parse("market://details?id=com.fbreader"), shadowOf(activity).getNextStartedActivity().getData());
        // within the week it starts the plugin at once
        assertTrue(activity.actions.run("ttsPlus"));
        assertEquals("com.fbreader.action.plugin.RUN", shadowOf(activity).getNextStartedActivity().getAction());
    }

    // The word shown on the reading view's page.
    private static HitElement word(FBReaderTextActivity activity, String word) {
        // Searches the main view left to right for the first element whose `TitleEntry` title
        // equals the word.
        return activity.getReadingView().mainView.findNextElement(Direction.leftToRight, h -> word.equals(((TitleEntry) h.element).title));
    }

    // The colour drawn at the top left corner of the word.
    private static int pixelAt(FBReaderTextActivity activity, String word) {
        // The whole reading view is drawn into an ARGB bitmap, so pixel colours reflect any
        // highlight drawn behind the words.
        final Bitmap bitmap = Bitmap.createBitmap(activity.getReadingView().getWidth(), activity.getReadingView().getHeight(), Bitmap.Config.ARGB_8888);
        activity.getReadingView().draw(new Canvas(bitmap));
        final HitElement hit = word(activity, word);
        // One pixel inside the word's top left corner, which lies in the highlight's area and not
        // on the bounds' edge.
        return bitmap.getPixel(hit.bounds.left + 1, hit.bounds.top + 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSentenceBeingReadIsHighlightedAndItsStartStored() throws Exception {
        final FBReaderTextActivity activity = open(THREE);
        startReading(activity);
        click(activity, R.id.pause_button);
        // While paused on the first sentence, "Two" shows the plain background and "One" differs
        // from it, being highlighted.
        final int plain = pixelAt(activity, "Two");
        assertNotEquals(plain, pixelAt(activity, "One"));
        click(activity, R.id.forward_button);
        // Forward moves the highlight to the second sentence, so "One" returns to the plain colour
        // and "Two" changes.
        assertNotEquals(plain, pixelAt(activity, "Two"));
        assertEquals(plain, pixelAt(activity, "One"));
        // the position stored is the element the sentence starts at, where reading resumes
        assertEquals(word(activity, "Two").index, ProviderLibrary.getInstance(context).getStoredPosition(book.getId()).position.getElementIndex());
    }
}
