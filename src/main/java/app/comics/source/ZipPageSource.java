/*
 * Reads CBZ archives through the file source's zip view. The constructor keeps image children by
 * their entry path and sorts those paths into page order. Each page read opens a fresh stream on
 * the matching entry. No cache files are written, and close does nothing.
 */
package app.comics.source;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.list.TreeOrder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.zenvovel.filesystem.FileSource;
import org.zenvovel.filesystem.UriFile;

public class ZipPageSource extends ComicPageSource {
	private final FileSource archive;
	private final Map<String, UriFile> entriesByName = new HashMap<>();

	public ZipPageSource(FileSource archive) {
		this.archive = archive;
		archive.forceZipArchive();

		for (UriFile entry : archive.children()) {
			// The extension test uses the short name, while the key is the full entry path.
			if (!isImageName(entry.getShortName())) continue;

			// Keyed by the path inside the archive: a/01.jpg and b/01.jpg are two pages.
			pageNames.add(entry.getEntryPath());
			entriesByName.put(entry.getEntryPath(), entry);
		}

		// Pages follow the sorted entry paths, not the order inside the archive.
		Collections.sort(pageNames, new TreeOrder());
	}

	/**
	 * Out-of-range indexes give null, which callers turn into a null result.
	 */
	private InputStream openPageStream(int pageIndex) throws IOException {
		if (pageIndex < 0 || pageIndex >= pageNames.size()) return null;

		return openEntry(pageNames.get(pageIndex));
	}

	private InputStream openEntry(String name) throws IOException {
		// Every name passed here comes from pageNames, which the constructor fills in step with
		// the map.
		return entriesByName.get(name).openInputStream();
	}

	@Override
	public void close() {
	}

	@Override
	public Bitmap decodeScaled(int width, int height) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;

		// Bounds come from this first stream; the entry is opened again below for the pixels,
		// since a decode consumes its stream.
		try (InputStream stream = openPageStream(0)) {
			if (stream == null) return null;

			BitmapFactory.decodeStream(stream, null, options);
		}

		int scaledWidth = options.outWidth;
		int scaledHeight = options.outHeight;

		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;

		// For example, a 1600x1200 first page into 400x400 passes 800x600 and 400x300, giving
		// inSampleSize 4.
		while (scaledHeight > height || scaledWidth > width) {
			scaledHeight >>= 1;
			scaledWidth >>= 1;
			options.inSampleSize <<= 1;
		}

		try (InputStream stream = openPageStream(0)) {
			return stream == null ? null : BitmapFactory.decodeStream(stream, null, options);
		}
	}

	@Override
	protected Bitmap decodeSampled(int pageIndex, int sampleSize) throws IOException {
		// Each call opens its own entry stream, and unlike the RAR reader no lock is taken.
		try (InputStream stream = openPageStream(pageIndex)) {
			if (stream == null) return null;

			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inSampleSize = sampleSize;

			return BitmapFactory.decodeStream(stream, null, options);
		}
	}

	@Override
	protected BitmapFactory.Options readPageOptions(int pageIndex) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;

		// A header-only read fills outWidth and outHeight without decoding pixels.
		try (InputStream stream = openPageStream(pageIndex)) {
			if (stream == null) return null;

			BitmapFactory.decodeStream(stream, null, options);
		}

		return options;
	}
}
