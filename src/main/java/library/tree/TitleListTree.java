/*
 * A query node under the root with the ANY condition, so every book offered to acceptBook goes to
 * addBook. It has a fixed key, a localized title and summary, and the book-list icon, and it
 * cannot be selected.
 */
package library.tree;

import org.zenvovel.book.Book;
import org.zenvovel.book.SeriesQuery;

import resources.DrawableResources;
import resources.StringResources;

/**
 * All books, sorted by title.
 */
public class TitleListTree extends QueryTree {
	TitleListTree(RootTree root) {
		super(root, SeriesQuery.ANY, -1);
	}

	@Override
	protected String getKey() {
		return "@TitleListTree";
	}

	@Override
	public String getSubtitle() {
		return context.getString(StringResources.by_title_summary);
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public int getCoverResourceId() {
		return DrawableResources.ic_book_list;
	}

	@Override
	protected boolean acceptBook(Book book) {
		// The result of addBook is what the caller gets back.
		return addBook(book);
	}

	@Override
	public String getTitle() {
		return context.getString(StringResources.by_title);
	}
}
