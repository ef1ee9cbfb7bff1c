/*
 * Single-word span entry holding the title string of a TitleElement at a book position.
 */
package entry;

import position.BookPosition;

import app.selection.TitleElement;

public final class TitleEntry extends BaseEntry {

	public final String title;

	public TitleEntry(BookPosition position, TitleElement element) {		
		super(position);
		this.title = element.title;
	}
}
