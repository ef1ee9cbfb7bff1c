package org.zenvovel.tts.tts;

/**
 * A sentence of a paragraph: its text and the index of the element it starts at.
 */
final class SentenceSpan {
	/**
	 * Plain sentence text, already trimmed by the splitter.
	 */
	final String text;
	/**
	 * Index into the paragraph's element list, not a character position in the text.
	 */
	final int offset;

	SentenceSpan(String text, int offset) {
		this.text = text;
		this.offset = offset;
	}
}
