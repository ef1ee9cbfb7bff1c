/*
 * Reads a book aloud sentence by sentence through an Android TextToSpeech engine, keeping the
 * spoken sentence, the stored reading position and the highlight in step. resetTts builds the
 * engine and loads the book. Playback starts only once both onInit and onBookLoaded have set their
 * flags, and whichever of them comes second calls startSpeaking. loadParagraphs splits the current
 * non-blank paragraph into sentences. Each finished utterance reaches onUtteranceCompleted through
 * ProgressListener, which advances sentenceIndex and queues the next sentence, so one sentence
 * normally waits in the engine queue. The engine callbacks and the control methods share the
 * paragraph and sentence indexes, the sentence array and the engine under lock.
 */
package org.zenvovel.tts.tts;

import resources.SoundRes;
import readaloud.PlaybackStatus;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import settings.TtsSettings;

import tts.VoiceData;
import tts.DefaultVoiceData;

import toc.TextSpan;
import app.toc.ContentsTree;

import position.ReadingPosition;
import position.TextPosition;

import java.util.List;

import org.zenvovel.book.Book;
import org.zenvovel.book.BookConverters;
import org.zenvovel.library.ProviderLibrary;
import org.zenvovel.text.TextDatabase;
import org.zenvovel.tts.TtsPlayerBase;

