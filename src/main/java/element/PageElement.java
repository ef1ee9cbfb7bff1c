package element;

import android.graphics.RectF;

import java.util.List;

/**
 * Something on a page, covering rects in page pixel units.
 */
public abstract class PageElement {
	public final List<RectF> rects;

	/**
	 * Keeps the caller's list itself, so later changes to it show here.
	 */
	protected PageElement(List<RectF> rects) {
		this.rects = rects;
	}
}
