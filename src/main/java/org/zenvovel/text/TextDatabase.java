/*
 * Reads book text and metadata from a content provider in this app's package, using one query path
 * for each kind of data, and turns the returned cursors into models and elements. loadModel or
 * findModel opens a TextModel. The model then loads per-paragraph lengths and kinds into arrays on
 * first use and fetches paragraphs on demand into a 100-entry cache. getParagraph decodes the
 * type, text and number columns of each paragraph row, by type code, into the element classes at
 * the end of the file. Most reads turn failures into null or an empty list; the lazy array loads
 * and loadModel's book errors throw instead.
 */
package org.zenvovel.text;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.collection.LruCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.AppInfo;
import app.toc.ContentsTree;
import jsonutil.JsonParser;
import textposition.ModelLabel;
import textposition.TextRange;

import org.zenvovel.book.Book;
import org.zenvovel.book.BookConverters;
import org.zenvovel.format.BookException;
import org.zenvovel.format.BookFormatException;
import org.zenvovel.format.BookNotOpenableException;
import org.zenvovel.format.BookOpeningError;
import org.zenvovel.format.BookOpeningException;
import org.zenvovel.image.FileImage;

public final class TextDatabase {
	private final Context context;

	public TextDatabase(Context appContext) {
		context = appContext.getApplicationContext();
	}

	/**
	 * Instances come only from loadModel, which takes the size from the provider's model row.
	 */
	public final class TextModel {
		public final String name;
		public final int size;

		/**
		 * Stays null until findParagraphIndex or getLength first needs it, then holds one int for
		 * each row of the lengths query.
		 */
		private volatile int[] lengths;

		/**
		 * Checks once without the lock and again never inside it, so two threads may both load;
		 * the result is the same either way. The array is shared only once it is filled.
		 */
		private void loadLengths() {
			if (lengths == null) {
				synchronized (TextDatabase.this) {
					try (Cursor cursor = query("lengths", name)) {
						final int[] loaded = new int[cursor.getCount()];
						int index = 0;
						while (cursor.moveToNext()) {
							loaded[index++] = cursor.getInt(0);
						}
						lengths = loaded;
					}
				}
			}
		}

		public Context getContext() {
			return context;
		}

		/**
		 * Binary-searches the lengths array, so the answer is meaningful only if those values
		 * ascend. An exact hit returns its index; otherwise the insertion point is returned.
		 * Example: with lengths {10, 25, 40}, offset 30 makes the search return -3, which gives 2;
		 * offset 25 gives 1; offset 50 gives 3, one past the last entry.
		 */
		public final int findParagraphIndex(int textOffset) {
			loadLengths();
			int index = Arrays.binarySearch(lengths, textOffset);
			return (index < 0) ? (-index - 1) : index;
		}

		/**
		 * Keyed by paragraph index and bounded to 100 entries. Only paragraphs that were read
		 * without error are stored, so a failed read is tried again on the next call.
		 */
		private LruCache<Integer,List<TextElement>> paragraphCache =
			new LruCache<>(100);

		/**
		 * Synchronized on this model, while the lazy array loads lock the enclosing TextDatabase,
		 * so the two kinds of access do not block each other.
		 */
		public synchronized List<TextElement> getParagraph(int index) {
			List<TextElement> result = paragraphCache.get(index);
			if (result != null) {
				return result;
			}
			// If query gives back null after its retries, the calls below throw, and the catch
			// turns that into an empty list, which is not cached.
			try (Cursor cursor = query("para", name, String.valueOf(index))) {
				result = new ArrayList<>(cursor.getCount());
				final int typeIdx = cursor.getColumnIndex("type");
				final int textIdx = cursor.getColumnIndex("text");
				final int numIdx = cursor.getColumnIndex("number");
				while (cursor.moveToNext()) {
					// These type codes match each element's getType. A code with no case here adds
					// nothing for that row.
					switch (cursor.getInt(typeIdx)) {
						case 2:
							result.add(TextElement.SOFT_BREAK);
							break;
						case 4:
							result.add(new IndentElement((short)cursor.getInt(numIdx)));
							break;
						case 3:
							result.add(TextElement.SPACE_MARK);
							break;
						case 11:
							result.add(new SpacingElement(cursor.getInt(numIdx)));
							break;
						case 1: {
							// The number holds the image kind from bit 16 up and the value in the
							// low 16 bits, and the short cast keeps only those low bits. For
							// example, 131075 gives kind 2, page, and value 3.
							final int value = cursor.getInt(numIdx);
							result.add(new ImageElement(
								cursor.getString(textIdx),
								(short) value,
								ImageElement.ImageKind.fromCode((byte) (value >> 16))
							));
							break;
						}
						case 0:
							result.add(new WordElement(
								cursor.getString(textIdx),
								cursor.getInt(numIdx)
							));
							break;
						case 6:
							result.add(new ControlMarkElement((byte)cursor.getInt(numIdx), true));
							break;
						case 8:
							result.add(new ControlMarkElement((byte)cursor.getInt(numIdx), false));
							break;
						case 7: {
							// Bits 8 to 15 give the high style byte and the low 8 bits give the
							// low one, so 517 yields 2 and 5.
							final int style = cursor.getInt(numIdx);
							result.add(new StyledTextElement(
								(byte)(style >> 8), (byte)(style & 0xFF), cursor.getString(textIdx)
							));
							break;
						}
						case 5:
							result.add(TextElement.EMPTY_LINE);
							break;
						case 10:
							result.add(TextElement.TEXT_END);
							break;
						case 9:
							final EncryptedTextElement element = EncryptedTextElement.parse(
								cursor.getString(textIdx)
							);
							// When parse returns null, the row is dropped.
							if (element != null) {
								result.add(element);
							}
							break;
						case 12: {
							result.add(new ExtraDataElement(
								(Map) JsonParser.parse(cursor.getString(textIdx))
							));
							break;
						}
						case 13: {
							result.add(new OpdsLinkElement(
								(Map) JsonParser.parse(cursor.getString(textIdx))
							));
							break;
						}
					}
				}
				paragraphCache.put(index, result);
			} catch (Throwable e) {
				result = Collections.emptyList();
			}
			return result;
		}

