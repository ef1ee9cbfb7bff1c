package org.zenvovel.book;

import java.util.Arrays;

/**
 * A tag with the path of its parents, such as "Fiction/Fantasy": name is the last part and
 * parent the tag above it, null for a top-level tag.
 */
public final class BookTagList {
	/**
	 * EMPTY and NULL_TAG share the fullName "", but equals tells them apart and NULL_TAG equals
	 * only itself.
	 */
	public static final BookTagList EMPTY = new BookTagList(null, "");
	// Stands for "books without tags" in tag lists.
	public static final BookTagList NULL_TAG = new BookTagList(null, "");

	public final BookTagList parent;
	public final String name;
	public final String fullName;

	private BookTagList(BookTagList parent, String name) {
		this.parent = parent;
		this.name = name;
		fullName = parent == null ? name : parent.fullName + "/" + name;
	}

	/**
	 * Blank parts are skipped; a path without a part gives EMPTY.
	 */
	public static BookTagList fromPath(String... names) {
		BookTagList tag = null;
		for (String name : names) {
			// Null parts count as blank: fromPath("Fiction", " ", "Fantasy") gives
			// "Fiction/Fantasy".
			name = name != null ? name.trim() : "";
			if (!name.isEmpty()) {
				tag = new BookTagList(tag, name);
			}
		}
		return tag != null ? tag : EMPTY;
	}

	public String join(String separator) {
		// With " > " this gives "Fiction > Fantasy", while fullName always uses "/".
		return parent == null ? name : parent.join(separator) + separator + name;
	}

	@Override
	public boolean equals(Object other) {
		// Equal hashes for EMPTY and NULL_TAG are allowed, since equal objects still hash alike.
		return other instanceof BookTagList && other != NULL_TAG && this != NULL_TAG
				? fullName.equals(((BookTagList) other).fullName)
				: this == other;
	}

	@Override
	public int hashCode() {
		return fullName.hashCode();
	}

	@Override
	public String toString() {
		return fullName;
	}
}
