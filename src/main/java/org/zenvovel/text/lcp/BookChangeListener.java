/*
 * Holds one process-wide listener for book changes, in a volatile field so every thread sees the
 * latest setInstance.
 */
package org.zenvovel.text.lcp;

import androidx.annotation.Keep;

import org.zenvovel.book.Book;

@Keep
public abstract class BookChangeListener {
	public volatile static BookChangeListener instance;

	public static void setInstance(BookChangeListener listener) {
		instance = listener;
	}

	@Keep
	public abstract void onBookChanged(Book book);
}
