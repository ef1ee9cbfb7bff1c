/*
 * A child of the sync section that lists books matching one sync-label query. It adds each book
 * through addBook, is keyed by its label and takes its title and subtitle from string resources.
 */
package library.tree;

import app.list.Label;

import org.zenvovel.book.Book;
import org.zenvovel.book.SeriesQuery;

public class SyncLabelTree extends QueryTree {
	public final String label;
	public final int titleRes;
	public final int subtitleRes;

	SyncLabelTree(SyncTree root, String label, SeriesQuery query, int titleRes, int subtitleRes) {
		// Built with position -1 under the given sync node.
		super(root, query, -1);
		this.label = label;
		this.titleRes = titleRes;
		this.subtitleRes = subtitleRes;
	}

	@Override
	public Status getAvailability() {
		return Status.AVAILABLE;
	}

	@Override
	protected String getKey() {
		return "@SyncLabelTree " + label;
	}

	@Override
	public Label getLabel() {
		// The label shows the subtitle text.
		return new Label(getSubtitle(), null);
	}

	@Override
	public String getSubtitle() {
		return context.getString(subtitleRes);
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	protected boolean acceptBook(Book book) {
		return addBook(book);
	}

	@Override
	public String getTitle() {
		return context.getString(titleRes);
	}
}
