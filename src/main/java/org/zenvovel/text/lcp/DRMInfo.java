/*
 * Holds a book's DRM state as an immutable snapshot, built by DRMInfoUtil's native info call. Its
 * instance methods pass the book back to native code to count copied characters, renew the loan or
 * return the book.
 */
package org.zenvovel.text.lcp;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.util.Date;

import org.zenvovel.book.Book;

@Keep
public class DRMInfo {
	public final Book book;
	public final boolean isBookReadable;
	public final String provider;
	public final int statusCode;
	public final int charsLeftToCopy;
	public final Date expirationDate;
	public final Date extendableToDate;
	public final String renewWebLink;
	public final boolean canBeReturned;

	/**
	 * @param expiry milliseconds since Unix epoch
	 * @param extendableTo milliseconds since Unix epoch
	 */
	@Keep
	public DRMInfo(
			Book book,
			boolean isBookReadable,
			String provider,
			int statusCode,
			int charsLeftToCopy,
			long expiry,
			long extendableTo,
			String renewWebLink,
			boolean canBeReturned
	) {
		this.book = book;
		this.isBookReadable = isBookReadable;
		this.provider = provider;
		this.statusCode = statusCode;
		this.charsLeftToCopy = charsLeftToCopy;
		// A zero or negative time means no date and leaves the field null.
		expirationDate = expiry > 0 ? new Date(expiry) : null;
		extendableToDate = extendableTo > 0 ? new Date(extendableTo) : null;
		this.renewWebLink = renewWebLink;
		this.canBeReturned = canBeReturned;
	}

	@Nullable
	public static DRMInfo info(Book book, Runnable handleError) {
		// A null book gets null without a native call.
		return book != null ? DRMInfoUtil.info(book, handleError) : null;
	}

	public static void reset(Book book) {
		DRMInfoUtil.reset(book);
	}

	public void notifyCharsCopied(int len) {
		DRMInfoUtil.notifyCharsCopied(book, len);
	}

	public void renewToDate(Date date, Runnable success, Runnable error) {
		// Nothing happens, and neither callback runs, when either date is missing or the new date
		// is not at least one whole minute past the current expiration.
		if (expirationDate != null && date != null) {
			final long expiryMillis = date.getTime();
			final long nowMillis = expirationDate.getTime();
			// Example: a date 90 minutes 30 seconds after expirationDate gives 5430000 ms, then
			// 5430 s, then 90 minutes; leftover seconds are dropped.
			final int minutes = (int) ((expiryMillis - nowMillis) / 1000 / 60);
			if (minutes > 0) {
				DRMInfoUtil.renewForMinutes(book, minutes, success, error);
			}
		}
	}

	public void returnBook(Runnable success, Runnable error) {
		DRMInfoUtil.returnBook(book, success, error);
	}
}
