package org.zenvovel.book;

import java.util.Objects;

/**
 * An author: first is the name to show, second the key to sort by.
 */
public final class LabelPair {
	public static final LabelPair EMPTY = new LabelPair("", "");

	public final String first;
	public final String second;

	public LabelPair(String first, String second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof LabelPair)) {
			return false;
		}
		final LabelPair pair = (LabelPair) other;
		return Objects.equals(first, pair.first) && Objects.equals(second, pair.second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}
}
