package app.render;

import android.graphics.Rect;

/**
 * A touch on a word of a painted page: its paragraph, element index and drawn bounds.
 */
public final class ParagraphHit {
	public final int paragraph;
	public final int element;
	public final Rect bounds;

	/**
	 * bounds is the painted word's rect in view px, kept by reference.
	 */
	public ParagraphHit(int paragraph, int element, Rect bounds) {
		this.paragraph = paragraph;
		this.element = element;
		this.bounds = bounds;
	}
}
