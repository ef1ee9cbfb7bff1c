package org.zenvovel.social;

import android.app.Activity;

import app.main.Notifier;

import org.zenvovel.R;
import org.zenvovel.book.Book;

/**
 * Stand-in for the Goodreads sign-in, an outside sign-in service that cannot be had here. It does
 * not sign in: authorise tells the user that Goodreads is not available.
 */
public final class GoodreadsAuthoriser {
	public static final GoodreadsAuthoriser instance = new GoodreadsAuthoriser();

	private GoodreadsAuthoriser() {
	}

	public void authorise(Activity activity, Book book) {
		Notifier.show(activity, activity.getString(R.string.goodreads_unavailable), 5000);
	}
}
