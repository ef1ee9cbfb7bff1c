/*
 * Creates a bookmark at the start of the plugin view's current page and opens the bookmarks screen
 * with the book and new bookmark attached to the intent. Both isEnabled and run require a reading
 * view that holds a book; otherwise run returns without doing anything.
 */
package org.geometerplus.fbreader.plugin.base;

import android.content.Intent;

import app.main.Action;
import app.intent.IntentAction;
import position.SelectionRange;
import position.TextPosition;
import org.zenvovel.book.Book;
import org.zenvovel.book.BookIntents;
import org.zenvovel.book.Bookmark;
import org.zenvovel.library.ProviderLibrary;

class AddBookmarkAction extends Action {
	protected AddBookmarkAction(PluginActivity activity) {
		super(activity);
	}

	@Override
	public boolean isEnabled() {
		PluginView view = ((PluginActivity)activity).getReadingView();
		
		return (view != null) && (view.getBook() != null);
	}

	@Override
	protected void run(Object... params) {
		Book book = null;
		PluginView view = ((PluginActivity)activity).getReadingView();
		if (view != null)
			book = view.getBook();
		if (book == null)
			return;

		String starttext = view.getPageStartText();
		int curPage = view.getCurPageNo();
		// The range covers the page start text on the current page: on page 12 with a 40-character
		// start text, it runs from (12, 0, 0) to (12, 40, 0).
		Bookmark bookmark = new Bookmark(
			book,
			"",
			new SelectionRange(
				new TextPosition(curPage, 0, 0),
				new TextPosition(curPage, starttext.length(), 0),
				starttext
			),
			ProviderLibrary.getInstance(activity).getDefaultStyleId(),
			true
		);

		// The bookmarks screen gets both book and bookmark through this intent, and the switch to
		// it is made with the transition animation turned off.
		final Intent intent = IntentAction.BOOKMARKS.createIntent(activity);
		BookIntents.putBook(intent, book);
		BookIntents.putBookmark(intent, bookmark);
		((PluginActivity)activity).startActivity(intent);
		((PluginActivity)activity).overridePendingTransition(0, 0);
	}
}
