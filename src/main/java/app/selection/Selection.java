package app.selection;

import position.SelectionRange;
import position.TextPosition;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * A range painted over the page: the reader's selection or a highlight (a bookmark, a found word).
 * end is the last element covered, inclusive.
 */
public class Selection extends SelectionRange {
	// The colour of a selection, in the text and the plugin reader alike
	public static final int COLOR = 0x6633B5E5;

	// The screen rects of the range's elements on the current page.
	public final List<Rect> rects = new ArrayList<>();

	public Selection(TextPosition start, TextPosition end, String text) {
		super(start, end, text);
	}

	/**
	 * The ARGB colour the range is painted with.
	 */
	public int getColor() {
		// Every instance returns the shared COLOR, since the constructor takes no colour, so
		// selections and highlights paint alike.
		return COLOR;
	}
}
