/*
 * Lists the books of one series as SeriesBookTree children at sorted positions. Its query is the
 * series condition, ANDed with an author condition when an author is given.
 */
package library.tree;

import android.content.Context;

import java.util.Collections;

import org.zenvovel.book.Book;
import org.zenvovel.book.LabelPair;
import org.zenvovel.book.SeriesQuery;
import org.zenvovel.book.SeriesTitle;

/**
 * Books of one series, optionally narrowed to those of one author.
 */
public final class SeriesTree extends QueryTree {
	private final SeriesTitle series;

	private static SeriesQuery createQuery(SeriesTitle series, LabelPair author) {
		final SeriesQuery query = new SeriesQuery.SeriesCondition(series);
		// A null author gives the plain series query.
		return author != null ? new SeriesQuery.AndCondition(query, new SeriesQuery.AuthorCondition(author)) : query;
	}

	SeriesTree(Context context, SeriesTitle series, LabelPair author) {
		super(context, createQuery(series, author));
		this.series = series;
	}

	SeriesTree(LibraryNode parent, SeriesTitle series, LabelPair author, int position) {
		super(parent, createQuery(series, author), position);
		this.series = series;
	}

	@Override
	protected String getSortKey() {
		return series.getTitle();
	}

	@Override
	protected String getKey() {
		// The key is built from the series title, so two nodes for the same series share a key.
		return "@SeriesTree " + getTitle();
	}

	@Override
	protected boolean acceptBook(Book book) {
		// Each book is paired with its entry for this series; an unattached probe finds the sorted
		// position, and a match means the book is already listed.
		final SeriesBookTree newItem = new SeriesBookTree(context, book.seriesInfo(series), book);
		final int position = Collections.binarySearch(subtrees(), newItem);
		if (position >= 0) {
			return false;
		}
		new SeriesBookTree(this, book.seriesInfo(series), book, -position - 1);
		return true;
	}

	@Override
	public String getTitle() {
		return series.getTitle();
	}
}
