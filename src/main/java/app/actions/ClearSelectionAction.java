/*
 * Clears the current selection in the active page view; the action is shown only while something
 * is selected.
 */
package app.actions;

import app.bookview.BookView;
import app.main.Action;
import app.selection.HitElement;

import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.app.widget.TextWidgetExt;

public class ClearSelectionAction extends Action {
	public ClearSelectionAction(FBReaderTextActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public boolean isVisible() {
		final BookView view = ((FBReaderTextActivity) activity).getReadingView();
		return view != null && view.activeView.getSelectedElement() != null;
	}

	@Override
	protected void run(Object... params) {
		final TextWidgetExt view = ((FBReaderTextActivity) activity).getReadingView();
		if (view == null) {
			return;
		}

		// The selection is kept before clearing so it can still be handed to the highlight plugin
		// after the view is redrawn.
		final HitElement selection = view.activeView.getSelectedElement();
		if (selection == null) {
			return;
		}

		view.activeView.clearSelection();
		view.redraw();
		view.runHighlightPlugin(selection);
	}
}
