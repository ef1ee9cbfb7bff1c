package books;

import android.app.Activity;
import android.widget.Toast;

import org.zenvovel.R;
import org.zenvovel.book.Book;

/**
 * Asks for the file of a book the library lists without one. There is no service here that could
 * deliver it (the request code would route its answer), so the user is told it is missing.
 */
public abstract class BookAccess {
	public static void request(Activity activity, Book book, int requestCode) {
		Toast.makeText(activity, R.string.library_book_not_on_device, Toast.LENGTH_LONG).show();
	}
}