public class PremiumTtsPlayer extends TtsPlayerBase implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

	private final TextDatabase textStore;

	/**
	 * Loaded from textStore on first use by getBook and then kept.
	 */
	private volatile Book currentBook = null;

	private volatile ContentsTree textData;

	private volatile TextDatabase.TextModel paragraphs;

	private final ProgressListener progressListener = new ProgressListener();

	/**
	 * Index of the paragraph being read; stays -1 until onBookLoaded sets it from the stored
	 * position, or to 0.
	 */
	private int paragraphIndex = -1;

	/**
	 * Sentences of the current paragraph, each holding the element offset it starts at; empty
	 * until loadParagraphs splits a paragraph.
	 */
	private SentenceSpan[] sentences = new SentenceSpan[0];

	/**
	 * Index into sentences of the sentence being read; savePosition clamps it into the array's
	 * range.
	 */
	private int sentenceIndex = 0;

	/**
	 * Index of the sentence most recently queued with the engine, which may be one ahead of
	 * sentenceIndex.
	 */
	private int lastSpokenIndex = -1;

	private int paragraphCount;

	private final Object lock = new Object();

	private volatile TextToSpeech tts;

	/**
	 * Set by onInit on success; together with bookLoaded it makes up isReady.
	 */
	private volatile boolean ttsReady = false;

	private volatile boolean bookLoaded = false;

	/**
	 * Set when the engine reports an init failure, which makes buildState report an init error.
	 */
	private volatile boolean ttsFailed = false;

	private volatile VoiceData voice;

	public PremiumTtsPlayer(Context baseContext) {
		super(baseContext);
		textStore = new TextDatabase(baseContext);
		playStartSound(baseContext);
	}

	// ============================================
	//           Конфигурация и синтез
	// ============================================

	@Override
	public void onInit(int status) {
		// A failed init marks the player as failed and publishes that state. A repeated success is
		// ignored because ttsReady is already set.
		if (status != TextToSpeech.SUCCESS) {
			ttsFailed = true;
			ttsReady = false;
			updateState();
		} else if (!ttsReady) {
			ttsReady = true;
			// Starts only if the book has also loaded; otherwise onBookLoaded starts speaking
			// later.
			if (isReady()) {
				startSpeaking();
			}
		}
	}

	/**
	 * Applies the listener, rate, pitch and voice to the engine, then finds the current sentence
	 * again and publishes the state; it does nothing until both the engine and the book are ready.
	 */
	private void startSpeaking() {
		synchronized (lock) {
			if (!ttsReady || !bookLoaded) {
				return;
			}
			TtsSettings settings = TtsSettings.getInstance(context);
			tts.setOnUtteranceProgressListener(progressListener);
			// 100 is the normal rate; every 75 points doubles or halves it
			tts.setSpeechRate((float)Math.pow(2, (settings.speechRate.getValue() - 100.0) / 75));
			// Pitch maps a setting of 75 to the normal 1.0 and a setting of 175 to 2.0.
			tts.setPitch((settings.pitch.getValue() + 25f) / 100f);
			voice.applySettings(tts);
		}
		syncSentence();
		updateState();
	}

	/**
	 * Queues a pause as its own utterance. Passing idx -1 gives an id that onUtteranceCompleted
	 * ignores, so pauses never advance the reading.
	 */
	private int playSilence(long ms, int idx) {
		return tts.playSilentUtterance(ms, TextToSpeech.QUEUE_ADD, "FBReaderPremiumTTS" + idx);
	}

	/**
	 * Queues one sentence and returns the engine result; if the engine fails to queue it, playback
	 * pauses.
	 */
	private int speakFragment(String sentence, int idx) {
		// A sentence made only of non-word characters is not spoken, but a 50 ms silence is queued
		// under the same index so that its completion still moves the reading on.
		if (sentence.matches("\\W+")) {
			sentence = "";
		}
		sentence = sentence.trim();
		final int len = sentence.length();
		// For example, "Hello." becomes "Hello" when the voice drops final periods, while "3."
		// keeps its period because a digit comes before it.
		if (len >= 2
				&& sentence.charAt(len - 1) == '.'
				&& Character.isLetter(sentence.charAt(len - 2))) {
			if (voice.dropsFinalPeriod()) {
				sentence = sentence.substring(0, len - 1);
			}
		}
		if (sentence.length() > 0) {
			int result = speakSentence(sentence, idx);
			if (result == TextToSpeech.SUCCESS) {
				int pause = TtsSettings.getInstance(context).sentencePause.getValue();
				// The configured pause follows the sentence as an unnumbered silence.
				if (pause > 0) {
					playSilence(pause, -1);
				}
			} else {
				pause();
			}
			return result;
		} else {
			return playSilence(50, idx);
		}
	}

	private int speakSentence(String sentence, int idx) {
		return tts.speak(sentence, TextToSpeech.QUEUE_ADD, null, "FBReaderPremiumTTS" + idx);
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		synchronized (lock) {
			// Utterances from other sources, and any completion while inactive, only refresh the
			// state.
			if (active && utteranceId != null && utteranceId.startsWith("FBReaderPremiumTTS")) {
				// the id ends with the index of the spoken sentence
				final int idx = Integer.parseInt(utteranceId.substring(18));
				// Silences queued with index -1 end here without moving the reading.
				if (idx < 0) {
					return;
				}
				TtsManager ttsManager = TtsManager.getInstance(context);
				Long stopTime = ttsManager.stopTime;
				// scheduled stop time has been reached
				if (stopTime != null && stopTime < System.currentTimeMillis() + 1000) {
					ttsManager.stopTime = null;
					pause();
					return;
				} else {
					// sentenceIndex moves to the sentence queued ahead, which the engine is now
					// speaking.
					++sentenceIndex;
					TtsSettings settings = TtsSettings.getInstance(context);
					// After the last sentence of a paragraph, the next paragraph with at least one
					// sentence is loaded. loadParagraphs resets sentenceIndex to 0, and running
					// past the final paragraph pauses playback.
					if (idx == sentences.length - 1) {
						final int pause = settings.paragraphPause.getValue();
						if (pause > 0) {
							playSilence(pause, -1);
						}
						do {
							++paragraphIndex;
							loadParagraphs();
							if (paragraphIndex >= paragraphCount) {
								pause();
								return;
							}
						} while (sentences.length == 0);
						// The first sentence of the new paragraph is queued here, since nothing
						// was queued ahead across the paragraph boundary.
						if (sentenceIndex < sentences.length) {
							speakFragment(sentences[sentenceIndex].text, sentenceIndex);
							lastSpokenIndex = sentenceIndex;
						}
					}
					savePosition();
					// In stop-after-sentence mode, playback pauses after each sentence. Otherwise
					// the sentence after the current one is queued so that one stays waiting.
					if (settings.readBySentence.getBoolean() && settings.stopAfterSentence.getBoolean()) {
						pause();
					} else if (sentenceIndex < sentences.length - 1) {
						lastSpokenIndex = sentenceIndex + 1;
						speakFragment(sentences[lastSpokenIndex].text, lastSpokenIndex);
					}
				}
			}
			updateState();
		}
	}

	// ==========================================
	//           Управление воспроизведением
	// ==========================================

	@Override
	protected void startPlayback() {
		synchronized (lock) {
			// An index past the end of the array reloads the paragraph at paragraphIndex from its
			// first sentence.
			if (sentenceIndex >= sentences.length) {
				loadParagraphs();
			}
			if (sentenceIndex < sentences.length) {
				final TtsSettings settings = TtsSettings.getInstance(context);
				savePosition();

				// Queues the current sentence and, unless the player stops after each sentence,
				// the next one as well, so the engine has one queued ahead.
				speakFragment(sentences[sentenceIndex].text, sentenceIndex);
				lastSpokenIndex = sentenceIndex;
				if (!settings.readBySentence.getBoolean() || !settings.stopAfterSentence.getBoolean()) {
					if (lastSpokenIndex < sentences.length - 1) {
						speakFragment(sentences[++lastSpokenIndex].text, lastSpokenIndex);
					}
				}
			} else {
				// With nothing left to read, playback is marked inactive and the engine is
				// stopped.
				active = false;
				stopPlayback();
			}
		}
	}

	@Override
	protected void stopPlayback() {
		synchronized (lock) {
			if (tts != null) {
				try {
					// Engine errors on stop are swallowed so that the caller carries on.
					tts.stop();
				} catch (Throwable t) {
					// ignore
				}
			}
		}
	}

	@Override
	protected boolean isReady() {
		synchronized (lock) {
			return ttsReady && bookLoaded;
		}
	}

	/**
	 * Shuts down any existing engine, picks the book's voice, builds a new engine with this player
	 * as its init listener and reloads the book position. Without a book or a text model, it
	 * leaves the player unready.
	 */
	private void resetTts() {
		synchronized (lock) {
			ttsReady = false;
			bookLoaded = false;
			ttsFailed = false;
			if (tts != null) {
				try {
					tts.shutdown();
				} catch (Throwable t) {
					// ignore
				}
				tts = null;
			}
			Book book = getBook();
			TextDatabase.TextModel paragraphs = getParagraphs();
			if (book == null || paragraphs == null) {
				return;
			}
			VoiceData voiceData = TtsUtils.loadVoice(context, book);
			// A default voice entry is replaced by the manager's default voice for that locale.
			if (voiceData instanceof DefaultVoiceData) {
				voice = TtsManager.getInstance(context).defaultVoice(voiceData.locale);
			} else {
				voice = voiceData;
			}
			tts = voice.createEngine(context, this);
			onBookLoaded(book, paragraphs);
		}
	}

	@Override
	protected void release() {
		// Clears any scheduled stop and the manager's cache before shutting the engine down.
		TtsManager.getInstance(context).stopTime = null;
		clearTtsCache();
		synchronized (lock) {
			ttsReady = false;
			bookLoaded = false;
			if (tts != null) {
				try {
					tts.shutdown();
				} catch (Throwable t) {
					// ignore
				}
				tts = null;
			}
		}
	}

	@Override
	protected void skipForward() {
		if (!isReady()) {
			return;
		}
		synchronized (lock) {
			// Speech in progress is paused and resumed around the move, so the engine queue is
			// rebuilt from the new sentence.
			final boolean restart = tts.isSpeaking();
			if (restart) {
				pause();
			}
			advanceSentence();
			if (restart) {
				resume();
			}
		}
	}

	@Override
	protected void skipBackward() {
		if (!isReady()) {
			return;
		}
		synchronized (lock) {
			final boolean restart = tts.isSpeaking() ||
					paragraphIndex >= paragraphCount;
			if (restart) {
				pause();
			}
			stepBackSentence();
			if (restart) {
				resume();
			}
		}
	}

	private void advanceSentence() {
		synchronized (lock) {
			clearTtsCache();
			// Moves within the paragraph, or else to the first sentence of the next paragraph. At
			// the last sentence of the last paragraph, nothing changes.
			if (sentenceIndex < sentences.length - 1) {
				++sentenceIndex;
				savePosition();
			} else if (paragraphIndex < paragraphCount - 1) {
				++paragraphIndex;
				loadParagraphs();
				sentenceIndex = 0;
				savePosition();
			}
		}
	}

	private void stepBackSentence() {
		synchronized (lock) {
			clearTtsCache();
			if (sentenceIndex > 0) {
				--sentenceIndex;
				savePosition();
			} else {
				// At the first sentence, steps to the last sentence of the nearest earlier
				// non-blank paragraph; at paragraph 0, nothing changes.
				if (paragraphIndex > 0) {
					rewindToNonBlank();
					loadParagraphs();
					sentenceIndex = sentences.length - 1;
					savePosition();
				}
			}
		}
	}

	/**
	 * Clears sentences and moves paragraphIndex back to the nearest earlier paragraph holding a
	 * word other than a single space; if none is found, paragraphIndex stays where it is.
	 */
	private void rewindToNonBlank() {
		sentences = new SentenceSpan[0];
		try {
			// The index is clamped first, so a position past the end starts the search at the last
			// paragraph.
			if (paragraphIndex > paragraphCount) {
				paragraphIndex = paragraphCount;
			}
			TextDatabase.TextModel paragraphs = getParagraphs();
			for (int i = paragraphIndex - 1; i >= 0; --i) {
				for (TextDatabase.TextElement word : paragraphs.getParagraph(i)) {
					try {
						if (!" ".equals(((TextDatabase.WordElement) word).text)) {
							paragraphIndex = i;
							return;
						}
					} catch (ClassCastException e) {
						// do nothing
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ============================================
	//                 Вспомогательное
	// ============================================

	private void onBookLoaded(Book book, TextDatabase.TextModel paragraphs) {
		// Resumes at the paragraph of the stored position, or at paragraph 0 when no position is
		// stored.
		ReadingPosition lastPosition = ProviderLibrary.getInstance(context).getStoredPosition(book.getId());
		paragraphIndex = lastPosition != null
				? lastPosition.position.getParagraphIndex()
				: 0;
		paragraphCount = paragraphs.size;
		// Only the first load calls startSpeaking, and only if the engine is already initialised.
		if (!bookLoaded) {
			bookLoaded = true;
			if (isReady()) {
				startSpeaking();
			}
		}
	}

	private void clearTtsCache() {
		TtsManager.getInstance(context).reset();
	}

	@Override
	protected void refresh() {
		syncSentence();
	}

	private void syncSentence() {
		synchronized (lock) {
			// The current sentence is found again by its start element after a re-split: the
			// chosen sentence is the one that starts there, or the last one that starts before it.
			if (sentenceIndex < sentences.length) {
				final int p = sentences[sentenceIndex].offset;
				loadParagraphs();
				// With an old offset of 7 and new offsets 0, 5 and 9, index 1 is chosen because
				// the offset after it, 9, lies past 7.
				for (int i = 0; i < sentences.length; ++i) {
					if (i == sentences.length - 1 ||
							sentences[i].offset == p ||
							sentences[i + 1].offset > p) {
						sentenceIndex = i;
						break;
					}
				}
				savePosition();
			}
		}
	}

	private void savePosition() {
		synchronized (lock) {
			final int end;
			// The highlight ends one element before the next sentence starts; the last sentence
			// of a paragraph runs to the end of the paragraph.
			if (sentenceIndex < sentences.length - 1) {
				// With offsets 0, 5 and 9 and sentenceIndex 1, the highlight runs from element 5
				// to element 8.
				end = sentences[sentenceIndex + 1].offset - 1;
			} else {
				end = Integer.MAX_VALUE;
			}
			if (sentenceIndex >= sentences.length) {
				sentenceIndex = sentences.length - 1;
			}
			final TextPosition start;
			// The first sentence starts at element 0 whatever its offset, and an empty sentence
			// array also leaves sentenceIndex at 0.
			if (sentenceIndex <= 0) {
				sentenceIndex = 0;
				start = new TextPosition(paragraphIndex, 0, 0);
			} else {
				start = new TextPosition(paragraphIndex, sentences[sentenceIndex].offset, 0);
			}
			TextPosition stop = new TextPosition(paragraphIndex, end, 0);
			// The stored position and the highlight share the same start, so a later resume begins
			// at this sentence.
			ProviderLibrary.getInstance(context).storePosition(
					getBook().getId(),
					new ReadingPosition(start, System.currentTimeMillis())
			);
			TtsManager.getInstance(context).highlight(
					start,
					stop,
					TtsSettings.getInstance(context).highlighting.getBoolean(),
					start.getElementIndex() == 0 && start.getCharIndex() == 0
			);
		}
	}

	private static void playStartSound(Context context) {
		MediaPlayer mp = MediaPlayer.create(context, SoundRes.startSound);
		if (mp != null) {
			// The player releases itself when the sound finishes; if the sound cannot be created,
			// the null result is skipped.
			mp.setOnCompletionListener(MediaPlayer::release);
			mp.start();
		}
	}

	private void restartTts() {
		synchronized (lock) {
			// hasBeenReady is cleared before the engine is rebuilt, so state messages do not
			// report the old engine as ready.
			hasBeenReady.set(false);
			resetTts();
		}
	}

	/**
	 * Stores the new rate and applies it to a live engine at once; for example, 175 gives a rate
	 * of 2.0 and 25 gives 0.5.
	 */
	private void setSpeechRate(int sr) {
		TtsSettings.getInstance(context).speechRate.setValue(sr);
		if (tts != null) {
			tts.setSpeechRate((float)Math.pow(2, (sr - 100.0) / 75));
		}
	}

	private void setPitch(int p) {
		TtsSettings.getInstance(context).pitch.setValue(p);
		if (tts != null) {
			tts.setPitch((p + 25f) / 100f);
		}
	}

	// ===================================
	//          Ресурсы
	// ===================================

	private ContentsTree getTextData() {
		// Table of contents, read from textStore on first use and then cached.
		if (textData == null) {
			textData = textStore.getToc();
		}
		return textData;
	}

	private TextDatabase.TextModel getParagraphs() {
		if (paragraphs == null) {
			paragraphs = textStore.findModel(null);
		}
		return paragraphs;
	}

	@Override
	protected Book getBook() {
		if (currentBook == null) {
			currentBook = textStore.getBook();
		}
		return currentBook;
	}

	/**
	 * Starting at paragraphIndex, skips paragraphs with no word other than a single space and
	 * splits the first one found into sentences. sentenceIndex is reset to 0 either way.
	 */
	private void loadParagraphs() {
		synchronized (lock) {
			if (tts == null) {
				return;
			}
			TextDatabase.TextModel paragraphs = getParagraphs();
			if (paragraphs == null) {
				return;
			}
			boolean isWord = false;
			sentenceIndex = 0;
			List<TextDatabase.TextElement> currentPar = null;
			w: while (paragraphIndex < paragraphCount) {
				currentPar = paragraphs.getParagraph(paragraphIndex);
				for (TextDatabase.TextElement element : currentPar) {
					if (element instanceof TextDatabase.WordElement) {
						isWord = !" ".equals(((TextDatabase.WordElement) element).text);
						if (isWord) {
							break w;
						}
					}
				}
				++paragraphIndex;
			}
			// If no such paragraph remains, paragraphIndex ends at paragraphCount and the previous
			// sentences are left as they were.
			if (isWord && paragraphIndex < paragraphCount) {
				sentences = new SentenceSplitter(context).split(currentPar, tts);
			}
			updateState();
		}
	}

	// =========================================
	//                 Сообщения
	// =========================================

	@Override
	protected Bundle buildState() {
		Book book = getBook();
		if (book == null) {
			return errorState(PlaybackStatus.noBook, true);
		}
		// A missing book takes priority over an engine failure. A normal state adds the voice and
		// position details only once the player is ready.
		if (ttsFailed) {
			return errorState(PlaybackStatus.initError, false);
		}
		Bundle result = super.buildState();
		result.putString("keyBook", BookConverters.serializeBook(book));
		if (isReady()) {
			if (voice != null) {
				result.putString("keyVoice", String.valueOf(voice));
				result.putString("keyLanguage", new TtsUtils.LocaleInfo(voice.locale).displayName);
			}
			result.putInt("keyPara", paragraphIndex);
			result.putInt("keyParaNum", paragraphCount);
			result.putString("keyChapter", getChapterTitle());
		}
		return result;
	}

	@Override
	protected String getChapterTitle() {
		final ContentsTree toc = getTextData();
		if (toc == null) {
			return null;
		}
		final TextDatabase.TextModel paragraphs = getParagraphs();
		if (paragraphs == null) {
			return null;
		}
		int currentParagraph = paragraphIndex;
		// Skips forward while a paragraph's length equals the previous one's, then looks up the
		// contents entry covering the paragraph it reaches.
		while (currentParagraph < paragraphCount &&
				paragraphs.getLength(currentParagraph) == paragraphs.getLength(currentParagraph - 1)) {
			++currentParagraph;
		}
		final TextSpan entry = toc.spanAt(currentParagraph);
		return entry != null ? entry.title : null;
	}

	@Override
	protected void handleMessage(int messageId, int data) {
		switch (messageId) {
			// 101 rebuilds the engine. 102 and 103 carry a new rate or pitch in data and take
			// effect only when the player is ready.
			case 101:
				restartTts();
				break;
			case 102:
				if (!isReady()) {
					break;
				}
				setSpeechRate(data);
				updateSettings();
				break;
			case 103:
				if (!isReady()) {
					break;
				}
				setPitch(data);
				updateSettings();
				break;
			default:
				super.handleMessage(messageId, data);
		}
	}

	@Override
	protected void initialize(TtsPlayerBase.Event event) {
		// The base setup runs before the engine and the book are loaded.
		super.initialize(event);
		resetTts();
	}

	/**
	 * Forwards each finished utterance to onUtteranceCompleted; start and error events are not
	 * acted on.
	 */
	private class ProgressListener extends UtteranceProgressListener {
		@Override
		public void onStart(String utteranceId) {
			// empty
		}

		@Override
		public void onDone(String utteranceId) {
			onUtteranceCompleted(utteranceId);
		}

		@Override
		public void onError(String utteranceId) {
			// empty
		}
	}
}
