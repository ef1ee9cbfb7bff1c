package app.fbreader.content;

import android.graphics.Bitmap;

import org.zenvovel.filesystem.UriFile;

/**
 * Reads a book file's description and cover without opening it as a document.
 */
public abstract class ContentReader {
	/**
	 * The book's description; null when there is none.
	 */
	public abstract String readAnnotation(UriFile file);

	/**
	 * The cover fitted into width by height; null when there is none.
	 */
	public abstract Bitmap loadCover(UriFile file, int width, int height);
}