		/**
		 * Loaded once in the same way as lengths, from the kinds query, with each int narrowed to
		 * one byte per row.
		 */
		private volatile byte[] kinds;

		public byte getKind(int index) {
			if (kinds == null) {
				synchronized (TextDatabase.this) {
					try (Cursor cursor = query("kinds", name)) {
						final byte[] loaded = new byte[cursor.getCount()];
						int i = 0;
						while (cursor.moveToNext()) {
							loaded[i++] = (byte) cursor.getInt(0);
						}
						kinds = loaded;
					}
				}
			}
			// An index outside the loaded rows throws ArrayIndexOutOfBoundsException. A failed
			// kinds query also propagates, because there is no catch here.
			return kinds[index];
		}

		public synchronized List<TextRange> search(String text, boolean ignoreCase) {
			// The search text and the case flag are sent to the provider as string arguments.
			// Columns 0, 1 and 2 of each result row go to TextRange in that order, and any failure
			// gives an empty list.
			try (Cursor cursor = query("search", name, text, String.valueOf(ignoreCase))) {
				final List<TextRange> result = new ArrayList<>(cursor.getCount());
				while (cursor.moveToNext()) {
					result.add(new TextRange(
						cursor.getInt(0),
						cursor.getInt(1),
						cursor.getInt(2)
					));
				}
				return result;
			} catch (Throwable e) {
				return Collections.emptyList();
			}
		}

		public int getLength(int paragraphIndex) {
			loadLengths();
			// A negative index or an empty array gives 0. An index past the end is clamped to the
			// last entry, so with three entries index 7 reads lengths[2].
			return (paragraphIndex >= 0 && lengths.length != 0) ?
				lengths[Math.min(paragraphIndex, lengths.length - 1)] :
				0;
		}

		private TextModel(String name, int size) {
			this.name = name;
			this.size = size;
		}
	}

	/**
	 * Builds a content URI from the package name, the ".text/" suffix and the path, and passes
	 * args as selection arguments with an empty projection. It tries at most five times with no
	 * pause between tries and returns null if none yields a cursor.
	 */
	private Cursor query(String path, String... args) {
		final Uri uri = Uri.parse("content://" + AppInfo.get(context).getPackageName() + ".text/" + path);
		for (int triesCount = 0; triesCount < 5; triesCount++) {
			final Cursor cursor = context.getContentResolver().query(uri, new String[0], null, args, null);
			if (cursor != null) {
				return cursor;
			}
		}
		return null;
	}

	public synchronized Book getBook() {
		try (Cursor cursor = query("book")) {
			// Only the first row is read. A missing cursor, row or book column ends in the catch
			// and gives null.
			cursor.moveToFirst();
			return BookConverters.deserializeBook(
				cursor.getString(cursor.getColumnIndexOrThrow("book"))
			);
		} catch (Throwable ex) {
			return null;
		}
	}

