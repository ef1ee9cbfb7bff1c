package org.zenvovel.book;

/**
 * One page of the books a filter matches: page is the page number and limit its length.
 */
public final class BooksQuery {
	public final SeriesQuery filter;
	public final int limit;
	public final int page;

	BooksQuery(SeriesQuery filter, int limit, int page) {
		this.filter = filter;
		this.limit = limit;
		this.page = page;
	}

	public static BooksQuery create(SeriesQuery filter, int limit) {
		// Pages count from 0.
		return new BooksQuery(filter, limit, 0);
	}

	public BooksQuery next() {
		// A new object with the same filter and limit; only the page moves on.
		return new BooksQuery(filter, limit, page + 1);
	}

	public SeriesQuery getFilter() {
		return filter;
	}
}
