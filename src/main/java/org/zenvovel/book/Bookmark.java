/*
 * Bookmark is a text range in a book, carrying its text, timestamps and style, and identified by a
 * uuid plus a revision uuid. It is built by copying another bookmark onto a different book id,
 * from a live SelectionRange, or from stored fields. Each real change through setText or
 * setStyleId gets a new revision and modification time; markAccessed gets a new revision and
 * access time. The serial is -1 until assigned. The end is kept either as a full position or only
 * as an element index.
 */
package org.zenvovel.book;

import java.util.Comparator;
import java.util.UUID;

import position.BookPosition;
import position.SelectionRange;
import position.TextPosition;

public final class Bookmark extends BookPosition {
	public static enum TimestampKind {
		/**
		 * Latest is the newer of the modification time (or the creation time when there is none)
		 * and the access time.
		 */
		Creation, Modification, Access, Latest;
	}

	public static class LatestTimestampComparator implements Comparator<Bookmark> {
		// данное сравнение обратное (более поздние время на первом месте)
		public int compareLatest(Bookmark b0, Bookmark b1) {
			// Latest is never null because it falls back to the primitive creationTime. Example:
			// latest times of 100 for b0 and 200 for b1 give a positive result, so b1 sorts first.
			final Long ms0 = b0.getTimestamp(TimestampKind.Latest);
			final Long ms1 = b1.getTimestamp(TimestampKind.Latest);
			return ms1.compareTo(ms0);
		}
		@Override public int compare(Bookmark b0, Bookmark b1) {
			return compareLatest(b0, b1);
		}
	}

	private static String newUuid() {
		return UUID.randomUUID().toString();
	}
	private void refreshRevision() {
		// Called only after a real change: setText and setStyleId return early when the value is
		// unchanged.
		revision = newUuid();
		modificationTime = System.currentTimeMillis();
	}

	// copy of another bookmark attached to a different book; the serial is reset
	public Bookmark(long bookId, Bookmark original) {
		serial = -1;
		uuid = original.uuid;
		revision = original.revision;
		this.bookId = bookId;
		title = original.title;
		text = original.text;
		originalText = original.originalText;
		creationTime = original.creationTime;
		modificationTime = original.modificationTime;
		accessTime = original.accessTime;
		// The original's TextPosition objects are assigned, not cloned, so both bookmarks refer to
		// the same position objects.
		startPosition = original.startPosition;
		endPosition = original.endPosition;
		endIndex = original.endIndex;
		styleId = original.styleId;
		label = original.label;
		visible = original.visible;
	}

	public Bookmark(Book book, String label, SelectionRange range, int styleId, boolean visible) {
		serial = -1;
		uuid = newUuid();
		// Revision, modification time and access time stay null here and endIndex stays 0 until
		// later calls set them.
		bookId = book.getId();
		title = book.getTitle();
		text = range.getText();
		originalText = null;
		creationTime = System.currentTimeMillis();
		this.label = label;
		this.visible = visible;

		startPosition = new TextPosition(range.start);
		endPosition = new TextPosition(range.end);
		this.styleId = styleId;
	}

	private static String validateUuid(final String uuid) {
		// Null passes unchecked; any other value only has to be 36 characters long, the length of
		// UUID.randomUUID().toString(), and its content is not checked.
		if (uuid != null && uuid.length() != 36)
			throw new RuntimeException("INVALID UUID: " + uuid);
		return uuid;
	}

