/*
 * Opens the library screen, attaching the currently open book to the intent when a reading view
 * exists. Without a view the library still opens, just without a book.
 */
package app.actions;

import android.content.Intent;

import app.main.Action;
import app.main.MainActivityBase;
import app.ui.LibraryIntents;

import org.zenvovel.book.BookIntents;
import org.zenvovel.widget.ReaderView;

public class SendBookAction extends Action {
	public SendBookAction(MainActivityBase baseActivity) {
		super(baseActivity);
	}

	@Override
	protected void run(Object... params) {
		final Intent intent = LibraryIntents.libraryIntent(activity);
		final ReaderView view = activity.getReadingView();
		if (view != null) {
			BookIntents.putBook(intent, view.getBook());
		}
		activity.startActivity(intent);
	}
}
