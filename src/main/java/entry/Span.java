/*
 * Immutable word range inside one element (group), ordered by group first and then by range;
 * comparisons against spans or positions treat any overlap as equal, while equals and hashCode use
 * all three fields.
 */
package entry;

import position.BookPosition;

public abstract class Span implements Listable {
	public final int group;
	public final int start;
	public final int end;

	protected Span(int group, int start, int end) {
		this.group = group;
		this.start = start;
		this.end = end;
	}

	public final int compareToPosition(BookPosition position) {
		final int posGroup = position.getStartElement();
		if (this.group != posGroup) return this.group - posGroup;
		final int pos = position.getStartWord();
		// In the same group, -1 means the span ends before the word, 1 means it starts after it,
		// and 0 means the word lies within [start, end].
		if (this.end < pos) return -1;
		if (this.start > pos) return 1;
		return 0;
	}

	public final int compareTo(Span other) {
		if (this.group != other.group) return this.group - other.group;
		// Overlapping spans such as [2, 5] and [4, 8] compare as 0 even though equals returns
		// false for them.
		if (this.end < other.start) return -1;
		if (this.start > other.end) return 1;
		return 0;
	}

	public final boolean contains(BookPosition location) {
		return (this.group == location.getStartElement()) && (this.start <= location.getStartWord()) && (location.getStartWord() <= this.end);
	}
	
	public final boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof Span)) return false;
		final Span span = (Span) other;
		if (group != span.group) return false;
		if (start != span.start) return false;
		if (end != span.end) return false;
		return true;
	}

	public final int hashCode() {
		return (group * 31 + start) * 31 + end;
	}
}
