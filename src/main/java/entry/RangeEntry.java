/*
 * Span entry for a link whose word range comes from the link's positions, falling back to the
 * position's start word when that list is empty.
 */
package entry;

import position.BookPosition;

import app.selection.LinkInfo;

import java.util.List;

public final class RangeEntry extends Span {
	
	public final LinkInfo link;

	public RangeEntry(BookPosition position, LinkInfo linkinfo) {
		super(position.getStartElement(), firstOf(linkinfo, position.getStartWord()), lastOf(linkinfo, position.getStartWord()));
		link = linkinfo;
	}
	
	private static int firstOf(LinkInfo linkinfo, int i) {
		final List<Integer> value = linkinfo.getPositions();
		// The first listed position is the start; positions [4, 7, 9] give start 4 and, through
		// lastOf, end 9.
		return !value.isEmpty() ? value.get(0) : i;
	}

	private static int lastOf(LinkInfo linkinfo, int i) {
		final List<Integer> value = linkinfo.getPositions();
		return !value.isEmpty() ? value.get(value.size() - 1) : i;
	}	
}
