/*
 * Book is the concrete stored book. It is built either from stored fields or by reading a file
 * through a FormatPlugin, and it writes itself back through a BookStorage. An id of -1 marks a
 * book not yet saved: save inserts such a book and takes the id the storage returns, while a saved
 * book is updated only when changedInfo() is nonzero. Tag names are loaded lazily from the same
 * storage and cached in the object. Identity is the id alone.
 */
package org.zenvovel.book;

import android.net.Uri;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.zenvovel.filesystem.UriFile;
import org.zenvovel.format.BookFormatException;
import app.fbreader.plugin.FormatPlugin;
import list.ReadingProgress;

public final class Book extends AbstractBook {

	Book(long id, String title, String encoding, String language) {
		super(id, title, encoding, language);
	}

	public Book(long id, String title,
	        String encoding, String language,
			List<LabelPair> authors,
			List<String> hashes, List<Uri> uris,
			List<BookTagList> tags, List<Label> labels, List<SeriesEntry> series,
			ReadingProgress progress) {

		super(id, title, encoding, language);

		myAuthors = authors;

		// Null hash, uri and series lists are treated as empty, but authors, tags and labels are
		// stored as given, null included.
		if (hashes != null)
			_hashes.addAll(hashes);

		if (uris != null)
			_uris.addAll(uris);

		myTags = tags;
		myLabels = labels;

		if (series != null) {
			_series.addAll(series);
		}

		myProgress = progress;

		// Zero here means a book rebuilt from stored fields starts with nothing pending to save.
		myChangedInfo = 0;
	}

	public Set<String> getTags(BookStorage storage) {
	    loadTags(storage);
		return new TreeSet<>(storedTags);
	}

	/**
	 * Null until the first tag call; once loadTags fills it, it is never reloaded from storage for
	 * this object.
	 */
	private Set<String> storedTags;
	private void loadTags(BookStorage storage) {
		if (storedTags != null)
			return;

		storedTags = new TreeSet<>();
		// A book with id -1 gets an empty set and storage is not queried.
		if (myId != -1)
			storedTags.addAll(storage.loadTags(myId));
	}
	boolean hasTag(BookStorage storage, final String tag) {
		loadTags(storage);
		return storedTags.contains(tag);
	}
	void addTag(BookStorage storage, final String tag) {
		loadTags(storage);
        if (!storedTags.contains(tag)) {
			storedTags.add(tag);
			// For a book with id -1 the tag lives only in this object's cache and is not written.
			if (myId != -1)
				storage.saveTag(myId, tag);
        }
	}

	int save(BookStorage storage) {
        if (myId == -1) {
            // If storage returns null the id stays -1, the change state is kept and 0 is returned;
            // on success the fixed value 1023 is returned instead of changedInfo().
            Book book = storage.saveBook(this);
            if (book != null) {
                myId = book.myId;
                resetChangedInfo();
                return 1023;
            }
            return 0;
        } else {
            int changed = changedInfo();
            if (changed != 0) {
                storage.updateBook(this);
                resetChangedInfo();
            }
			return changed;
        }
	}

	void setUris(List<Uri> uris) {
		// Clearing and refilling under the list's own lock keeps code that also synchronizes on
		// _uris from seeing it half replaced.
		synchronized (_uris) {
			_uris.clear();
			_uris.addAll(uris);
		}
	}


    Book(UriFile file, String type, FormatPlugin fbPlugin) throws BookFormatException {
        // Starts with id -1 and null title, encoding and language; BookPaths.fillFromFile is what
        // fills them from the file.
        super(-1, null, null, null);

        final UriFile realBookFile = fbPlugin.realBookFile(file, type);
        if (realBookFile == null) {
            throw new IllegalArgumentException("Creating book with no file");
        }

        // The uri recorded is that of the file the plugin resolves, which may differ from the file
        // passed in.
        _uris.add(realBookFile.uri);

        BookPaths.fillFromFile(this, realBookFile, fbPlugin);

        // A hash is computed from the file only when fillFromFile added none.
        if (hashes().isEmpty()) {
            addHash(BookHash.computeHash(realBookFile));
        }
        myChangedInfo = 639;
    }

	public int updateFromChanged(Book book) {
		return updateFrom(book, book.myChangedInfo, false);
	}

	/**
	 * Each query makes new Book objects: the same stored book is the same id.
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof Book && ((Book) other).myId == myId;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(myId);
	}

}
