/*
 * Holds a book's descriptive info together with a bit mask of the parts that changed since the
 * mask was last cleared. Each setter or adder compares the new value with the current one and ORs
 * in its bit only when something differs. Authors, tags and labels are replaced by fresh copies
 * rather than edited in place. Hashes, uris and series are synchronized lists edited under their
 * own lock. updateFrom copies selected parts from another book and returns only the bits it set
 * itself, while diff compares two books without changing either.
 */
package org.zenvovel.book;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import list.ReadingProgress;
import org.zenvovel.filesystem.UriFile;

/**
 * A book's info: title, encoding, language, authors, tags, labels, series, file hashes and uris,
 * and reading progress. Each setter marks what it changed, so a save writes only that.
 */
public abstract class AbstractBook {
	// Change bits; a new book has all of them (1023).
	static final int TITLE = 1;
	/**
	 * Each bit is a distinct power of two, so masks combine with | and are tested with &, as
	 * updateFrom does with its fields argument.
	 */
	static final int ENCODING = 2;
	static final int LANGUAGE = 4;
	static final int AUTHORS = 8;
	static final int TAGS = 16;
	static final int LABELS = 32;
	static final int SERIES = 64;
	static final int PROGRESS = 128;
	static final int HASHES = 256;
	static final int URIS = 512;

	protected volatile long myId;
	private volatile String myTitle;
	private volatile String myEncoding;
	private volatile String myLanguage;
	/**
	 * Null until the first change; readers go through nonNull. A change publishes a new list
	 * through this volatile field, so a list a reader already holds is never modified.
	 */
	protected volatile List<LabelPair> myAuthors;
	/**
	 * Edited in place. Steps that must see one consistent state, such as replace and seriesInfo(),
	 * hold the list's own lock.
	 */
	protected final List<String> _hashes = Collections.synchronizedList(new ArrayList<String>());
	protected final List<Uri> _uris = Collections.synchronizedList(new ArrayList<Uri>());
	protected volatile List<BookTagList> myTags;
	protected volatile List<Label> myLabels;
	protected final List<SeriesEntry> _series = Collections.synchronizedList(new ArrayList<SeriesEntry>());
	protected volatile ReadingProgress myProgress;
	/**
	 * The constructor does not touch this, so a freshly built book reports every part as changed
	 * until resetChangedInfo runs.
	 */
	protected volatile int myChangedInfo = 1023;

	/**
	 * Only the title is trimmed and capped at 512 characters; the encoding and language are stored
	 * exactly as given, null included.
	 */
	AbstractBook(long id, String title, String encoding, String language) {
		myId = id;
		myTitle = trim(title, 512);
		myEncoding = encoding;
		myLanguage = language;
	}

	/**
	 * Null stays null; a longer string is cut to max characters after trimming its white space.
	 */
	public static String trim(String s, int max) {
		if (s == null) {
			return null;
		}
		// Example: trim("  War and Peace ", 3) first gives "War and Peace" and then cuts it to
		// "War".
		s = s.trim();
		return s.length() > max ? s.substring(0, max) : s;
	}

	private static <T> List<T> nonNull(List<T> list) {
		// Lets authors(), tags() and labels() treat a list that was never set as empty.
		return list != null ? list : Collections.<T>emptyList();
	}

	public long getId() {
		return myId;
	}

	public String getTitle() {
		return myTitle;
	}

	public void setTitle(String title) {
		title = trim(title, 512);
		// A null or blank title is ignored, so this setter can never clear the title, although the
		// constructor can store null.
		if (title != null && !title.isEmpty() && !title.equals(myTitle)) {
			myTitle = title;
			myChangedInfo |= TITLE;
		}
	}

	public String getEncoding() {
		return myEncoding;
	}

	public void setEncoding(String encoding) {
		if (encoding != null && !encoding.equals(myEncoding)) {
			myEncoding = encoding;
			myChangedInfo |= ENCODING;
		}
	}

	public String getLanguage() {
		return myLanguage;
	}

	public void setLanguage(String language) {
		if (language != null && !language.equals(myLanguage)) {
			myLanguage = language;
			myChangedInfo |= LANGUAGE;
		}
	}

	public List<LabelPair> authors() {
		// Wraps the list current at the time of the call. Because addAuthor swaps in a new list, a
		// view taken earlier keeps showing the old authors.
		return Collections.unmodifiableList(nonNull(myAuthors));
	}

