/*
 * Sort key for a series title. It passes the title through AbstractBook.trim with a limit of 512,
 * always reports English as its language, and is equal to another SeriesTitle exactly when
 * getTitle() values are equal.
 */
package org.zenvovel.book;

import org.zenvovel.book.sort.SortKey;

public class SeriesTitle extends SortKey {

	public SeriesTitle(String title) {
		super(AbstractBook.trim(title, 512));
	}

	@Override public String getLanguage() {
		return "en";
	}

	@Override public int hashCode() {
		return getTitle().hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (!(other instanceof SeriesTitle)) {
			return false;
		}

		SeriesTitle st = (SeriesTitle)other;
		return getTitle().equals(st.getTitle());
	}
}
