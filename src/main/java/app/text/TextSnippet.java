package app.text;

import java.util.List;

import app.selection.TextCursor;
import position.SelectionRange;
import position.TextPosition;

import org.zenvovel.text.TextDatabase.TextElement;
import org.zenvovel.text.TextDatabase.WordElement;

/**
 * A short piece of text from a cursor on, as a bookmark or a link preview keeps it.
 */
public final class TextSnippet extends SelectionRange {
	/** True when the text asked for fitted: it reaches a sentence's end or the text's end. */
	public final boolean complete;

	private TextSnippet(TextPosition start, TextPosition end, String text, boolean complete) {
		super(start, end, text);
		this.complete = complete;
	}

	/**
	 * Takes whole words from the cursor on, going on into the following paragraphs, while the text
	 * stays within maxLength chars (at least one word), and stops early after a word that ends a
	 * sentence.
	 */
	public static TextSnippet create(TextCursor cursor, int maxLength) {
		final StringBuilder text = new StringBuilder();
		int lastParagraph = cursor.element;
		int last = cursor.word;
		boolean complete = true;
		paragraphs:
		for (int paragraph = cursor.element; paragraph < cursor.model.size; paragraph++) {
			final List<TextElement> elements = cursor.model.getParagraph(paragraph);
			// Paragraphs are joined by a space.
			boolean space = paragraph > cursor.element;
			// Only the first paragraph starts at the cursor's word; later ones start at their
			// first element.
			for (int i = paragraph == cursor.element ? cursor.word : 0; i < elements.size(); i++) {
				final TextElement element = elements.get(i);
				if (element == TextElement.SOFT_BREAK || element == TextElement.SPACE_MARK) {
					space = true;
				} else if (element instanceof WordElement) {
					final String word = ((WordElement) element).text;
					// A gap is put only after a space mark, soft break or paragraph change, and
					// never before the first word.
					final String gap = space && text.length() > 0 ? " " : "";
					// The first word is always taken, even when longer than maxLength, so the text
					// is empty only when no word follows the cursor.
					if (text.length() > 0 && text.length() + gap.length() + word.length() > maxLength) {
						complete = false;
						break paragraphs;
					}
					text.append(gap).append(word);
					lastParagraph = paragraph;
					last = i;
					space = false;
					// A sentence end stops the snippet with complete still true.
					if (word.endsWith(".") || word.endsWith("!") || word.endsWith("?") || word.endsWith("…")) {
						break paragraphs;
					}
				}
			}
		}
		// The end is the last word taken, at character 0; with no word taken it is the cursor's
		// own paragraph and word.
		return new TextSnippet(
			new TextPosition(cursor.element, cursor.word, cursor.character),
			new TextPosition(lastParagraph, last, 0),
			text.toString(), complete);
	}
}
