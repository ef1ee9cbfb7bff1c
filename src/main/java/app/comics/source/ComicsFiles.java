/*
 * Manages the comics subdirectory of a cache directory, which holds one extracted page file per
 * page index.
 */
package app.comics.source;

import java.io.File;

public abstract class ComicsFiles {
	private static File getComicsDir(File cacheDir) {
		return new File(cacheDir, "comics");
	}

	static void clearCache(File cacheDir) {
		final File comicsCacheDir = getComicsDir(cacheDir);

		// Deletes only direct children and keeps the directory itself; a plain file in its place
		// is deleted.
		if (!comicsCacheDir.exists()) return;

		if (comicsCacheDir.isDirectory()) {
			File[] files = comicsCacheDir.listFiles();

			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		} else {
			comicsCacheDir.delete();
		}
	}

	static File getPageFile(File cacheDir, int pageIndex) {
		File comicsCacheDir = getComicsDir(cacheDir);

		if (!comicsCacheDir.exists()) {
			comicsCacheDir.mkdirs();
		}

		// Index 3 maps to comics/page3, so page files of different archives share names.
		return new File(comicsCacheDir, "page" + pageIndex);
	}
}
