/*
 * Single-word span entry that keeps a reference to the TextElement found at a book position.
 */
package entry;

import position.BookPosition;

import org.zenvovel.text.TextDatabase.TextElement;

public class TextEntry extends BaseEntry {

	public final TextElement text;

	public TextEntry(BookPosition position, TextElement element) {
		super(position);
		this.text = element;
	}
}
