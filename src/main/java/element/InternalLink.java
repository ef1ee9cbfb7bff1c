package element;

import android.graphics.RectF;

import java.util.List;

/**
 * A link to page pageNo of the same document.
 */
public class InternalLink extends PageElement {
	public final int pageNo;

	/**
	 * pageNo is stored as given, with no range check.
	 */
	public InternalLink(List<RectF> rects, int pageNo) {
		super(rects);
		this.pageNo = pageNo;
	}
}
