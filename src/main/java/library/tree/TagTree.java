/*
 * A query node for one tag. Its reload runs the query reload first, then adds as child tags the
 * library tags whose parent equals this tag. NULL_TAG is a sentinel checked by identity. Its query
 * uses EMPTY, its key ends with an empty name, its title is a localized "no tags" string, and it
 * gets no child tags.
 */
package library.tree;

import android.content.Context;

import org.zenvovel.book.Book;
import org.zenvovel.book.BookTagList;
import org.zenvovel.book.SeriesQuery;
import org.zenvovel.library.ProviderLibrary;

import resources.DrawableResources;
import resources.StringResources;

/**
 * Books with one tag, then the tags under it. NULL_TAG stands for the books with no tags.
 */
public class TagTree extends QueryTree {
	public final BookTagList tag;

	private static SeriesQuery createQuery(BookTagList tag) {
		// NULL_TAG itself is never given to the query; it is swapped for EMPTY.
		return new SeriesQuery.TagCondition(tag == BookTagList.NULL_TAG ? BookTagList.EMPTY : tag);
	}

	TagTree(Context context, BookTagList tag) {
		super(context, createQuery(tag));
		this.tag = tag;
	}

	TagTree(LibraryNode parent, BookTagList tag, int position) {
		super(parent, createQuery(tag), position);
		this.tag = tag;
	}

	@Override
	protected String getKey() {
		// Built from fullName rather than name, so two tags sharing a name but differing in
		// fullName get different keys.
		return "@TagTree " + (tag == BookTagList.NULL_TAG ? "" : tag.fullName);
	}

	@Override
	public void reload() {
		super.reload();
		// Only a real tag gets sub-tags; the no-tags node stays a flat list of books.
		if (tag != BookTagList.NULL_TAG) {
			for (Object t : ProviderLibrary.getInstance(context).listTags(SCHEMES)) {
				// Only tags whose parent equals this tag are added, so a tag two levels down is
				// not added here.
				if (tag.equals(((BookTagList) t).parent)) {
					addTag((BookTagList) t);
				}
			}
		}
	}

	@Override
	public int getCoverResourceId() {
		return DrawableResources.ic_tag;
	}

	@Override
	protected boolean acceptBook(Book book) {
		return addBook(book);
	}

	@Override
	public String getTitle() {
		return tag == BookTagList.NULL_TAG ? context.getString(StringResources.no_tags) : tag.name;
	}
}
