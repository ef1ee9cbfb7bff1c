package app.actions;

import app.bookview.BookView;
import entry.ImageEntry;
import entry.RangeEntry;
import entry.TitleEntry;
import list.ScrollDirection;
import app.main.Action;
import app.selection.HitElement;
import selection.PageView;
import app.settings.NavigationSettings;

import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.app.widget.TextWidgetExt;

public class DirectionalScrollAction extends Action {
	private final ScrollDirection direction;

	public DirectionalScrollAction(FBReaderTextActivity baseActivity, ScrollDirection direction) {
		super(baseActivity);
		this.direction = direction;
	}

	/**
	 * Expects view.activeView to be non-null. Selects the next matching element in the direction,
	 * or moves the selection when none matches.
	 */
	public static void scrollInDirection(BookView view, ScrollDirection direction) {
		final PageView pageView = view.activeView;
		// May be null when nothing is selected, and then the filter depends on the setting alone.
		HitElement selection = pageView.getSelectedElement();
		// Titles and the "all words" setting allow any element; otherwise only images and ranges are skipped to
		final HitElement newSelection = pageView.findNextElement(direction,
				selection != null && selection.element instanceof TitleEntry ||
				NavigationSettings.getInstance(view.getContext()).navigateAllWords.getBoolean() ?
						element -> true :
						HitElement.typeFilter(ImageEntry.class, RangeEntry.class));
		if (newSelection != null) {
			pageView.selectElement(newSelection);
		} else {
			// No match: leftToRight and down move the selection forward, the others backward. Any
			// other direction only redraws.
			switch (direction) {
				case leftToRight:
					pageView.moveSelection(true, 0, 0);
					break;
				case rightToLeft:
					pageView.moveSelection(false, 0, 0);
					break;
				case down:
					pageView.moveSelection(true, 2, 1);
					break;
				case up:
					pageView.moveSelection(false, 2, 1);
					break;
			}
		}
		// Redraw on every path, because the selection may have changed either way.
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
