/*
 * Sets an activity's title from a book, passing the book's title string straight through.
 */
package org.zenvovel.common;

import android.app.Activity;

import org.zenvovel.book.AbstractBook;

/**
 * Screen titles taken from books.
 */
public abstract class TitleUtil {
	public static void setBookTitle(Activity activity, AbstractBook book) {
		activity.setTitle(book.getTitle());
	}
}
