package org.zenvovel.app.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.intent.IntentAction;
import app.main.StringRes;
import app.toc.ContentsTree;

import org.zenvovel.R;
import org.zenvovel.book.Book;
import org.zenvovel.book.BookIntents;
import org.zenvovel.book.Bookmark;
import org.zenvovel.book.BookmarkQuery;
import org.zenvovel.library.ProviderLibrary;

/**
 * Lists the bookmarks of the book in the intent, each with its text and, when the page_map extra
 * (bookmark serial to page, -1 for the current position) knows it, its page. A tapped bookmark
 * goes back to the reading screen in a VIEW intent that carries the book and the bookmark. The
 * bookmark the reader hands it (the current position) is offered first; a tap saves it.
 */
public class BookmarksActivity extends AppCompatActivity {
	private Book book;
	private Map<?, ?> pages;
	// The bookmark offered for adding; null once saved or when none was handed
	private Bookmark toAdd;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		book = BookIntents.bookFromIntent(getIntent());
		if (book == null) {
			finish();
			return;
		}
		setTitle(StringRes.menuBookmarks);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setSubtitle(book.getTitle());
		}
		final Serializable map = getIntent().getSerializableExtra(String.valueOf(ContentsTree.ExtraKey.page_map));
		// Any other extra leaves pages null, and pageOf then gives -1 for every key.
		pages = map instanceof Map ? (Map<?, ?>) map : null;

		toAdd = BookIntents.bookmarkFromIntent(getIntent());
		final List<Bookmark> bookmarks = loadBookmarks();
		final ListView list = new ListView(this);
		final BookmarkAdapter adapter = new BookmarkAdapter(bookmarks);
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> {
			// Identity test: only the object handed in counts as the add row. Every other row,
			// even a bookmark equal to it, is opened.
			if (bookmarks.get(position) != toAdd) {
				open(bookmarks.get(position));
				return;
			}
			ProviderLibrary.getInstance(this).saveBookmark(toAdd);
			// Cleared before the reload, so the saved bookmark comes back from the library as an
			// ordinary row and the add row goes away.
			toAdd = null;
			adapter.clear();
			adapter.addAll(loadBookmarks());
		});
		setContentView(list);

		// Starts at the first bookmark on or after the current page.
		final int current = pageOf(-1L);
		// Without a current page nothing is preselected. Bookmarks without a mapped page give -1
		// and never match.
		if (current != -1) {
			for (int i = 0; i < bookmarks.size(); ++i) {
				if (pageOf(bookmarks.get(i).getSerial()) >= current) {
					list.setSelection(i);
					break;
				}
			}
		}
	}

	/**
	 * The bookmark to add, if any, then all the book's bookmarks, read 50 at a time until a batch
	 * comes back empty.
	 */
	private List<Bookmark> loadBookmarks() {
		final ProviderLibrary library = ProviderLibrary.getInstance(this);
		final List<Bookmark> bookmarks = new ArrayList<>();
		if (toAdd != null) {
			bookmarks.add(toAdd);
		}
		// Ends only on an empty batch. For example, 120 bookmarks take batches of 50, 50 and 20,
		// then one empty query.
		for (BookmarkQuery query = new BookmarkQuery(book, 50);; query = query.next()) {
			final List<Bookmark> batch = library.listBookmarks(query);
			if (batch.isEmpty()) {
				break;
			}
			bookmarks.addAll(batch);
		}
		return bookmarks;
	}

	/**
	 * The page the map gives for the key, or -1.
	 */
	private int pageOf(long key) {
		// The key is boxed to Long, so a map with keys of another type never matches.
		final Object page = pages != null ? pages.get(key) : null;
		return page instanceof Integer ? (Integer) page : -1;
	}

	private void open(Bookmark bookmark) {
		// CLEAR_TOP closes whatever lies above an existing reading screen in the task instead of
		// stacking a new one.
		final Intent intent = IntentAction.VIEW.createIntent(this).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		BookIntents.putBook(intent, book);
		BookIntents.putBookmark(intent, bookmark);
		startActivity(intent);
		finish();
	}

	private final class BookmarkAdapter extends ArrayAdapter<Bookmark> {
		BookmarkAdapter(List<Bookmark> bookmarks) {
			super(BookmarksActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1, bookmarks);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view = super.getView(position, convertView, parent);
			final Bookmark bookmark = getItem(position);
			if (bookmark == toAdd) {
				((TextView) view.findViewById(android.R.id.text1)).setText(R.string.bookmark_add);
				((TextView) view.findViewById(android.R.id.text2)).setText(bookmark.getText());
				return view;
			}
			((TextView) view.findViewById(android.R.id.text1)).setText(bookmark.getText());
			// A bookmark without a mapped page gets an empty second line.
			final int page = pageOf(bookmark.getSerial());
			((TextView) view.findViewById(android.R.id.text2)).setText(
				page != -1 ? getString(R.string.bookmark_page, page) : ""
			);
			return view;
		}
	}
}
