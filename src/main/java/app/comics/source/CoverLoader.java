/*
 * Supplies cover bitmaps for comic archives by decoding the first page scaled to the requested
 * size; readAnnotation returns null.
 */
package app.comics.source;

import android.content.Context;
import android.graphics.Bitmap;

import app.fbreader.content.ContentReader;

import java.io.File;

import org.zenvovel.filesystem.FileSource;
import org.zenvovel.filesystem.UriFile;

public class CoverLoader extends ContentReader {
	private final Context context;
	private final File cacheDir;

	public CoverLoader(Context context, File cacheDir) {
		this.context = context;
		this.cacheDir = cacheDir;

		ComicsFiles.clearCache(cacheDir);
	}

	@Override
	public String readAnnotation(UriFile uriFile) {
		return null;
	}

	@Override
	public Bitmap loadCover(UriFile uriFile, int width, int height) {
		ComicPageSource source = null;

		try {
			// A null source makes the next call throw, and the catch turns that into a null cover,
			// as with any decoding failure.
			source = ComicPageSource.openSource(context, (FileSource) uriFile, cacheDir);

			return source.decodeScaled(width, height);
		} catch (Exception e) {
			return null;
		} finally {
			// On every exit the cache is emptied and the source closed.
			ComicsFiles.clearCache(cacheDir);

			if (source != null) source.close();
		}
	}
}
