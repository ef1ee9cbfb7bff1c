package org.zenvovel.tts.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.zenvovel.text.TextDatabase;

/**
 * Splits a paragraph into sentences by the rules of the language the engine speaks.
 */
final class SentenceSplitter {
	private final Context context;

	SentenceSplitter(Context context) {
		this.context = context;
	}

	/**
	 * Each word is placed at its offset in the paragraph, with spaces between; every sentence's
	 * offset is the element index of the word it begins in. Sentences of only spaces are left out.
	 */
	SentenceSpan[] split(List<TextDatabase.TextElement> paragraph, TextToSpeech tts) {
		final StringBuilder text = new StringBuilder();
		// Each word's {start in text, element index}.
		final List<int[]> words = new ArrayList<>();
		for (int i = 0; i < paragraph.size(); ++i) {
			final TextDatabase.TextElement element = paragraph.get(i);
			if (element instanceof TextDatabase.WordElement) {
				final TextDatabase.WordElement word = (TextDatabase.WordElement) element;
				// Pads with spaces up to the word's offset. A word whose offset is already passed
				// is appended with no gap.
				while (text.length() < word.offset) {
					text.append(' ');
				}
				// Starts are recorded in increasing order, which the offset search below relies
				// on.
				words.add(new int[] { text.length(), i });
				text.append(word.text);
			} else if (element == TextDatabase.TextElement.SOFT_BREAK) {
				text.append(' ');
			}
		}
		// Sentence rules depend on the locale, so the splitting follows the engine's voice rather
		// than the device.
		final BreakIterator iterator = BreakIterator.getSentenceInstance(engineLocale(tts));
		final String str = text.toString();
		iterator.setText(str);
		final List<SentenceSpan> sentences = new ArrayList<>();
		// Each pair of consecutive boundaries is one sentence, including its trailing spaces; a
		// paragraph with no text yields none.
		for (int start = iterator.first(), end = iterator.next(); end != BreakIterator.DONE; start = end, end = iterator.next()) {
			final String sentence = str.substring(start, end);
			int lead = 0;
			while (lead < sentence.length() && Character.isWhitespace(sentence.charAt(lead))) {
				++lead;
			}
			if (lead < sentence.length()) {
				// The last word starting at or before the first non-space character, which is the
				// word the sentence begins in. It stays 0 when no word starts that early.
				int element = 0;
				for (int[] word : words) {
					if (word[0] <= start + lead) {
						element = word[1];
					}
				}
				sentences.add(new SentenceSpan(sentence.trim(), element));
			}
		}
		return sentences.toArray(new SentenceSpan[0]);
	}

	/**
	 * The locale of the engine's voice; the app's locale when the engine does not tell.
	 */
	private Locale engineLocale(TextToSpeech tts) {
		// Any failure of the engine, not only a missing voice, falls back to the app locale.
		try {
			final Voice voice = tts.getVoice();
			if (voice != null) {
				return voice.getLocale();
			}
		} catch (Throwable t) {
			// ignore
		}
		return context.getResources().getConfiguration().locale;
	}
}
