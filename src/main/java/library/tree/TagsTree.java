/*
 * Lists top-level tags, those whose parent is null, as sorted TagTree children. Book events add
 * the tags of a new or changed book, or the null tag when it has none.
 */
package library.tree;

import java.util.List;

import org.zenvovel.book.Book;
import org.zenvovel.book.BookEvent.BookEventType;
import org.zenvovel.book.BookTagList;
import org.zenvovel.library.ProviderLibrary;

import resources.DrawableResources;
import resources.StringResources;

public class TagsTree extends ResourceTree {
	TagsTree(RootTree root) {
		super(root, StringResources.by_tag, StringResources.by_tag_summary);
	}

	@Override
	public Status getAvailability() {
		return Status.AVAILABLE;
	}

	@Override
	public void reload() {
		clear();
		for (Object tag : ProviderLibrary.getInstance(context).listTags(SCHEMES)) {
			// Child tags are skipped here.
			if (((BookTagList) tag).parent == null) {
				addTag((BookTagList) tag);
			}
		}
	}

	@Override
	public int getCoverResourceId() {
		return DrawableResources.ic_tag;
	}

	@Override
	public boolean onBookEvent(BookEventType type, Book book) {
		switch (type) {
			case Added:
			case Updated:
				final List<BookTagList> tags = book.tags();
				// A book with no tags adds the NULL_TAG node.
				if (tags.isEmpty()) {
					addTag(BookTagList.NULL_TAG);
				} else {
					for (BookTagList tag : tags) {
						if (tag.parent == null) {
							addTag(tag);
						}
					}
				}
				// Returns false whether or not addTag inserted a node.
				return false;
			default:
				return false;
		}
	}
}
