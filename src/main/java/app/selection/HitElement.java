package app.selection;

import entry.Listable;
import entry.Span;

import java.util.Collections;
import java.util.List;

import android.graphics.Rect;

/**
 * An element of a painted page and where it was drawn. element is the text element (a word or an
 * image); link is the link the element belongs to, or null.
 */
public final class HitElement implements Listable.Group {
	public interface Filter {
		boolean matches(HitElement hit);
	}

	public final Span element;
	public final int paragraph;
	public final int index;
	public final Rect bounds;
	public final LinkInfo link;

	/**
	 * Built by PageView from the runs of the current page; bounds are in view px.
	 */
	HitElement(Span element, int paragraph, int index, Rect bounds, LinkInfo link) {
		this.element = element;
		this.paragraph = paragraph;
		this.index = index;
		this.bounds = bounds;
		this.link = link;
	}

	/**
	 * Matches hits whose element is an instance of one of the types.
	 */
	public static Filter ofTypes(Class... types) {
		// An empty type list matches nothing, and isInstance is false for a null element.
		return hit -> {
			for (Class type : types) {
				if (type.isInstance(hit.element)) {
					return true;
				}
			}
			return false;
		};
	}

	@Override
	public boolean isEmpty() {
		// Always false: a hit always stands for one element.
		return false;
	}

	// The screen rects the element covers.
	@Override
	public List getItems() {
		// A raw list holding one Rect; callers read its items as Rects.
		return Collections.singletonList(bounds);
	}
}
