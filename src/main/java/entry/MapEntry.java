/*
 * Single-word span entry holding the attribute map of an OpdsLinkElement found at a book position.
 */
package entry;

import position.BookPosition;

import org.zenvovel.text.TextDatabase.OpdsLinkElement;

import java.util.Map;

public final class MapEntry extends BaseEntry {

	public final Map values;

	public MapEntry(BookPosition position, OpdsLinkElement element) {
		super(position);
		this.values = element.attributes;
	}

}