	/**
	 * The sort key is the last word of the name, so "Leo Tolstoy" sorts under "tolstoy".
	 */
	public void addAuthor(String name) {
		name = trim(name, 256);
		if (name == null || name.isEmpty()) {
			return;
		}
		final String[] words = name.split("\\s+");
		// A one-word name uses itself, lower-cased, as the sort key. For example "Ursula K. Le
		// Guin" splits into four words and sorts under "guin".
		addAuthor(new LabelPair(name, words[words.length - 1].toLowerCase()));
	}

	public void addAuthor(LabelPair author) {
		// Copy-on-write: the change is made on a copy, which is then published. A duplicate,
		// judged by LabelPair.equals, leaves both the list and the bits as they were.
		final List<LabelPair> authors = new ArrayList<LabelPair>(nonNull(myAuthors));
		if (!authors.contains(author)) {
			authors.add(author);
			myAuthors = authors;
			myChangedInfo |= AUTHORS;
		}
	}

	public void removeAllAuthors() {
		// Clearing a list that is already empty sets no bit.
		if (!authors().isEmpty()) {
			myAuthors = new ArrayList<LabelPair>();
			myChangedInfo |= AUTHORS;
		}
	}

	public String authorsString(String separator) {
		final List<LabelPair> authors = authors();
		// Returns null when there are no authors, whereas tagsString returns "" in that case.
		if (authors.isEmpty()) {
			return null;
		}
		final StringBuilder builder = new StringBuilder();
		for (LabelPair author : authors) {
			if (builder.length() > 0) {
				builder.append(separator);
			}
			builder.append(author.name);
		}
		return builder.toString();
	}

	public List<BookTagList> tags() {
		return Collections.unmodifiableList(nonNull(myTags));
	}

	public void addTag(String tag) {
		tag = trim(tag, 256);
		if (tag != null && !tag.isEmpty()) {
			// fromPath trims each part, so "Fiction/ Fantasy" gives fullName "Fiction/Fantasy". A
			// string made only of slashes gives EMPTY, which is then added like any other tag.
			addTag(BookTagList.fromPath(tag.split("/")));
		}
	}

	public void addTag(BookTagList tag) {
		final List<BookTagList> tags = new ArrayList<BookTagList>(nonNull(myTags));
		// Duplicates are judged by BookTagList.equals, which compares fullName.
		if (tag != null && !tags.contains(tag)) {
			tags.add(tag);
			myTags = tags;
			myChangedInfo |= TAGS;
		}
	}

	public void removeAllTags() {
		if (!tags().isEmpty()) {
			myTags = new ArrayList<BookTagList>();
			myChangedInfo |= TAGS;
		}
	}

	public String tagsString(String separator) {
		final StringBuilder builder = new StringBuilder();
		for (BookTagList tag : tags()) {
			if (builder.length() > 0) {
				builder.append(separator);
			}
			// Levels inside a tag are always joined with "/". The separator goes only between
			// whole tags.
			builder.append(tag.fullName);
		}
		return builder.toString();
	}

	public List<Label> labels() {
		return Collections.unmodifiableList(nonNull(myLabels));
	}

	public boolean hasLabel(String name) {
		for (Label label : labels()) {
			// Exact, case-sensitive comparison of names.
			if (label.name.equals(name)) {
				return true;
			}
		}
		return false;
	}

	public void addNewLabel(String name) {
		addLabel(new Label(name));
	}

	void addLabel(Label label) {
		// labels() is an unmodifiable view, so the label is added to a copy. Label.equals decides
		// what counts as a duplicate.
		final List<Label> labels = new ArrayList<Label>(labels());
		if (!labels.contains(label)) {
			labels.add(label);
			myLabels = labels;
			myChangedInfo |= LABELS;
		}
	}

	public void removeLabel(String name) {
		// Builds a new Label just for the lookup. Something is removed only where Label.equals
		// counts it equal to a stored label.
		removeLabel(new Label(name));
	}

	public void removeLabel(Label label) {
		final List<Label> labels = new ArrayList<Label>(labels());
		if (labels.remove(label)) {
			myLabels = labels;
			myChangedInfo |= LABELS;
		}
	}

