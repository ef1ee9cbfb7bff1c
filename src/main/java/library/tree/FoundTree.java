/*
 * Holds the results of a text search as sorted book children. Its query is a text condition on the
 * search pattern, and each accepted book goes through addBook, which skips books already present.
 */
package library.tree;

import app.list.Label;

import org.zenvovel.book.Book;
import org.zenvovel.book.SeriesQuery;

import resources.DrawableResources;
import resources.StringResources;

public class FoundTree extends QueryTree {
	public final String pattern;
	private final String key;

	FoundTree(RootTree root, String key, String pattern, int position) {
		super(root, new SeriesQuery.TextCondition(pattern), position);
		this.key = key;
		// A null pattern is stored as an empty string for the summary text, but the query was
		// built from the original argument.
		this.pattern = pattern != null ? pattern : "";
	}

	@Override
	protected String getKey() {
		return key;
	}

	@Override
	public Label getLabel() {
		// The label shows the formatted summary, not the title.
		return new Label(getSubtitle(), null);
	}

	@Override
	public String getSubtitle() {
		return context.getString(StringResources.found_books_summary, pattern);
	}

	@Override
	public int getCoverResourceId() {
		return DrawableResources.ic_search;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	protected boolean acceptBook(Book book) {
		// Returns false when an equal book node is already a child.
		return addBook(book);
	}

	@Override
	public String getTitle() {
		return context.getString(StringResources.found_books);
	}
}
