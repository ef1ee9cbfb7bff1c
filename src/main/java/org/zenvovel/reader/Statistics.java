/*
 * Forwards book-open events and error messages to native methods only when the stored consent
 * setting is allow. The constructor calls NativeFormats.initialize and loads Settings before
 * either wrapper runs.
 */
package org.zenvovel.reader;

import android.content.Context;

import ob.Settings;

import org.zenvovel.book.Book;
import org.zenvovel.nativelib.NativeFormats;

public class Statistics {
	private final Settings settings;

	public Statistics(Context context) {
		NativeFormats.initialize(context);
		settings = Settings.getInstance(context);
	}

	public void onBookOpened(Book book) {
		// Any value other than allow, including null, returns without making a native call.
		if (settings.consent.getValue() != Settings.Consent.allow)
			return;
		bookOpenNative(book);
	}

	public void reportError(String s) {
		if (settings.consent.getValue() != Settings.Consent.allow)
			return;
		reportErrorNative(s);
	}

	/**
	 * These native methods are public and do no consent check of their own.
	 */
	public native void reject(String hash);
	public native void accept(String hash);
	public native void bookOpenNative(Book book);
	public native void reportErrorNative(String s);
}
