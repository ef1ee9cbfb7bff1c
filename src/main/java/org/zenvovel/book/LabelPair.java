/*
 * An immutable pair of a display name and a sort key, compared and hashed by both fields; EMPTY is
 * the pair of two empty strings.
 */
package org.zenvovel.book;

import java.util.Objects;

/**
 * An author: the name to show and the key to sort by.
 */
public final class LabelPair {
	public static final LabelPair EMPTY = new LabelPair("", "");

	public final String name;
	public final String sortKey;

	public LabelPair(String name, String sortKey) {
		this.name = name;
		this.sortKey = sortKey;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof LabelPair)) {
			return false;
		}
		final LabelPair pair = (LabelPair) other;
		// Objects.equals accepts null, so either field may be null, and two pairs with null names
		// and equal keys are equal.
		return Objects.equals(name, pair.name) && Objects.equals(sortKey, pair.sortKey);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, sortKey);
	}
}
