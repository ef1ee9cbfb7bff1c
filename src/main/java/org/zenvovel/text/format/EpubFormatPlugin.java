package org.zenvovel.text.format;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import org.zenvovel.book.AbstractBook;
import org.zenvovel.filesystem.ArchiveFile;
import org.zenvovel.filesystem.UriFile;
import org.zenvovel.format.BookFormatException;

/**
 * ePub. The metainfo comes from the metadata of the package file that META-INF/container.xml
 * names.
 */
public class EpubFormatPlugin extends TextFormatPlugin {
	public EpubFormatPlugin(Context context, File storageDir) {
		super(context, storageDir, "ePub", 0);
	}

	@Override
	public void readMetainfo(AbstractBook book, UriFile file) throws BookFormatException {
		try {
			final String opfPath = readPackagePath(file);
			final UriFile opf = opfPath != null ? ArchiveFile.createArchiveFile(file, opfPath) : null;
			if (opf == null) {
				throw new BookFormatException("No package file in " + file.getDisplayName());
			}
			try (InputStream stream = opf.openInputStream()) {
				readMetadata(book, newParser(stream));
			}
		} catch (IOException | XmlPullParserException | RuntimeException e) {
			throw new BookFormatException("Cannot read ePub metainfo of " + file.getDisplayName() + ": " + e.getMessage());
		}
	}

	/**
	 * The full-path of the first rootfile; null when there is none.
	 */
	private static String readPackagePath(UriFile file) throws IOException, XmlPullParserException {
		final UriFile container = ArchiveFile.createArchiveFile(file, "META-INF/container.xml");
		if (container == null) {
			return null;
		}
		try (InputStream stream = container.openInputStream()) {
			final XmlPullParser parser = newParser(stream);
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "rootfile".equals(localName(parser.getName()))) {
					return attribute(parser, "full-path");
				}
			}
		}
		return null;
	}

	/**
	 * Creators with a role other than "aut" are left out. Only the first title and language
	 * count.
	 */
	private static void readMetadata(AbstractBook book, XmlPullParser parser) throws IOException, XmlPullParserException {
		book.setEncoding(parser.getInputEncoding());
		boolean hasTitle = false;
		boolean hasLanguage = false;
		String series = null;
		String seriesIndex = null;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.END_TAG && "metadata".equals(localName(parser.getName()))) {
				break;
			}
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			switch (localName(parser.getName())) {
				case "title":
					if (!hasTitle) {
						final String title = parser.nextText().trim();
						if (!title.isEmpty()) {
							book.setTitle(title);
							hasTitle = true;
						}
					}
					break;
				case "creator": {
					final String role = attribute(parser, "role");
					final String author = parser.nextText().trim();
					if ((role == null || "aut".equals(role)) && !author.isEmpty()) {
						book.addAuthor(author);
					}
					break;
				}
				case "language":
					if (!hasLanguage) {
						book.setLanguage(parser.nextText().trim());
						hasLanguage = true;
					}
					break;
				case "subject": {
					final String subject = parser.nextText().trim();
					if (!subject.isEmpty()) {
						book.addTag(subject);
					}
					break;
				}
				case "meta":
					if ("calibre:series".equals(attribute(parser, "name"))) {
						series = attribute(parser, "content");
					} else if ("calibre:series_index".equals(attribute(parser, "name"))) {
						seriesIndex = attribute(parser, "content");
					}
					break;
			}
		}
		if (series != null && !series.trim().isEmpty()) {
			book.setSeriesInfo(series.trim(), seriesIndex);
		}
	}
}
