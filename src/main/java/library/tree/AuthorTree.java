/*
 * A query node that matches one author and passes each book offered to acceptBook on to addBook.
 * It sorts by the author's sort key, and its key joins sort key and name. So two authors with the
 * same name but different sort keys get different keys.
 */
package library.tree;

import org.zenvovel.book.Book;
import org.zenvovel.book.LabelPair;
import org.zenvovel.book.SeriesQuery;

import resources.StringResources;

/**
 * Books of one author; LabelPair.EMPTY stands for the books with no author.
 */
public class AuthorTree extends QueryTree {
	public final LabelPair author;

	AuthorTree(AuthorListTree parent, LabelPair author) {
		super(parent, new SeriesQuery.AuthorCondition(author), -1);
		this.author = author;
	}

	@Override
	protected String getKey() {
		return "@AuthorTree " + author.sortKey + ":" + author.name;
	}

	@Override
	protected String getSortKey() {
		return author.sortKey;
	}

	@Override
	protected boolean acceptBook(Book book) {
		return addBook(book);
	}

	@Override
	public String getTitle() {
		// The empty pair shows a localized unknown-author title instead of its own name.
		return LabelPair.EMPTY.equals(author) ? context.getString(StringResources.unknown_author) : author.name;
	}
}
