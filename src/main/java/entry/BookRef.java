package entry;

import org.zenvovel.book.Bookmark;

/**
 * A Listable wrapper holding one Bookmark in the public field book.
 */
public class BookRef implements Listable {

	public final Bookmark book;

	public BookRef(Bookmark bookmark) {
		super();
		this.book = bookmark;
	}
}