	public List<SeriesEntry> series() {
		// Returns a copy, so callers can iterate without holding the lock.
		return new ArrayList<SeriesEntry>(_series);
	}

	public SeriesEntry seriesInfo() {
		// The lock keeps the isEmpty check and get(0) on the same contents.
		synchronized (_series) {
			return _series.isEmpty() ? null : _series.get(0);
		}
	}

	/**
	 * The book's entry in the given series, or null when the book is not in it.
	 */
	public SeriesEntry seriesInfo(SeriesTitle series) {
		for (SeriesEntry entry : series()) {
			if (entry.title.equals(series)) {
				return entry;
			}
		}
		return null;
	}

	public void setSeriesInfo(String name, String index) {
		final SeriesEntry entry = SeriesEntry.create(trim(name, 512), index);
		synchronized (_series) {
			// A null entry changes the list only when it is non-empty. Otherwise the list changes
			// unless it already holds exactly that entry. Example: a book in series A and B, given
			// A, becomes [A] with the SERIES bit set.
			if (entry == null ? !_series.isEmpty() : !_series.equals(Collections.singletonList(entry))) {
				_series.clear();
				if (entry != null) {
					_series.add(entry);
				}
				myChangedInfo |= SERIES;
			}
		}
	}

	public List<String> hashes() {
		return new ArrayList<String>(_hashes);
	}

	public void addHash(String hash) {
		if (hash != null && !_hashes.contains(hash)) {
			_hashes.add(hash);
			myChangedInfo |= HASHES;
		}
	}

	public List<Uri> uris() {
		return new ArrayList<Uri>(_uris);
	}

	public void addUri(Uri uri) {
		if (uri != null && !_uris.contains(uri)) {
			_uris.add(uri);
			myChangedInfo |= URIS;
		}
	}

	public void removeUri(Uri uri) {
		// The URIS bit is set only when an equal Uri was actually removed.
		if (_uris.remove(uri)) {
			myChangedInfo |= URIS;
		}
	}

	public List<UriFile> files(Context context) {
		final List<UriFile> files = new ArrayList<UriFile>();
		for (Uri uri : uris()) {
			// Uris for which createFileByUri returns null are dropped, so the result can be
			// shorter than uris().
			final UriFile file = UriFile.createFileByUri(context, uri);
			if (file != null) {
				files.add(file);
			}
		}
		return files;
	}

	public ReadingProgress getProgress() {
		return myProgress;
	}

	public void setProgress(ReadingProgress progress) {
		// Null is ignored, so progress can never be cleared through this setter.
		if (progress != null && !progress.equals(myProgress)) {
			myProgress = progress;
			myChangedInfo |= PROGRESS;
		}
	}

