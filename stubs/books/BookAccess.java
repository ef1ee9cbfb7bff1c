package books;

import android.app.Activity;
import android.widget.Toast;

import org.zenvovel.R;
import org.zenvovel.book.Book;

/**
 * Stand-in for the service that would deliver the file of a book the library lists without one
 * (the request code would route its answer). It cannot be had here, so the user is told the file
 * is missing.
 */
public abstract class BookAccess {
	public static void request(Activity activity, Book book, int requestCode) {
		Toast.makeText(activity, R.string.library_book_not_on_device, Toast.LENGTH_LONG).show();
	}
}