	/**
	 * Position arguments come as element, word, char for the start, then the same for the end.
	 */
	public Bookmark(long serial, String uuid, String revision, long bookId, String title, String text, String originalText, long creationTime,
			Long modificationTime, Long accessTime, String label,
			int startElement, int startWord, int startChar,
			int endElement, int endWord, int endChar,
			boolean visible, int styleId) {
		this.startPosition = new TextPosition(startElement, startWord, startChar);
		this.serial = serial;

		this.uuid = validateUuid(uuid);
		this.revision = validateUuid(revision);
		this.bookId = bookId;
		this.title = title;
		this.text = text;
		this.originalText = originalText;
		this.creationTime = creationTime;
		this.modificationTime = modificationTime;
		this.accessTime = accessTime;
		this.label = label;
		this.visible = visible;
		// A negative end char means no end position: endPosition stays null and endElement is
		// kept in endIndex instead.
		if (endChar >= 0) {
			this.endPosition = new TextPosition(endElement, endWord, endChar);
		} else {
			this.endIndex = endElement;
		}

		this.styleId = styleId;
	}

	@Override
	final public int getStartElement() { return startPosition.element; }
	@Override
	final public int getStartWord() { return startPosition.word; }
	@Override
	final public int getStartChar() { return startPosition.character; }

	public void setPositions(TextPosition startPosition, TextPosition endPosition) {
		// Unlike setText and setStyleId, this leaves the revision and modification time unchanged.
		this.startPosition = startPosition;
		this.endPosition = endPosition;
	}

	public void setEnd(int character, int word, int element) {
		endPosition = new TextPosition(character, word, element);
	}

	/**
	 * Null when the stored-field constructor got a negative end char; getEndIndex then holds the
	 * end element.
	 */
	public BookPosition getEndPosition() { return endPosition; }

	public String getOriginalText() {
		return getDisplayText(true);
	}

	public String getDisplayText(boolean original) {
		// With true the result is originalText, which is null for an unedited bookmark. With false
		// it prefers originalText and falls back to text.
		return original ? originalText : (originalText != null ? originalText : text);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		// The first edit saves the old text in originalText, and an edit back to that saved text
		// clears it. Example: text A, then setText(B) gives originalText A and text B; setText(A)
		// then clears originalText and leaves text A. A null argument throws NullPointerException.
		if (!text.equals(this.text)) {
			if (originalText == null)
				originalText = this.text;
			else if (originalText.equals(text))
				originalText = null;
			this.text = text;

			refreshRevision();
		}
	}


	public long getSerial() { return serial; }
	public void setSerial(long serial) { this.serial = serial; }
	public void copySerialFrom(Bookmark other) {
		// A null other leaves the serial unchanged.
		if (other != null)
			this.serial = other.serial;
	}

	public int getEndIndex() { return endIndex; }

	public final String title;
	public final String label;
	private TextPosition startPosition;
	private TextPosition endPosition;
	/**
	 * Set only by the stored-field constructor when the end char is negative, or copied from
	 * another bookmark; otherwise 0.
	 */
	private int endIndex;
	private String text;           // range
	private String originalText;
	public final long bookId;
	public final long creationTime;
	private Long modificationTime;
	private Long accessTime;

	private String revision;
	public final String uuid;
	public final boolean visible;

	private int styleId;
	public int getStyleId() { return styleId; }
	public void setStyleId(int id) {
		if (id != styleId) {
			styleId = id;

			refreshRevision();
		}
	}

	/**
	 * -1 from the copy and SelectionRange constructors; otherwise it comes from the stored-field
	 * constructor or from setSerial.
	 */
	private long serial;
	public Long getTimestamp(TimestampKind kind) {
		switch (kind) {
		case Creation:
			return creationTime;
		case Modification:
			return modificationTime;
		case Access:
			return accessTime;
		default:
			// Example: creation 100, no modification and access 150 give 150; modification 200
			// with access 150 gives 200.
			Long latestTimestamp = modificationTime != null ? modificationTime : creationTime;
			if (accessTime != null && accessTime > latestTimestamp)
				latestTimestamp = accessTime;
			return latestTimestamp;
		}
	}

	public String getRevision() { return revision; }
	public void markAccessed() {
		// Unlike refreshRevision, this sets accessTime and leaves modificationTime alone.
		revision = newUuid();
		accessTime = System.currentTimeMillis();
	}
}
