/*
 * Base for image-based formats whose annotation and cover come from a content reader that each
 * subclass creates on every call. One static lock is shared by every subclass, so annotation reads
 * and cover loads for all of these formats run one at a time. No encodings are offered, and
 * language detection does nothing.
 */
package app.fbreader.plugin;

import android.content.Context;

import java.io.File;

import app.actions.CoverImage;
import app.actions.LazyCover;
import app.fbreader.content.ContentReader;
import app.fbreader.content.MetainfoReader;

import org.zenvovel.book.AbstractBook;
import org.zenvovel.filesystem.UriFile;

public abstract class ImageFormatPlugin extends FormatPlugin {

	/**
	 * Static, so a cover load in one format blocks an annotation read in another.
	 */
	private static final Object LOCK = new Object();
	
	protected ImageFormatPlugin(Context context,File storageDir, String fileType,int nameResId) {
		super(context,storageDir, fileType, nameResId);
	}

	public org.zenvovel.encoding.EncodingCollection supportedEncodings() {
		return new org.zenvovel.encoding.EncodingCollection();
	}

	public void detectLanguageAndEncoding(AbstractBook book) {
	}
	
	/**
	 * Returns the first non-empty description among the book's files. Returns null when no file has
	 * one or no content reader exists.
	 */
	public String readAnnotation(AbstractBook book) {
		String description = "";
		final ContentReader reader = createContentReader();
		if (reader == null) {
			return null; 
		}
		
		synchronized (LOCK) {
			for (UriFile file : book.files(applicationContext)) {

				description = reader.readAnnotation(file);

				// An empty or null description moves on to the next file. For example, files
				// returning "" and then "Text" yield "Text".
				if (description != null && !"".equals(description)) {
					return description;
				}
			}
		}

		return null;
	}

	public abstract ContentReader createContentReader();

	public abstract MetainfoReader createMetainfoReader();

	@Override
	public String toString() {
		return "ImageFormatPlugin [" + fileType + "]";
	}

	/**
	 * Builds no reader here. The returned cover reads nothing until load() is called, and it is
	 * keyed by the file's URI string.
	 */
	public LazyCover readCover(final UriFile file) {
		return new LazyCover(file.uri.toString()) {
			@Override
			public CoverImage load() {
				synchronized (LOCK) {
					// A fresh reader is made inside the lock on each load; if none exists, load
					// returns null instead of an empty image.
					final ContentReader reader = createContentReader();

					if (reader != null) {
						return new CoverImage(reader.loadCover(file, 480, 640));
					}
					return null;
				}
			}
		};
	}
}
