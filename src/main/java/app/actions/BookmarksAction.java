/*
 * Opens the bookmarks screen for the open book. It passes the book, a bookmark for the current
 * position, and a map from each stored bookmark's serial to the page it falls on, so the list can
 * show page numbers.
 */
package app.actions;

import android.content.Intent;

import java.util.HashMap;
import java.util.List;

import app.bookview.BookView;
import app.main.Action;
import app.toc.ContentsTree;

import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.app.bookmark.BookmarksActivity;
import org.zenvovel.book.Book;
import org.zenvovel.book.BookIntents;
import org.zenvovel.book.Bookmark;
import org.zenvovel.book.BookmarkQuery;
import org.zenvovel.library.ProviderLibrary;

public class BookmarksAction extends Action {
	public BookmarksAction(FBReaderTextActivity baseActivity) {
		super(baseActivity);
	}

	/**
	 * Enabled only when a reading view with a loaded book exists; run repeats the same check and
	 * returns early otherwise.
	 */
	@Override
	public boolean isEnabled() {
		final BookView view = ((FBReaderTextActivity) activity).getReadingView();
		return view != null && view.getBook() != null;
	}

	@Override
	protected void run(Object... params) {
		final BookView view = ((FBReaderTextActivity) activity).getReadingView();
		final Book book = view != null ? view.getBook() : null;
		if (book == null) {
			return;
		}

		final Intent intent = new Intent(activity.getApplicationContext(), BookmarksActivity.class);
		BookIntents.putBook(intent, book);
		final Bookmark current = view.createBookmark(80, true);
		BookIntents.putBookmark(intent, current);
		final HashMap<Long, Object> map = new HashMap<>();
		// key -1 holds the page of the current position
		if (current != null) {
			map.put(-1L, view.mainView.findPageIndex(current.getStartElement(), true));
		}
		final ProviderLibrary library = ProviderLibrary.getInstance(activity);
		// Reads bookmarks in batches of 50, advancing with next() until a batch comes back empty,
		// so every stored bookmark of the book ends up in the map.
		for (BookmarkQuery query = new BookmarkQuery(book, 50);; query = query.next()) {
			final List<Bookmark> bookmarks = library.listBookmarks(query);
			if (bookmarks.isEmpty()) {
				break;
			}
			for (Bookmark bookmark : bookmarks) {
				map.put(bookmark.getSerial(), view.mainView.findPageIndex(bookmark.getStartElement(), true));
			}
		}
		// HashMap is Serializable, so the whole map travels as a single extra keyed by the enum
		// constant's name.
		intent.putExtra(String.valueOf(ContentsTree.ExtraKey.page_map), map);
		activity.startActivity(intent);
	}
}
