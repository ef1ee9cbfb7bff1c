package org.zenvovel.encoding;

/**
 * A text encoding: Name is the value stored in the book, DisplayName the one shown.
 */
public final class Encoding {
	public final String Name;
	public final String DisplayName;

	/**
	 * Neither argument is checked, so null is kept as given.
	 */
	public Encoding(String name, String displayName) {
		Name = name;
		DisplayName = displayName;
	}
}
