/*
 * Declares the native methods, implemented in a native library, to which DRMInfo forwards each of
 * its book operations.
 */
package org.zenvovel.text.lcp;

import androidx.annotation.Nullable;

import org.zenvovel.book.Book;

abstract class DRMInfoUtil {
	@Nullable
	static native DRMInfo info(Book book, Runnable handleError);
	static native void reset(Book book);

	static native void notifyCharsCopied(Book book, int len);
	static native void renewForMinutes(Book book, int minutes, Runnable success, Runnable error);
	static native void returnBook(Book book, Runnable success, Runnable error);
}
