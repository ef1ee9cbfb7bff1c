/*
 * Reads FictionBook 2 books, plain or as the first .fb2 entry of a zip, into book metadata, a text
 * model and a lazily loaded cover. Each of the three readers first resolves a file with a zip
 * extension through realBookFile, then opens its own stream and walks it with the pull parser
 * helpers of TextFormatPlugin, so tag and attribute prefixes are ignored. readMetainfo stops at
 * the end of title-info or at the first body. readModel walks the whole document, keeping a stack
 * of sections and one of links, and writes binaries into a per-book image folder that image
 * paragraphs point to by file URI. readCover looks up the coverpage image id, then decodes the
 * binary with that id.
 */
package org.zenvovel.text.format;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import android.graphics.BitmapFactory;
import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.actions.CoverImage;
import app.actions.LazyCover;

import org.zenvovel.book.AbstractBook;
import org.zenvovel.filesystem.UriFile;
import org.zenvovel.format.BookFormatException;
import org.zenvovel.text.BookText;

/**
 * FictionBook 2, plain (.fb2) or zipped (.fb2.zip). The metainfo comes from
 * description/title-info.
 */
public class Fb2FormatPlugin extends TextFormatPlugin {
	public Fb2FormatPlugin(Context context, File storageDir) {
		// "fb2" is the fileType the plugin collection maps both the plain and the zipped FB2 MIME
		// types to, so getPlugin finds this plugin for either.
		super(context, storageDir, "fb2", 0);
	}

	/**
	 * For "application/fb2+zip" the first .fb2 entry of the archive; null when it has none.
	 */
	@Override
	public UriFile realBookFile(UriFile file, String mime) {
		// Any other MIME type, including plain FB2, keeps the given file.
		if (!"application/fb2+zip".equals(mime)) {
			return file;
		}
		file.forceZipArchive();
		for (UriFile entry : file.children()) {
			// The match ignores case, so "Book.FB2" counts; the first such entry in children order
			// wins.
			if (entry.getShortName().toLowerCase().endsWith(".fb2")) {
				return entry;
			}
		}
		// readMetainfo and readModel turn this null into a BookFormatException; readCover does not
		// check, so there the null reaches openInputStream inside its try and ends as a null
		// cover.
		return null;
	}

