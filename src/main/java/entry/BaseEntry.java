/*
 * Entries anchored at one word: start and end both equal the position's start word.
 */
package entry;

import position.BookPosition;

public abstract class BaseEntry extends Span {
	protected BaseEntry(BookPosition position) {
		super(position.getStartElement(), position.getStartWord(), position.getStartWord());
	}
}
