package library.tree;

import android.content.Context;

import java.util.Collections;

import org.zenvovel.book.Book;
import org.zenvovel.book.LabelPair;
import org.zenvovel.book.Series;
import org.zenvovel.book.SeriesQuery;

/**
 * Books of one series, optionally narrowed to a selected label pair.
 */
public final class SeriesTree extends QueryTree {
	private final Series series;

	private static SeriesQuery createQuery(Series series, LabelPair selectedTag) {
		final SeriesQuery query = new SeriesQuery.BySeries(series);
		return selectedTag != null ? new SeriesQuery.And(query, new SeriesQuery.ByLabelPair(selectedTag)) : query;
	}

	SeriesTree(Context context, Series series, LabelPair selectedTag) {
		super(context, createQuery(series, selectedTag));
		this.series = series;
	}

	SeriesTree(LibraryNode parent, Series series, LabelPair selectedTag, int position) {
		super(parent, createQuery(series, selectedTag), position);
		this.series = series;
	}

	@Override
	protected String getSortKey() {
		return series.getSortKey();
	}

	@Override
	protected String getKey() {
		return "@SeriesTree " + getTitle();
	}

	@Override
	protected boolean acceptBook(Book book) {
		// The probe node is built only to find the sorted slot. A book already present is not
		// added again.
		final SeriesBookTree newItem = new SeriesBookTree(context, book.seriesInfo(series), book);
		final int position = Collections.binarySearch(subtrees(), newItem);
		if (position >= 0) {
			return false;
		}
		new SeriesBookTree(this, book.seriesInfo(series), book, -position - 1);
		return true;
	}

	@Override
	public java.lang.String getTitle() {
		return series.getTitle();
	}
}
