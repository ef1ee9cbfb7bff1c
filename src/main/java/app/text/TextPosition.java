package app.text;

import java.util.List;

import app.selection.TextCursor;
import position.SelectionRange;

import org.zenvovel.text.TextDatabase.TextElement;
import org.zenvovel.text.TextDatabase.WordElement;

/**
 * A short piece of text from a cursor on, as a bookmark or a link preview keeps it.
 */
public final class TextPosition extends SelectionRange {
	/** True when the piece reaches its paragraph's end or a sentence's end. */
	public final boolean complete;

	private TextPosition(position.TextPosition start, position.TextPosition end, String text, boolean complete) {
		super(start, end, text);
		this.complete = complete;
	}

	/**
	 * Takes whole words of the cursor's paragraph from the cursor on while the text stays within
	 * maxLength chars (at least one word), and stops early after a word that ends a sentence.
	 */
	public static TextPosition create(TextCursor cursor, int maxLength) {
		final StringBuilder text = new StringBuilder();
		final List<TextElement> elements = cursor.model.getParagraph(cursor.element);
		int last = cursor.word;
		boolean space = false;
		boolean complete = true;
		for (int i = cursor.word; i < elements.size(); i++) {
			final TextElement element = elements.get(i);
			if (element == TextElement.SOFT_BREAK || element == TextElement.SPACE_MARK) {
				space = true;
			} else if (element instanceof WordElement) {
				final String word = ((WordElement) element).text;
				final String gap = space && text.length() > 0 ? " " : "";
				if (text.length() > 0 && text.length() + gap.length() + word.length() > maxLength) {
					complete = false;
					break;
				}
				text.append(gap).append(word);
				last = i;
				space = false;
				if (word.endsWith(".") || word.endsWith("!") || word.endsWith("?") || word.endsWith("…")) {
					break;
				}
			}
		}
		return new TextPosition(
			new position.TextPosition(cursor.element, cursor.word, cursor.character),
			new position.TextPosition(cursor.element, last, 0),
			text.toString(), complete);
	}
}
