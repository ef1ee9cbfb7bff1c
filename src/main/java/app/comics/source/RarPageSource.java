/*
 * Reads CBR archives with junrar. The constructor parses the archive from the file's input stream,
 * keeps image entries by name and sorts their names into page order. Each page is extracted to a
 * per-index file in the cache directory and decoded from there. When that file cannot be written,
 * the page is decoded from an in-memory copy instead. Every extraction runs while holding the lock
 * on the one Archive instance, which decodeScaled, decodeSampled and readPageOptions share.
 */
package app.comics.source;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.list.Closeables;
import app.list.TreeOrder;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.zenvovel.filesystem.FileSource;

public class RarPageSource extends ComicPageSource {
	private final File cacheDir;
	/**
	 * Maps each name in pageNames to its header, for extraction by page index.
	 */
	private final HashMap<String, FileHeader>
			entriesByName = new HashMap<>();
	private Archive archive;

	public RarPageSource(FileSource file, File cacheDir) throws RarException, IOException {
		this.cacheDir = cacheDir;
		archive = new Archive(file.openInputStream());

		List<FileHeader> headers = archive.getFileHeaders();

		// Directory headers and non-image names are skipped. The list and the map are
		// filled together, so each page name has an entry.
		for (FileHeader header : headers) {
			if (header.isDirectory()) continue;
			if (!isImageName(header.getFileName())) continue;

			pageNames.add(header.getFileName());
			entriesByName.put(header.getFileName(), header);
		}

		// Sorting only the list is enough, as the map is looked up by name.
		Collections.sort(pageNames, new TreeOrder());
	}

	/**
	 * Extracts one entry fully into memory; a RarException is rewrapped as IOException, so callers
	 * handle one exception type.
	 */
	private byte[] extractToBytes(final FileHeader entry) throws IOException {
		try (final ByteArrayOutputStream output = new ByteArrayOutputStream()) {
			archive.extractFile(entry, output);

			output.close();

			return output.toByteArray();
		} catch (RarException e) {
			throw new IOException("RAR extracting issue", e);
		}
	}

	// extracts the page into a cache file, falling back to memory if the file cannot be written
	private InputStream openPageStream(final int pageIndex) throws IOException {
		// An out-of-range index gives null, which callers turn into a null bitmap or null options.
		if (pageIndex < 0 || pageIndex >= pageNames.size()) return null;

		final FileHeader entry = entriesByName.get(pageNames.get(pageIndex));
		final File pageFile = ComicsFiles.getPageFile(cacheDir, pageIndex);
		boolean fileReady = true;

		if (pageFile.exists()) {
			// A cached file is reused only when it is readable and its length matches the unpacked size of the
			// entry. Otherwise it is deleted and extracted again.
			if (pageFile.canRead() && pageFile.length() == entry.getFullUnpackSize()) {
				return new FileInputStream(pageFile);
			} else {
				// A failed delete clears fileReady, so extraction skips the file and goes straight
				// to memory.
				fileReady = pageFile.delete();
			}
		}
		
		if (fileReady) {
			try (final FileOutputStream output = new FileOutputStream(pageFile)) {
				archive.extractFile(entry, output);

				// Closing here writes the whole entry out before the FileInputStream reads it; the
				// later automatic close has no further effect.
				output.close();

				return new FileInputStream(pageFile);
			} catch (IOException e) {
				// A write failure removes the partial file and falls through to in-memory
				// extraction; an archive error is not retried.
				pageFile.delete();
			} catch (RarException e) {
				throw new IOException("RAR extracting issue", e);
			}
		}

		// Reached when the cache file could not be deleted or written.
		return new ByteArrayInputStream(extractToBytes(entry));
	}

	@Override
	public void close() {
		Closeables.closeQuietly(archive);
	}

	@Override
	public Bitmap decodeScaled(int width, int height) throws IOException {
		// Locks the same Archive as the page methods, so cover decoding never interleaves with a
		// page extraction.
		synchronized (archive) {
			if (pageNames.isEmpty()) return null;

			final BitmapFactory.Options options = new BitmapFactory.Options();

			options.inJustDecodeBounds = true;

			// The first page is extracted once and read twice from memory, for bounds and then for
			// pixels, instead of being extracted again.
			final byte[] firstPageBuffer = extractToBytes(entriesByName.get(pageNames.get(0)));

			try (InputStream stream = new ByteArrayInputStream(firstPageBuffer)) {
				BitmapFactory.decodeStream(stream, null, options);
			}

			int scaledWidth = options.outWidth;
			int scaledHeight = options.outHeight;

			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;

			// Halves both sides until each fits. For example, 2000x3000 into 500x500 goes through
			// 1000x1500, 500x750 and 250x375, so inSampleSize ends at 8.
			while (scaledHeight > height || scaledWidth > width) {
				scaledHeight >>= 1;
				scaledWidth >>= 1;
				options.inSampleSize <<= 1;
			}

			try (InputStream stream = new ByteArrayInputStream(firstPageBuffer)) {
				return BitmapFactory.decodeStream(stream, null, options);
			}
		}
	}

	@Override
	protected Bitmap decodeSampled(int pageIndex, int sampleSize) throws IOException {
		final BitmapFactory.Options options = new BitmapFactory.Options();

		options.inSampleSize = sampleSize;

		// The stream is opened and fully decoded under the lock, since both the cache file write
		// and the fallback extraction go through the shared Archive.
		synchronized (archive) {
			try (InputStream stream = openPageStream(pageIndex)) {
				return stream == null ? null : BitmapFactory.decodeStream(stream, null, options);
			}
		}
	}

	@Override
	protected BitmapFactory.Options readPageOptions(int pageIndex) throws IOException {
		final BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;

		synchronized (archive) {
			try (InputStream stream = openPageStream(pageIndex)) {
				if (stream == null) return null;
				// Reads only the header, filling outWidth and outHeight.
				BitmapFactory.decodeStream(stream, null, options);
			}
		}

		return options;
	}
}
