package page;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

import element.PageElement;
import element.TextWord;
import render.PageSize;

import org.zenvovel.book.Bookmark;

/**
 * A document page as shown: the screen area it fills, its links and words (in page pixels, y up).
 */
public class Page {
	private final Rect area;
	private final PageSize size;
	private final List links;
	private final List words;

	public Page(Rect area, PageSize size, List links, List words) {
		this.area = area;
		this.size = size;
		this.links = links;
		this.words = words;
	}

	/**
	 * The page point (page pixels, y up from the bottom) at a point of the view.
	 */
	public PointF fromScreen(float x, float y) {
		// x scales linearly from the area into the page width. y is flipped so that the screen top
		// maps to size.height. With an area from 100 to 300 and page width 600, x = 200 gives 300.
		return new PointF((x - area.left) * size.width / area.width(), size.height - (y - area.top) * size.height / area.height());
	}

	/**
	 * The view rect of a rect in page pixels.
	 */
	public Rect toScreen(RectF r) {
		// The same flip in reverse: a rect's page top becomes the smaller screen y.
		final float x = area.width() / size.width, y = area.height() / size.height;
		return new Rect(Math.round(area.left + r.left * x), Math.round(area.top + (size.height - r.top) * y),
				Math.round(area.left + r.right * x), Math.round(area.top + (size.height - r.bottom) * y));
	}

	private static PageElement find(List elements, PointF point) {
		for (Object element : elements) {
			for (RectF r : ((PageElement) element).rects) {
				// Page rects have top above bottom, so y is tested between them. Edges count as
				// inside, and the first element in list order wins.
				if (point.x >= r.left && point.x <= r.right && point.y <= r.top && point.y >= r.bottom) {
					return (PageElement) element;
				}
			}
		}
		return null;
	}

	public PageElement getElementAt(PointF point) {
		// Only links are searched here; words go through getPositionAt.
		return find(links, point);
	}

	/**
	 * The index of the word at the point, -1 where there is none.
	 */
	public int getPositionAt(PointF point) {
		final PageElement word = find(words, point);
		// Elements of the word list are taken to be TextWord; any other type fails this cast.
		return word != null ? ((TextWord) word).index : -1;
	}

	public Bookmark getBookmarkAt(PointF point) {
		return null;
	}

	public float getMarginLeft() {
		return area.left;
	}

	public float getMarginTop() {
		return area.top;
	}

	public float getMarginRight() {
		return area.left;
	}

	public float getMarginBottom() {
		return area.top;
	}
}
