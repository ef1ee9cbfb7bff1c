/*
 * Marker interface for list items, with a nested Group reporting emptiness and its items.
 */
package entry;

import java.util.List;

public interface Listable {
	interface Group {
		boolean isEmpty();

		List getItems();
	}
}
