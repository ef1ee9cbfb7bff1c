/*
 * Serves one book's text to clients through query paths. set_book deserializes a book, reads it
 * with its text format plugin into a BookText and writes the table of contents to a file. Later
 * queries answer from that stored text. The book, its text and the read error are shared state
 * that setBook resets together. Both query and setBook are synchronized on the provider, so a
 * query never runs while a book is being read. Every path answers with a cursor, and a throwable
 * becomes an error cursor.
 */
package org.zenvovel.text;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import app.AppPaths;
import app.cursor.IntArrayCursor;
import app.cursor.ResultCursor;
import app.fbreader.plugin.FormatPlugin;
import app.fbreader.plugin.PluginCollection;
import org.zenvovel.book.Book;
import org.zenvovel.book.BookConverters;
import org.zenvovel.format.BookException;
import org.zenvovel.format.BookFormatException;
import org.zenvovel.format.BookOpeningError;
import org.zenvovel.format.BookOpeningException;
import org.zenvovel.text.format.TextFormatPlugin;
import org.zenvovel.text.lcp.DRMInfo;
import textposition.ModelLabel;

/**
 * The text engine's server side, at "package.text": set_book reads a book's text, and the other
 * paths serve it to TextDatabase (model sizes, paragraph lengths and kinds, paragraphs, search
 * hits and labels). The table of contents goes into the file TextDatabase.getToc reads.
 */
public class TextProvider extends ContentProvider {
	/**
	 * The book last set; null before any set_book or after set_book with no book.
	 */
	private Book book;
	/**
	 * Text read for the book; null while there is no book or reading failed, and then every model
	 * lookup throws.
	 */
	private BookText text;
	/**
	 * The failure of the last read; the model path reports it in place of the size.
	 */
	private BookException error;

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * The table of contents file, one tab-separated line per entry in UTF-8, written by setBook.
	 */
	static File tocFile(android.content.Context context) {
		return new File(AppPaths.get(context).getDir("text"), "TOC");
	}

	/**
	 * Reads the book's first file that has a text plugin. A DRM-protected book that cannot be read
	 * is refused with error code 2, as for a book that cannot be accessed.
	 */
	private synchronized void setBook(Book book) {
		this.book = book;
		text = null;
		error = null;
		// The old table of contents is removed first, so a failed read leaves no file from the
		// previous book.
		tocFile(getContext()).delete();
		if (book == null) {
			return;
		}
		try {
			final PluginCollection.PluginMatch match = PluginCollection.getInstance(getContext()).openBook(book, true);
			final FormatPlugin plugin = match.plugin;
			// Only a text format plugin can fill a BookText; any other plugin ends as a format
			// error stored in error.
			if (!(plugin instanceof TextFormatPlugin)) {
				throw new BookFormatException(plugin.fileType + " is not a text format");
			}
			final DRMInfo drm = DRMInfo.info(book, null);
			// Refused only when DRM info exists and says the book is not readable.
			if (drm != null && !drm.isBookReadable) {
				throw new BookOpeningException(new BookOpeningError(2, book.getTitle()));
			}
			final BookText.Builder builder = new BookText.Builder(book.getLanguage());
			((TextFormatPlugin) plugin).readModel(match.file, builder);
			// build appends the END_OF_TEXT paragraph to the main model, so every size reported
			// counts it.
			text = builder.build();
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(tocFile(getContext())), "utf-8")) {
				for (String line : text.toc) {
					writer.write(line + "\n");
				}
			}
		} catch (BookException e) {
			error = e;
		} catch (IOException e) {
			error = new BookFormatException(e.getMessage());
		}
	}

	/**
	 * Null names the main text; throws when no text was read or the name is unknown, which query
	 * turns into an error cursor.
	 */
	private BookText.Model model(String name) {
		final BookText.Model model = text != null ? text.models.get(name) : null;
		if (model == null) {
			throw new IllegalArgumentException("No model " + name);
		}
		return model;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		try {
			// set_book takes a serialized book; model, lengths and kinds take a model name; para
			// adds a paragraph index; search adds a pattern and an ignore-case flag; label takes a
			// label name.
			switch (uri.getLastPathSegment()) {
				case "set_book":
					// Answers with an empty cursor; a read failure shows only on the next model
					// query.
					setBook(BookConverters.deserializeBook(args[0]));
					return new MatrixCursor(new String[]{"value"});
				case "book":
					return new ResultCursor(new String[]{"book"}, new Object[]{BookConverters.serializeBook(book)});
				case "model":
					// An opening error goes out with its code and extra, for example code 2 for an
					// unreadable protected book, so the client can tell it from other failures.
					if (error instanceof BookOpeningException) {
						final BookOpeningError e = ((BookOpeningException) error).error;
						return new ResultCursor(new String[]{"error", "message", "code", "extra"},
								new Object[]{BookOpeningException.class.getSimpleName(), error.getMessage(), e.code, e.extra});
					}
					if (error != null) {
						return ResultCursor.fromThrowable(error);
					}
					return new ResultCursor(new String[]{"size"}, new Object[]{model(args[0]).paragraphs.size()});
				case "lengths":
					// Cumulative end offsets: paragraphs of 3, 0 and 5 chars give 3, 3, 8.
					return new IntArrayCursor(model(args[0]).lengths());
				case "kinds": {
					final BookText.Model model = model(args[0]);
					final int[] kinds = new int[model.kinds.size()];
					for (int i = 0; i < kinds.length; ++i) {
						kinds[i] = model.kinds.get(i);
					}
					return new IntArrayCursor(kinds);
				}
				case "para":
					// An index out of range throws and comes back as an error cursor.
					return new TextSegmentCursor(getContext(), model(args[0]).paragraphs.get(Integer.parseInt(args[1])), text.language);
				case "search":
					// Boolean.parseBoolean treats anything but "true", in any case, as
					// case-sensitive.
					return new ParagraphIndexCursor(model(args[0]).search(args[1], Boolean.parseBoolean(args[2])));
				case "label": {
					// Labels are looked up across all models; the answer names the model and the
					// paragraph index.
					final ModelLabel label = text != null ? text.labels.get(args[0]) : null;
					if (label == null) {
						return ResultCursor.errorResult("No label " + args[0]);
					}
					return new ResultCursor(new String[]{"model", "para"}, new Object[]{label.model, label.paragraph});
				}
				default:
					throw new IllegalArgumentException("Unsupported uri: " + uri);
			}
		} catch (Throwable t) {
			return ResultCursor.fromThrowable(t);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The provider is read-only: insert throws, while update and delete change nothing.
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
