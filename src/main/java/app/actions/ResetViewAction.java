/*
 * Leaves fullscreen and starts reading aloud in the reading widget. It is enabled only when a book
 * is loaded, though run itself does not check for the book.
 */
package app.actions;

import app.bookview.BookView;
import app.main.Action;

import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.app.widget.TextWidgetExt;

public class ResetViewAction extends Action {
	public ResetViewAction(FBReaderTextActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public boolean isEnabled() {
		final BookView view = ((FBReaderTextActivity) activity).getReadingView();
		return view != null && view.getBook() != null;
	}

	@Override
	protected void run(Object... params) {
		activity.requestFullscreen(false);

		final TextWidgetExt view = ((FBReaderTextActivity) activity).getReadingView();
		if (view != null) {
			view.startReadingAloud();
		}
	}
}