	/**
	 * The pattern is lower case; it is looked for in the title, the authors, the series and the
	 * tags.
	 */
	public boolean matches(String pattern) {
		// The pattern is used as given, while every field is lower-cased before the search.
		if (myTitle != null && myTitle.toLowerCase().contains(pattern)) {
			return true;
		}
		for (LabelPair author : authors()) {
			if (author.name != null && author.name.toLowerCase().contains(pattern)) {
				return true;
			}
		}
		for (SeriesEntry entry : series()) {
			if (entry.title.getTitle().toLowerCase().contains(pattern)) {
				return true;
			}
		}
		for (BookTagList tag : tags()) {
			if (tag.fullName.toLowerCase().contains(pattern)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The title's first letter or digit in upper case; "" for a title without one.
	 */
	public String firstTitleLetter() {
		if (myTitle != null) {
			for (int i = 0; i < myTitle.length(); ++i) {
				final char c = myTitle.charAt(i);
				// Example: "  «1984»" yields "1", and "élan" yields "É".
				if (Character.isLetterOrDigit(c)) {
					return String.valueOf(Character.toUpperCase(c));
				}
			}
		}
		return "";
	}

	public int changedInfo() {
		return myChangedInfo;
	}

	void resetChangedInfo() {
		myChangedInfo = 0;
	}

	public int updateFrom(AbstractBook book) {
		return updateFrom(book, 1023, false);
	}

	/**
	 * Takes the info selected by the fields bits from book and returns the bits that changed. With
	 * merge, the hashes of both books are kept; all other info is taken as book has it.
	 */
	int updateFrom(AbstractBook book, int fields, boolean merge) {
		// A null book, or the book itself, changes nothing and returns 0.
		if (book == null || book == this) {
			return 0;
		}
		final int before = myChangedInfo;
		// Saves the earlier bits and clears the mask, so the setters below record only this
		// update. The earlier bits are ORed back in at the end. Example: with before = TITLE and
		// only the tags differing, the method returns 16 and leaves the mask at 17.
		myChangedInfo = 0;
		// The setters skip null or blank values, so a source with a null title, encoding, language
		// or progress leaves that part of this book unchanged.
		if ((fields & TITLE) != 0) {
			setTitle(book.myTitle);
		}
		if ((fields & ENCODING) != 0) {
			setEncoding(book.myEncoding);
		}
		if ((fields & LANGUAGE) != 0) {
			setLanguage(book.myLanguage);
		}
		if ((fields & AUTHORS) != 0 && !authors().equals(book.authors())) {
			// Copies the source's list instead of sharing it.
			myAuthors = new ArrayList<>(book.authors());
			myChangedInfo |= AUTHORS;
		}
		if ((fields & TAGS) != 0 && !tags().equals(book.tags())) {
			myTags = new ArrayList<>(book.tags());
			myChangedInfo |= TAGS;
		}
		if ((fields & LABELS) != 0 && !labels().equals(book.labels())) {
			myLabels = new ArrayList<>(book.labels());
			myChangedInfo |= LABELS;
		}
		if ((fields & SERIES) != 0 && !series().equals(book.series())) {
			replace(_series, book.series());
			myChangedInfo |= SERIES;
		}
		if ((fields & PROGRESS) != 0) {
			setProgress(book.myProgress);
		}
		if ((fields & HASHES) != 0) {
			// Example: ours [a, b] and theirs [b, c]. Without merge the result is [b, c]. With
			// merge, only c is appended, giving [a, b, c]. Without merge the loop below finds
			// nothing to add.
			if (!merge && !hashes().equals(book.hashes())) {
				replace(_hashes, book.hashes());
				myChangedInfo |= HASHES;
			}
			for (String hash : book.hashes()) {
				addHash(hash);
			}
		}
		// URIs are replaced even when merging.
		if ((fields & URIS) != 0 && !uris().equals(book.uris())) {
			replace(_uris, book.uris());
			myChangedInfo |= URIS;
		}
		final int changed = myChangedInfo;
		myChangedInfo |= before;
		return changed;
	}

	private static <T> void replace(List<T> list, List<T> values) {
		// Locks the target list so no reader sees it half filled. The values passed in are already
		// a copy.
		synchronized (list) {
			list.clear();
			list.addAll(values);
		}
	}

	/**
	 * The change bits of the info in which the two books differ.
	 */
	public int diff(AbstractBook book) {
		int bits = 0;
		// Unlike updateFrom, nulls count here. Lists compare in order, so the same hashes in a
		// different order set HASHES.
		bits |= java.util.Objects.equals(myTitle, book.myTitle) ? 0 : TITLE;
		bits |= java.util.Objects.equals(myEncoding, book.myEncoding) ? 0 : ENCODING;
		bits |= java.util.Objects.equals(myLanguage, book.myLanguage) ? 0 : LANGUAGE;
		bits |= authors().equals(book.authors()) ? 0 : AUTHORS;
		bits |= tags().equals(book.tags()) ? 0 : TAGS;
		bits |= labels().equals(book.labels()) ? 0 : LABELS;
		bits |= series().equals(book.series()) ? 0 : SERIES;
		bits |= java.util.Objects.equals(myProgress, book.myProgress) ? 0 : PROGRESS;
		bits |= hashes().equals(book.hashes()) ? 0 : HASHES;
		bits |= uris().equals(book.uris()) ? 0 : URIS;
		return bits;
	}

	public void mergeFrom(AbstractBook book) {
		// The returned bits are discarded; they remain readable through changedInfo().
		updateFrom(book, 1023, true);
	}

	boolean isHyperlinkVisited(BookStorage storage, String key) {
		// An id of -1, the id BookPaths gives its scratch book, never reaches storage; the result
		// is then false.
		return myId != -1 && storage.hasVisitedLink(myId, key);
	}

	void markHyperlinkAsVisited(BookStorage storage, String key) {
		if (myId != -1) {
			storage.addVisitedLink(myId, key);
		}
	}

}
