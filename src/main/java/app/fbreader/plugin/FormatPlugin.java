package app.fbreader.plugin;

import app.actions.LazyCover;

import android.content.Context;

import java.io.File;

import org.zenvovel.book.AbstractBook;
import org.zenvovel.encoding.EncodingCollection;
import org.zenvovel.filesystem.UriFile;
import org.zenvovel.format.BookFormatException;

/**
 * Reads one book format. fileType names the format ("fb2", "ePub", "PDF", "CBZ", "DjVu").
 */
public abstract class FormatPlugin {
	public final Context applicationContext;
	public final File tempDirectory;
	public final String fileType;

	/**
	 * nameResId, the string id of the format's display name, is not kept: nothing reads it yet.
	 */
	protected FormatPlugin(Context context, File storageDir, String fileType, int nameResId) {
		// The application context is kept, so a plugin built with an activity does not hold on to
		// that activity.
		applicationContext = context.getApplicationContext();
		// Kept as given; nothing here creates the directory.
		tempDirectory = storageDir;
		this.fileType = fileType;
	}

	/**
	 * The file that holds the book itself, for a file of that MIME type; null when there is none.
	 * The file itself by default.
	 */
	public UriFile realBookFile(UriFile file, String mime) {
		return file;
	}

	/**
	 * Fills title, authors, language, encoding, series and tags from the file.
	 */
	public abstract void readMetainfo(AbstractBook book, UriFile file) throws BookFormatException;

	/**
	 * The cover of the book file, read when asked for; null for a format without covers.
	 */
	public LazyCover readCover(UriFile file) {
		return null;
	}

	/**
	 * The encodings a book of this format can be read in; none by default, as the XML formats
	 * read the encoding their files declare.
	 */
	public EncodingCollection supportedEncodings() {
		// A new collection on each call, not a shared one.
		return new EncodingCollection();
	}
}
