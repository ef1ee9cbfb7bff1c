/*
 * Turns a stored book record into a Book by parsing each uri string into a Uri. Every other field
 * the Book constructor takes is left null.
 */
package codec;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.zenvovel.book.Book;
import org.zenvovel.book.Serializer;

/**
 * Reads books as plain objects, outside any collection.
 */
public final class DefaultReadContext implements Serializer.ReadContext {
	@Override
	public Book createBook(long id, List uriStrings, String title, String encoding, String language) {
		final List<Uri> uris = new ArrayList<Uri>();
		for (Object uri : uriStrings) {
			// Each element is cast to String, so an element of another type throws
			// ClassCastException.
			uris.add(Uri.parse((String) uri));
		}
		return new Book(id, title, encoding, language, null, null, uris, null, null, null, null);
	}
}