	@Override
	public void readMetainfo(AbstractBook book, UriFile file) throws BookFormatException {
		// Only the extension decides whether the file is unzipped here; the MIME type is not
		// consulted.
		final UriFile bookFile = "zip".equals(file.extension()) ? realBookFile(file, "application/fb2+zip") : file;
		if (bookFile == null) {
			throw new BookFormatException("No FB2 book in " + file.getDisplayName());
		}
		try (InputStream stream = bookFile.openInputStream()) {
			final XmlPullParser parser = newParser(stream);
			book.setEncoding(parser.getInputEncoding());
			// Only tags inside title-info are read; hasSeries keeps the first sequence that has a
			// non-empty name.
			boolean inTitleInfo = false;
			boolean hasSeries = false;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// title-info closing ends the read, so later parts such as document-info are never
				// parsed.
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
					// Outside title-info, for example an author in document-info, a tag is
					// ignored.
					continue;
				} else if ("book-title".equals(name)) {
					// nextText throws when the element has child elements; that surfaces as a
					// BookFormatException.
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
					// The language is set even when the text is empty.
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
			// Only the cause's message is kept in the new exception.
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
		// The loop ends at the first author end tag; names are taken from any depth inside it.
		for (int event = parser.next(); !(event == XmlPullParser.END_TAG && "author".equals(localName(parser.getName()))); event = parser.next()) {
			if (event == XmlPullParser.END_DOCUMENT) {
				// A document that ends inside author ends the loop instead of looping forever.
				break;
			}
			if (event == XmlPullParser.START_TAG) {
				switch (localName(parser.getName())) {
					case "first-name":
						// A repeated first-name overwrites the earlier one, and likewise for the
						// other two.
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
		// First "Anna", no middle name and last "Smith" give "Anna  Smith", which becomes "Anna
		// Smith"; all three empty give "", which readMetainfo does not add.
		return (first + " " + middle + " " + last).trim().replaceAll("\\s+", " ");
	}

	/**
	 * Bodies become models: the first is the main text, the others (notes) are named after their
	 * name attribute. Sections nest into the table of contents by their titles; binaries are saved
	 * as image files under the plugin's storage folder.
	 */
	@Override
	public void readModel(UriFile file, BookText.Builder builder) throws BookFormatException {
		final UriFile bookFile = "zip".equals(file.extension()) ? realBookFile(file, "application/fb2+zip") : file;
		if (bookFile == null) {
			throw new BookFormatException("No FB2 book in " + file.getDisplayName());
		}
		// The folder is named by the hex of the URI's hash code, so hash 255 gives images/ff; URIs
		// with equal hashes share a folder.
		final File imageDir = new File(tempDirectory, "images/" + Integer.toHexString(bookFile.uri.hashCode()));
		try (InputStream stream = bookFile.openInputStream()) {
			final XmlPullParser parser = newParser(stream);
			// Open elements that hold paragraphs directly, and the table of contents depth per section.
			final java.util.ArrayDeque<Boolean> sectionHasToc = new java.util.ArrayDeque<Boolean>();
			// The link kind of each open a element, or -1 when it has no href, so its end tag
			// knows which control to close.
			final java.util.ArrayDeque<Byte> links = new java.util.ArrayDeque<Byte>();
			int bodies = 0;
			// Elements open at the end mean a cut-off file.
			int open = 0;
			boolean inTitle = false;
			// The title of the section being read and the paragraph it begins at.
			StringBuilder title = null;
			int titleParagraph = 0;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Text events get a null name; only tag events are switched on it.
				final String name = event == XmlPullParser.START_TAG || event == XmlPullParser.END_TAG
						? localName(parser.getName()) : null;
				if (event == XmlPullParser.START_TAG) {
					++open;
					final String id = attribute(parser, "id");
					// Any element with an id becomes a label at the builder's current position, so
					// an href "#id" can target it once its '#' is stripped.
					if (id != null) {
						builder.addLabel(id);
					}
					switch (name) {
						case "description":
							skip(parser);
							// skip consumes description up to its end tag, which this loop never
							// sees, so the count is lowered here to stay balanced.
							--open;
							break;
						case "body":
							++bodies;
							// The first body is the main model (null); a second body with
							// name="notes" gives "notes", and an unnamed third gives "notes3".
							builder.setModel(bodies == 1 ? null : attribute(parser, "name") != null ? attribute(parser, "name") : "notes" + bodies);
							break;
						case "section":
							// Only the main body marks each section start, the first one included,
							// with an end-of-section paragraph.
							if (bodies == 1) {
								builder.beginParagraph(BookText.END_OF_SECTION);
								builder.endParagraph();
							}
							sectionHasToc.push(false);
							break;
						case "title":
							inTitle = true;
							// A title opens a table of contents entry only in the main body and
							// only while the innermost section has none yet, so a body title
							// outside sections or a second title in the same section adds none.
							if (bodies == 1 && !sectionHasToc.isEmpty() && !sectionHasToc.peek()) {
								title = new StringBuilder();
								titleParagraph = builder.nextParagraph();
							}
							break;
						case "p":
						case "v":
						case "subtitle":
						case "text-author":
						case "date":
							// Paragraphs inside a title are TITLE paragraphs with HEADING on; a
							// subtitle inside a title gets HEADING, not SUBTITLE.
							builder.beginParagraph(inTitle ? BookText.TITLE : BookText.TEXT);
							if (inTitle) {
								builder.addControl(BookText.HEADING, true);
							} else if ("subtitle".equals(name)) {
								builder.addControl(BookText.SUBTITLE, true);
							}
							break;
						case "empty-line":
							builder.beginParagraph(BookText.EMPTY_LINE);
							builder.endParagraph();
							break;
						case "emphasis":
							builder.addControl(BookText.EMPHASIS, true);
							break;
						case "strong":
							builder.addControl(BookText.STRONG, true);
							break;
						case "sup":
							builder.addControl(BookText.SUPERSCRIPT, true);
							break;
						case "sub":
							builder.addControl(BookText.SUBSCRIPT, true);
							break;
						case "code":
							builder.addControl(BookText.CODE, true);
							break;
						case "strikethrough":
							builder.addControl(BookText.STRIKETHROUGH, true);
							break;
						case "a": {
							final String href = attribute(parser, "href");
							final byte kind = href == null ? -1 : !href.startsWith("#") ? BookText.EXTERNAL_LINK
									: "note".equals(attribute(parser, "type")) ? BookText.FOOTNOTE : BookText.INTERNAL_LINK;
							if (kind != -1) {
								builder.addLink(kind, kind == BookText.EXTERNAL_LINK ? href : href.substring(1));
							}
							// Pushed even for -1, so the stack stays in step with the end tags.
							links.push(kind);
							break;
						}
						case "image": {
							final String href = attribute(parser, "href");
							// Only images that name a binary by "#id" are added; the path matches
							// the file saveBinary writes for that id, which is created when the
							// binary element is reached.
							if (href != null && href.startsWith("#")) {
								builder.addImage(Uri.fromFile(new File(imageDir, href.substring(1))).toString());
								builder.endParagraph();
							}
							break;
						}
						case "binary":
							saveBinary(imageDir, attribute(parser, "id"), parser.nextText());
							// nextText leaves the parser on the binary's end tag, which the loop
							// then steps past without handling, so the count is lowered here.
							--open;
							break;
					}
				} else if (event == XmlPullParser.TEXT && builder.inParagraph()) {
					// Text outside a paragraph is dropped; a run of whitespace such as "a\n   b"
					// becomes "a b".
					final String text = parser.getText().replaceAll("\\s+", " ");
					builder.addText(text);
					// Title paragraphs are joined with no separator, so p "Part" and p "One" give
					// the entry "PartOne".
					if (title != null) {
						title.append(text);
					}
				} else if (event == XmlPullParser.END_TAG) {
					--open;
					switch (name) {
						case "section":
							// Closing a section closes its table of contents entry, if any, so
							// entries nest as sections do; the emptiness check keeps a stray end
							// tag from failing.
							if (!sectionHasToc.isEmpty() && sectionHasToc.pop()) {
								builder.endTocEntry();
							}
							break;
						case "title":
							inTitle = false;
							if (title != null) {
								// Marks the innermost section as having an entry, so a later title
								// in it opens no second one.
								sectionHasToc.pop();
								sectionHasToc.push(true);
								builder.beginTocEntry(title.toString(), titleParagraph);
								title = null;
							}
							break;
						case "p":
						case "v":
						case "subtitle":
						case "text-author":
						case "date":
							if (parser.getDepth() > 0 && builder.inParagraph()) {
								if (inTitle) {
									builder.addControl(BookText.HEADING, false);
								} else if ("subtitle".equals(name)) {
									builder.addControl(BookText.SUBTITLE, false);
								}
							}
							// The paragraph is ended even when the controls were not closed.
							builder.endParagraph();
							break;
						case "emphasis":
							builder.addControl(BookText.EMPHASIS, false);
							break;
						case "strong":
							builder.addControl(BookText.STRONG, false);
							break;
						case "sup":
							builder.addControl(BookText.SUPERSCRIPT, false);
							break;
						case "sub":
							builder.addControl(BookText.SUBSCRIPT, false);
							break;
						case "code":
							builder.addControl(BookText.CODE, false);
							break;
						case "strikethrough":
							builder.addControl(BookText.STRIKETHROUGH, false);
							break;
						case "a":
							// Closes the control with the kind pushed at the start tag, skipping
							// links that had none.
							if (!links.isEmpty() && links.peek() != -1) {
								builder.addControl(links.peek(), false);
							}
							if (!links.isEmpty()) {
								links.pop();
							}
							break;
					}
				}
			}
			// No body, or start and end tags that do not balance, counts as a book with no text.
			if (bodies == 0 || open != 0) {
				throw new BookFormatException("No text in " + bookFile.getDisplayName());
			}
		} catch (IOException | XmlPullParserException | RuntimeException e) {
			throw new BookFormatException("Cannot read FB2 text of " + bookFile.getDisplayName() + ": " + e.getMessage());
		}
	}

	/**
	 * The image the description's coverpage names, decoded from its binary; null when none.
	 */
	@Override
	public LazyCover readCover(final UriFile file) {
		// Nothing is parsed until load is called.
		return new LazyCover(file.uri.toString()) {
			@Override
			public CoverImage load() {
				final UriFile bookFile = "zip".equals(file.extension()) ? realBookFile(file, "application/fb2+zip") : file;
				try (InputStream stream = bookFile.openInputStream()) {
					final XmlPullParser parser = newParser(stream);
					boolean inCoverpage = false;
					String id = null;
					for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
						final String name = event == XmlPullParser.START_TAG || event == XmlPullParser.END_TAG ? localName(parser.getName()) : "";
						if ("coverpage".equals(name)) {
							// The flag is true only between the coverpage start and end tags.
							inCoverpage = event == XmlPullParser.START_TAG;
						} else if (event != XmlPullParser.START_TAG) {
							continue;
						} else if (inCoverpage && id == null && "image".equals(name)) {
							final String href = attribute(parser, "href");
							id = href != null && href.startsWith("#") ? href.substring(1) : null;
						} else if ("body".equals(name) && id == null) {
							// Reaching a body with no cover id means no cover, so the rest of the
							// file is not read.
							return null;
						} else if ("binary".equals(name) && id.equals(attribute(parser, "id"))) {
							// The binary's base64 text is decoded and then turned into a bitmap.
							final byte[] data = android.util.Base64.decode(parser.nextText().trim(), android.util.Base64.DEFAULT);
							return new CoverImage(BitmapFactory.decodeByteArray(data, 0, data.length));
						}
					}
				} catch (Exception e) {
				}
				// Any exception, or no binary with the cover id, leaves the book without a cover.
				return null;
			}
		};
	}

	// A binary image of the book, base64 in the file, saved under its id.
	private static void saveBinary(File dir, String id, String base64) throws IOException {
		if (id == null) {
			// A binary without an id is not saved; its text has already been consumed by the
			// caller.
			return;
		}
		// The image folder is created only when the first binary with an id is saved.
		dir.mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(dir, id))) {
			// The file is named exactly by the id; a repeated id overwrites the earlier file.
			out.write(android.util.Base64.decode(base64.trim(), android.util.Base64.DEFAULT));
		}
	}

	// Moves past the end tag of the element whose start tag was just read.
	private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Depth starts at 1 for the start tag already read; nested start tags raise it and end
		// tags lower it, so the loop ends after the matching end tag, or at the end of the
		// document.
		for (int depth = 1; depth > 0; ) {
			switch (parser.next()) {
				case XmlPullParser.START_TAG:
					++depth;
					break;
				case XmlPullParser.END_TAG:
					--depth;
					break;
				case XmlPullParser.END_DOCUMENT:
					return;
			}
		}
	}
}
