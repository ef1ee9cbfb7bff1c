/*
 * Lists series names as SeriesTree children without an author filter, inserted at sorted
 * positions. Book events add nodes for any new series of the book.
 */
package library.tree;

import java.util.Collections;

import org.zenvovel.book.Book;
import org.zenvovel.book.BookEvent.BookEventType;
import org.zenvovel.book.SeriesEntry;
import org.zenvovel.book.SeriesTitle;
import org.zenvovel.library.ProviderLibrary;

import resources.StringResources;

public class SeriesListTree extends ResourceTree {
	SeriesListTree(RootTree root) {
		super(root, StringResources.by_series, StringResources.by_series_summary);
	}

	@Override
	public Status getAvailability() {
		// Unavailable, with a message, when the library reports no series.
		if (!ProviderLibrary.getInstance(context).hasSeries()) {
			return Status.unavailable(context.getString(StringResources.no_series));
		} else {
			return Status.AVAILABLE;
		}
	}

	@Override
	public void reload() {
		clear();
		for (Object series : ProviderLibrary.getInstance(context).listSeries()) {
			addSeries((String) series);
		}
	}

	private boolean addSeries(String title) {
		final SeriesTitle series = new SeriesTitle(title);
		// Unattached probe used only for the binary search; a match means the series is already
		// listed.
		final SeriesTree newItem = new SeriesTree(context, series, null);
		final int position = Collections.binarySearch(subtrees(), newItem);
		if (position >= 0) {
			return false;
		}
		new SeriesTree(this, series, null, -position - 1);
		return true;
	}

	@Override
	public boolean onBookEvent(BookEventType type, Book book) {
		switch (type) {
			case Added:
			case Updated: {
				boolean result = false;
				for (SeriesEntry seriesInfo : book.series()) {
					// result becomes true once any series is new; later series are still added,
					// but their results no longer matter. Example: series A already listed and B
					// new gives true.
					if (result) {
						addSeries(seriesInfo.title.getTitle());
					} else {
						result = addSeries(seriesInfo.title.getTitle());
					}
				}
				return result;
			}
			default:
				// Removed and other events leave series nodes in place and report no change.
				return false;
		}
	}
}