	public synchronized ModelLabel getLabel(String id) {
		try (Cursor cursor = query("label", id)) {
			cursor.moveToFirst();
			// The provider reports failure by adding an error column, which yields null here
			// instead of a label.
			if (cursor.getColumnIndex("error") >= 0) {
				return null;
			}
			return new ModelLabel(
				cursor.getString(cursor.getColumnIndex("model")),
				cursor.getInt(cursor.getColumnIndex("para"))
			);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public synchronized TextModel loadModel(String id) throws BookException {
		try (Cursor cursor = query("model", id)) {
			cursor.moveToFirst();
			// The error column names an exception class by its simple name. The matching exception
			// is rebuilt from the message column, or from the code and extra columns, and an
			// unrecognized name gives null.
			final int idx = cursor.getColumnIndex("error");
			if (idx >= 0) {
				if (BookFormatException.class.getSimpleName().equals(cursor.getString(idx))) {
					throw new BookFormatException(cursor.getString(cursor.getColumnIndex("message")));
				}
				if (BookNotOpenableException.class.getSimpleName().equals(cursor.getString(idx))) {
					throw new BookNotOpenableException(cursor.getString(cursor.getColumnIndex("message")));
				}
				if (BookOpeningException.class.getSimpleName().equals(cursor.getString(idx))) {
					throw new BookOpeningException(new BookOpeningError(
						cursor.getInt(cursor.getColumnIndex("code")),
						cursor.getString(cursor.getColumnIndex("extra"))
					));
				}
				if (BookLoadingInProgressException.class.getSimpleName().equals(cursor.getString(idx))) {
					throw new BookLoadingInProgressException();
				}
				return null;
			}
			return new TextModel(
				id,
				cursor.getInt(cursor.getColumnIndex("size"))
			);
		} catch (BookException ex) {
			throw ex;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public synchronized TextModel findModel(String id) {
		try {
			// Works like loadModel, except that every failure, the book exceptions included,
			// becomes null.
			return loadModel(id);
		} catch (Throwable e) {
			return null;
		}
	}

	public synchronized void setBook(Book book) {
		// The whole book is serialized into a single query argument. The returned cursor is not
		// read here, only closed.
		final Cursor cursor = query("set_book", BookConverters.serializeBook(book));
		if (cursor != null) {
			cursor.close();
		}
	}

	public ContentsTree getToc() {
		try {
			// Opens the contents tree straight from the file path that TextProvider.tocFile gives,
			// not through query.
			return ContentsTree.open(TextProvider.tocFile(context).getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * getType returns the code that the type column carries and that getParagraph switches on. The
	 * four constants cover the types that carry no data besides that code.
	 */
	public interface TextElement {
		TextElement SOFT_BREAK = new MarkerElement(2);
		TextElement SPACE_MARK = new MarkerElement(3);
		TextElement EMPTY_LINE = new MarkerElement(5);
		TextElement TEXT_END = new MarkerElement(10);

		int getType();
	}

	public static final class WordElement implements TextElement {
		public final String text;
		public final int offset;

		WordElement(String text, int offset) {
			this.text = text;
			this.offset = offset;
		}

		@Override
		public int getType() {
			return 0;
		}
	}

	/**
	 * Private, so the four constants in TextElement are its only instances.
	 */
	private static final class MarkerElement implements TextElement {
		final int type;

		MarkerElement(int type) {
			this.type = type;
		}

		@Override
		public int getType() {
			return type;
		}
	}


	public static final class SpacingElement implements TextElement {
		public final int value;

		SpacingElement(int value) {
			this.value = value;
		}

		@Override
		public int getType() {
			return 11;
		}
	}

	public static final class IndentElement implements TextElement {
		public final short amount;

		public IndentElement(short amount) {
			this.amount = amount;
		}

		@Override
		public int getType() {
			return 4;
		}
	}

	public static final class ControlMarkElement implements TextElement {
		public final byte controlId;
		private final int typeCode;

		public ControlMarkElement(byte value, boolean startControl) {
			controlId = value;
			// This one class serves two type codes: 6 when startControl is true, 8 otherwise.
			typeCode = startControl ? 6 : 8;
		}

		@Override
		public int getType() {
			return typeCode;
		}
	}

	public static final class StyledTextElement implements TextElement {
		public final byte styleHigh;
		public final byte styleLow;
		public final String text;

		public StyledTextElement(byte styleHigh, byte styleLow, String text) {
			this.styleHigh = styleHigh;
			this.styleLow = styleLow;
			this.text = text;
		}

		@Override
		public int getType() {
			return 7;
		}
	}

	public static final class ImageElement implements TextElement {
		public final String json;
		public final short value;
		public final ImageKind kind;

		public ImageElement(String json, short value, ImageKind kind) {
			this.json = json;
			this.value = value;
			this.kind = kind;
		}

		@Override
		public int getType() {
			return 1;
		}

		public FileImage loadImage(Context context) {
			return FileImage.fromJson(context, json);
		}

		public enum ImageKind {
			normal(0), cover(1), page(2);

			public final byte code;

			ImageKind(int code) {
				this.code = (byte) code;
			}

			public static ImageKind fromCode(byte code) {
				// Matches by code, and any unknown code falls back to normal.
				for (ImageKind kind : values()) {
					if (kind.code == code) {
						return kind;
					}
				}
				return normal;
			}
		}
	}

	public static final class ExtraDataElement implements TextElement {
		public final Map attributes;

		public ExtraDataElement(Map attributes) {
			this.attributes = attributes;
		}

		@Override
		public int getType() {
			return 12;
		}
	}

	public static final class OpdsLinkElement implements TextElement {
		public final Map attributes;

		OpdsLinkElement(Map attributes) {
			this.attributes = attributes;
		}

		@Override
		public int getType() {
			return 13;
		}
	}
}
