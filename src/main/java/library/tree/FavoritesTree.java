/*
 * A query node fixed on the label "favorite" under the root, with a localized title and summary.
 * It cannot be selected. Every book offered to acceptBook goes to addBook.
 */
package library.tree;

import org.zenvovel.book.Book;
import org.zenvovel.book.SeriesQuery;

import resources.StringResources;

/**
 * Books with the "favorite" label.
 */
public class FavoritesTree extends QueryTree {
	FavoritesTree(RootTree root) {
		super(root, new SeriesQuery.LabelCondition("favorite"), -1);
	}

	@Override
	protected String getKey() {
		// The key is constant, since this node has no parameter that could tell instances apart.
		return "@FavoritesTree";
	}

	@Override
	public String getSubtitle() {
		return context.getString(StringResources.favorites_summary);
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
		return context.getString(StringResources.favorites);
	}
}
