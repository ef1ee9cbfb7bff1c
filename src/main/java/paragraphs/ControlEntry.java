package paragraphs;

import java.util.Map;

/**
 * A named control inside a paragraph's text, with its attributes (such as "opds").
 */
public final class ControlEntry {
	/**
	 * Both are stored as given; the map is kept by reference, not copied.
	 */
	public final String name;
	public final Map value;

	public ControlEntry(String name, Map value) {
		this.name = name;
		this.value = value;
	}
}
