/*
 * Moves the selection to the next suitable element in a direction, or scrolls the page when none
 * is found. run uses the direction fixed at construction, and scrollInDirection is static so other
 * code can call it with any view.
 */
package app.actions;

import app.bookview.BookView;
import entry.ImageEntry;
import entry.RangeEntry;
import entry.TitleEntry;
import app.list.Direction;
import app.main.Action;
import app.selection.HitElement;
import app.selection.PageView;
import app.settings.NavigationSettings;

import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.app.widget.TextWidgetExt;

public class DirectionalScrollAction extends Action {
	private final Direction direction;

	public DirectionalScrollAction(FBReaderTextActivity baseActivity, Direction direction) {
		super(baseActivity);
		this.direction = direction;
	}

	public static void scrollInDirection(BookView view, Direction direction) {
		final PageView pageView = view.activeView;
		HitElement selection = pageView.getSelectedElement();
		// Titles and the "all words" setting allow any element; otherwise only images and ranges match.
		final HitElement newSelection = pageView.findNextElement(direction,
				selection != null && selection.element instanceof TitleEntry ||
				NavigationSettings.getInstance(view.getContext()).navigateAllWords.getBoolean() ?
						element -> true :
						HitElement.ofTypes(ImageEntry.class, RangeEntry.class));
		if (newSelection != null) {
			pageView.select(newSelection);
		} else {
			// When no element is found, the horizontal directions scroll with (0, 0) and the
			// vertical ones with (2, 1). The boolean is true for leftToRight and down, and any
			// other direction only redraws.
			switch (direction) {
				case leftToRight:
					pageView.scrollBy(true, 0, 0);
					break;
				case rightToLeft:
					pageView.scrollBy(false, 0, 0);
					break;
				case down:
					pageView.scrollBy(true, 2, 1);
					break;
				case up:
					pageView.scrollBy(false, 2, 1);
					break;
			}
		}
		// The redraw runs in both branches, so either the new selection or the new scroll offset
		// becomes visible.
		view.redraw();
	}

	@Override
	protected void run(Object... params) {
		final TextWidgetExt view = ((FBReaderTextActivity) activity).getReadingView();
		if (view != null) {
			scrollInDirection(view, direction);
		}
	}
}
