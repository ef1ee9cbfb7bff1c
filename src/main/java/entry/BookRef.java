package entry;

import org.zenvovel.book.Bookmark;

/**
 * A Listable wrapper holding one Bookmark in the public field bookmark.
 */
public class BookRef implements Listable {

	public final Bookmark bookmark;

	public BookRef(Bookmark bookmark) {
		super();
		this.bookmark = bookmark;
	}
}
