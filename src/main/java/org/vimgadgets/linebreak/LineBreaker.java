package org.vimgadgets.linebreak;

import java.text.BreakIterator;
import java.util.Locale;

/**
 * Where a line may break, by the rules of the text's language.
 */
public final class LineBreaker {
	private final Locale locale;

	public LineBreaker(String language) {
		// A null language falls back to the device's default locale.
		locale = language != null ? new Locale(language) : Locale.getDefault();
	}

	/**
	 * Writes 1 into breaks[i] when a line may break after data[offset + i], else 2.
	 */
	public void setLineBreaks(char[] data, int offset, int length, byte[] breaks) {
		final BreakIterator iterator = BreakIterator.getLineInstance(locale);
		iterator.setText(new String(data, offset, length));
		// Only the first length entries are written, so breaks must hold at least that many.
		java.util.Arrays.fill(breaks, 0, length, (byte) 2);
		for (int end = iterator.next(); end != BreakIterator.DONE; end = iterator.next()) {
			// The end of the text is itself a boundary, so the last character always gets 1.
			if (end > 0 && end <= length) {
				breaks[end - 1] = 1;
			}
		}
	}
}
