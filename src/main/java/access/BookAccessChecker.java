package access;

import android.content.Context;

import org.zenvovel.book.Book;
import org.zenvovel.filesystem.UriFile;

/**
 * Whether a book can be opened: one of its files exists.
 */
public abstract class BookAccessChecker {
	/**
	 * False when the book lists no files; the first existing file is enough to return true.
	 */
	public static boolean canRead(Context context, Book book) {
		for (UriFile file : book.files(context)) {
			if (file.exists()) {
				return true;
			}
		}
		return false;
	}
}
