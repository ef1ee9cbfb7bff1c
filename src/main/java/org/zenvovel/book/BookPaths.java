package org.zenvovel.book;

import android.content.Context;

import app.fbreader.plugin.FormatPlugin;
import app.fbreader.plugin.PluginCollection;
import org.zenvovel.filesystem.UriFile;
import org.zenvovel.format.BookFormatException;
import org.zenvovel.format.FormatDetector;

/**
 * Fills a book's info from its file.
 */
public abstract class BookPaths {
	/**
	 * A file that gives no title is named after its file name.
	 */
	static void fillFromFile(AbstractBook book, UriFile file, FormatPlugin plugin) throws BookFormatException {
		plugin.readMetainfo(book, file);
		final String title = book.getTitle();
		if (title == null || title.isEmpty()) {
			final String name = file.getShortName();
			// Only a dot after the first character cuts: "book.epub" gives "book", while ".hidden"
			// and "notes" stay whole.
			final int dot = name.lastIndexOf('.');
			book.setTitle(dot > 0 ? name.substring(0, dot) : name);
		}
	}

	/**
	 * Reads the info again from the book's first file that has a plugin; the title, authors, tags,
	 * series, language and encoding become what the file holds. A file that cannot be read leaves
	 * the book as it was.
	 */
	public static void reloadInfo(Context context, AbstractBook book) {
		for (UriFile file : book.files(context)) {
			final FormatPlugin plugin = PluginCollection.getInstance(context)
					.getPlugin(FormatDetector.getInstance(context).detectMime(file));
			if (plugin != null) {
				// A blank book takes the file's info, so only the fields named below are copied to
				// the real one.
				final Book info = new Book(-1, null, null, null, null, null, null, null, null, null, null);
				try {
					fillFromFile(info, file, plugin);
				} catch (BookFormatException e) {
					// A format error ends the search, and later files are not tried.
					return;
				}
				book.updateFrom(info, AbstractBook.TITLE | AbstractBook.ENCODING | AbstractBook.LANGUAGE
						| AbstractBook.AUTHORS | AbstractBook.TAGS | AbstractBook.SERIES, false);
				// Only the first file with a plugin is used.
				return;
			}
		}
	}

	/**
	 * The encoding the book's text is read in, as its info gives it; null when unknown.
	 */
	public static String getEncoding(Context context, AbstractBook book) {
		return book.getEncoding();
	}

	public static String getPath(Context context, AbstractBook book) {
		final java.util.List<UriFile> files = book.files(context);
		// Null when the book has no files; an opaque uri also gives a null path.
		return files.isEmpty() ? null : files.get(0).uri.getPath();
	}
}
