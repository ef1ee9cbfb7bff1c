/*
 * Base for the archive page readers. Subclasses fill pageNames in page order in their constructors
 * and supply sampled decoding, header-only reads, cover scaling and close. openSource chooses the
 * subclass from the file's MIME type, and decodePage adds an out-of-memory retry on top of
 * decodeSampled.
 */
package app.comics.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.zenvovel.filesystem.FileSource;
import org.zenvovel.library.ProviderLibrary;
import org.zenvovel.nativelib.NativeFormats;

public abstract class ComicPageSource {
	public abstract void close();

	/**
	 * Decodes the first page, sampled down by powers of two to fit within width by height.
	 */
	public abstract Bitmap decodeScaled(int width, int height) throws IOException;

	protected abstract Bitmap decodeSampled(int pageIndex, int sampleSize) throws IOException;

	protected abstract BitmapFactory.Options readPageOptions(int pageIndex) throws IOException;

	/**
	 * Page entry names in display order; a position in this list is the page index used by every
	 * page method.
	 */
	protected final ArrayList<String> pageNames = new ArrayList<>();

	/**
	 * Any exception, including one from the MIME lookup or from archive parsing, yields null, as
	 * does a MIME type that is neither CBZ nor CBR.
	 */
	static ComicPageSource openSource(Context context, FileSource file, File cacheDir) {
		try {
			String mimeType = ProviderLibrary.getInstance(context).getMimeType(file);

			if ("application/x-cbz".equals(mimeType)) {
				NativeFormats.initialize(context);

				return new ZipPageSource(file);
			} else if ("application/x-cbr".equals(mimeType)) {
				return new RarPageSource(file, cacheDir);
			}
		} catch (Exception ignored) {
		}

		return null;
	}

	/**
	 * Matching ignores case, so PAGE01.JPG counts; only the six listed extensions are accepted.
	 */
	protected static boolean isImageName(String entryName) {
		String lowerName = entryName.toLowerCase();

		return lowerName.endsWith(".jpg") ||
		       lowerName.endsWith(".jpeg") ||
		       lowerName.endsWith(".png") ||
		       lowerName.endsWith(".gif") ||
		       lowerName.endsWith(".bmp") ||
		       lowerName.endsWith(".tif");
	}

	public Bitmap decodePage(int pageIndex) throws IOException {
		// on out-of-memory, retry with growing sample sizes
		final int[] sampleSizes = new int[]{1, 1, 2, 4, 8};

		// Full size is tried twice with garbage collection requested in between, then resolution
		// halves at each step; five failures end in IOException. A null from decodeSampled is
		// returned as is, without retry.
		for (int sampleSize : sampleSizes) {
			try {
				return decodeSampled(pageIndex, sampleSize);
			} catch (OutOfMemoryError ignored) {
				System.gc();
				System.gc();
			}
		}

		throw new IOException("Cannot read page");
	}

	public int getPageCount() {
		return pageNames.size();
	}
}
