/*
 * Moves books and bookmarks in and out of Android Intents and Bundles as serialized strings, with
 * BookConverters doing the encoding. Each form without a key uses the fixed key "fbreader.book" or
 * "fbreader.bookmark". Readers return null for a null container or a missing key. Writers expect a
 * non-null container and store a null string for a null book or bookmark.
 */
package org.zenvovel.book;

import android.content.Intent;
import android.os.Bundle;

public abstract class BookIntents {
	public static Book bookFromBundle(Bundle data) {
		return bookFromBundle(data, "fbreader.book");
	}

	public static Book bookFromBundle(Bundle data, String key) {
		if (data == null) {
			return null;
		}
		// A missing key gives a null string, which deserializeBook turns into null.
		return BookConverters.deserializeBook(data.getString(key));
	}

	public static Book bookFromIntent(Intent intent) {
		return bookFromIntent(intent, "fbreader.book");
	}

	public static Book bookFromIntent(Intent intent, String key) {
		if (intent == null) {
			return null;
		}
		return BookConverters.deserializeBook(intent.getStringExtra(key));
	}

	public static Bookmark bookmarkFromIntent(Intent intent) {
		return bookmarkFromIntent(intent, "fbreader.bookmark");
	}

	public static Bookmark bookmarkFromIntent(Intent intent, String key) {
		if (intent == null) {
			return null;
		}

		return BookConverters.deserializeBookmark(intent.getStringExtra(key));
	}

	public static void putBook(Bundle bundle, String key, AbstractBook book) {
		// A null book is stored as a null string, which the readers above then return as null.
		bundle.putString(key, BookConverters.serializeBook(book));
	}

	public static void putBook(Bundle bundle, AbstractBook book) {
		putBook(bundle, "fbreader.book", book);
	}

	public static void putBook(Intent intent, String key, AbstractBook book) {
		intent.putExtra(key, BookConverters.serializeBook(book));
	}

	public static void putBook(Intent intent, AbstractBook book) {
		putBook(intent, "fbreader.book", book);
	}

	public static void putBookmark(Intent intent, String key, Bookmark bookmark) {
		intent.putExtra(key, BookConverters.serializeBookmark(bookmark));
	}

	public static void putBookmark(Intent intent, Bookmark bookmark) {
		putBookmark(intent, "fbreader.bookmark", bookmark);
	}
}
