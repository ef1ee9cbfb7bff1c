package org.zenvovel.text.format;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import org.zenvovel.book.AbstractBook;
import org.zenvovel.filesystem.UriFile;
import org.zenvovel.format.BookFormatException;

/**
 * FictionBook 2, plain (.fb2) or zipped (.fb2.zip). The metainfo comes from
 * description/title-info.
 */
public class Fb2FormatPlugin extends TextFormatPlugin {
	public Fb2FormatPlugin(Context context, File storageDir) {
		super(context, storageDir, "fb2", 0);
	}

	/**
	 * For "application/fb2+zip" the first .fb2 entry of the archive; null when it has none.
	 */
	@Override
	public UriFile realBookFile(UriFile file, String mime) {
		if (!"application/fb2+zip".equals(mime)) {
			return file;
		}
		file.forceZipArchive();
		for (UriFile entry : file.children()) {
			if (entry.getShortName().toLowerCase().endsWith(".fb2")) {
				return entry;
			}
		}
		return null;
	}

	@Override
	public void readMetainfo(AbstractBook book, UriFile file) throws BookFormatException {
		final UriFile bookFile = "zip".equals(file.extension()) ? realBookFile(file, "application/fb2+zip") : file;
		if (bookFile == null) {
			throw new BookFormatException("No FB2 book in " + file.getDisplayName());
		}
		try (InputStream stream = bookFile.openInputStream()) {
			final XmlPullParser parser = newParser(stream);
			book.setEncoding(parser.getInputEncoding());
			boolean inTitleInfo = false;
			boolean hasSeries = false;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.END_TAG && "title-info".equals(localName(parser.getName()))) {
					return;
				}
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				final String name = localName(parser.getName());
				if ("title-info".equals(name)) {
					inTitleInfo = true;
				} else if ("body".equals(name)) {
					// the description comes before the first body
					return;
				} else if (!inTitleInfo) {
					continue;
				} else if ("book-title".equals(name)) {
					final String title = parser.nextText().trim();
					if (!title.isEmpty()) {
						book.setTitle(title);
					}
				} else if ("author".equals(name)) {
					final String author = readAuthor(parser);
					if (!author.isEmpty()) {
						book.addAuthor(author);
					}
				} else if ("genre".equals(name)) {
					final String genre = parser.nextText().trim();
					if (!genre.isEmpty()) {
						book.addTag(genre);
					}
				} else if ("lang".equals(name)) {
					book.setLanguage(parser.nextText().trim());
				} else if ("sequence".equals(name) && !hasSeries) {
					final String series = attribute(parser, "name");
					if (series != null && !series.trim().isEmpty()) {
						book.setSeriesInfo(series.trim(), attribute(parser, "number"));
						hasSeries = true;
					}
				}
			}
		} catch (IOException | XmlPullParserException | RuntimeException e) {
			throw new BookFormatException("Cannot read FB2 metainfo of " + bookFile.getDisplayName() + ": " + e.getMessage());
		}
	}

	/**
	 * "first middle last", leaving out the empty parts. The parser ends on the author's end tag.
	 */
	private static String readAuthor(XmlPullParser parser) throws IOException, XmlPullParserException {
		String first = "";
		String middle = "";
		String last = "";
		for (int event = parser.next(); !(event == XmlPullParser.END_TAG && "author".equals(localName(parser.getName()))); event = parser.next()) {
			if (event == XmlPullParser.END_DOCUMENT) {
				break;
			}
			if (event == XmlPullParser.START_TAG) {
				switch (localName(parser.getName())) {
					case "first-name":
						first = parser.nextText().trim();
						break;
					case "middle-name":
						middle = parser.nextText().trim();
						break;
					case "last-name":
						last = parser.nextText().trim();
						break;
				}
			}
		}
		return (first + " " + middle + " " + last).trim().replaceAll("\\s+", " ");
	}
}
