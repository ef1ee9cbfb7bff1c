/*
 * Nodes whose children come from a SeriesQuery. reload clears the children and loads books from
 * the library a page of 20 at a time. It stops at the first empty page and hands each book to the
 * subclass's acceptBook. Added and Updated events insert books that now match the query.
 */
package library.tree;

import android.content.Context;

import java.util.List;

import org.zenvovel.book.Book;
import org.zenvovel.book.BookEvent.BookEventType;
import org.zenvovel.book.BooksQuery;
import org.zenvovel.book.SeriesQuery;
import org.zenvovel.library.ProviderLibrary;

abstract class QueryTree extends LibraryNode {
	private final SeriesQuery query;

	QueryTree(Context context, SeriesQuery query) {
		super(context);
		this.query = query;
	}

	@Override
	public Status getAvailability() {
		return Status.AVAILABLE;
	}

	@Override
	public void reload() {
		clear();
		loadPages();
	}

	@Override
	public boolean containsBook(Book book) {
		// A null book never matches.
		return book != null && query.matches(book);
	}

	@Override
	public String getSubtitle() {
		final ProviderLibrary library = ProviderLibrary.getInstance(context);
		// The subtitle lists the titles of at most five matching books.
		return String.join(", ", library.listTitles(BooksQuery.create(query, 5)));
	}

	@Override
	public boolean onBookEvent(BookEventType type, Book book) {
		boolean result = false;
		switch (type) {
			case Added:
				if (containsBook(book)) {
					result |= acceptBook(book);
				}
				break;
			case Updated:
				// The old node is removed first, so a book that no longer matches drops out and
				// one that still matches is reinserted at its current position.
				if (removeBook(book)) {
					result = true;
				}
				if (containsBook(book)) {
					result |= acceptBook(book);
				}
				break;
			default:
				// Removed and any other event types go to the base handling.
				result = super.onBookEvent(type, book);
		}
		return result;
	}

	protected final void loadPages() {
		final ProviderLibrary library = ProviderLibrary.getInstance(context);
		BooksQuery booksQuery = BooksQuery.create(query, 20);
		// Ends only when the library returns an empty page; next() asks for the following page.
		while (true) {
			final List<Book> books = library.listBooksForQuery(booksQuery);
			if (books.isEmpty()) {
				break;
			}
			for (Book book : books) {
				acceptBook(book);
			}
			booksQuery = booksQuery.next();
		}
	}

	/**
	 * Returns true when the book was added as a new child.
	 */
	protected abstract boolean acceptBook(Book book);

	QueryTree(LibraryNode parent, SeriesQuery query, int position) {
		super(parent, position);
		this.query = query;
	}
}
