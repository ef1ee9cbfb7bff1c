/*
 * Reads ePub books. It finds the package file through META-INF/container.xml, takes the book's
 * metainfo from its metadata and finds a cover image for a lazily loaded cover. readModel first
 * parses the manifest and spine. It then reads the table of contents from the nav document, or
 * else the NCX, into a map from target path with fragment to entries. Next it feeds each spine
 * document through one ModelReader, which turns blocks, styles, links, images and media into
 * builder paragraphs. An entry is placed only when the reader reaches the label of its target, so
 * entries whose targets are never reached are left out.
 */
package org.zenvovel.text.format;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.actions.CoverImage;
import app.actions.LazyCover;

import org.zenvovel.book.AbstractBook;
import org.zenvovel.filesystem.ArchiveFile;
import org.zenvovel.filesystem.UriFile;
import org.zenvovel.format.BookFormatException;
import org.zenvovel.text.BookText;

/**
 * ePub. The metainfo comes from the metadata of the package file that META-INF/container.xml
 * names. The text comes from the content documents of the spine, in order.
 */
public class EpubFormatPlugin extends TextFormatPlugin {
	public EpubFormatPlugin(Context context, File storageDir) {
		super(context, storageDir, "ePub", 0);
	}

	@Override
	public void readMetainfo(AbstractBook book, UriFile file) throws BookFormatException {
		try {
			// Either no rootfile path or no archive entry ends as a format error.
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
		// Only the first rootfile counts, even when the container lists several.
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
			// Stops at the end of metadata, so the manifest and spine are not read here.
			if (event == XmlPullParser.END_TAG && "metadata".equals(localName(parser.getName()))) {
				break;
			}
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			switch (localName(parser.getName())) {
				case "title":
					// An empty first title does not count, so a later non-empty title can still be
					// taken.
					if (!hasTitle) {
						final String title = parser.nextText().trim();
						if (!title.isEmpty()) {
							book.setTitle(title);
							hasTitle = true;
						}
					}
					break;
				case "creator": {
					// The role is read before nextText, because the attributes belong to the start
					// tag the parser leaves.
					final String role = attribute(parser, "role");
					final String author = parser.nextText().trim();
					if ((role == null || "aut".equals(role)) && !author.isEmpty()) {
						book.addAuthor(author);
					}
					break;
				}
				case "language":
					if (!hasLanguage) {
						// Unlike the title, an empty first language still counts and blocks later
						// ones.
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
					// The series and its index come from calibre meta tags; the last of each wins.
					if ("calibre:series".equals(attribute(parser, "name"))) {
						series = attribute(parser, "content");
					} else if ("calibre:series_index".equals(attribute(parser, "name"))) {
						seriesIndex = attribute(parser, "content");
					}
					break;
			}
		}
		// The index is passed as written, possibly null, and only with a non-blank series.
		if (series != null && !series.trim().isEmpty()) {
			book.setSeriesInfo(series.trim(), seriesIndex);
		}
	}

	@Override
	public void readModel(UriFile file, BookText.Builder builder) throws BookFormatException {
		// Name of the file being read, for the error message; updated before each step.
		String reading = file.getDisplayName();
		try {
			final String opfPath = readPackagePath(file);
			final UriFile opf = opfPath != null ? ArchiveFile.createArchiveFile(file, opfPath) : null;
			if (opf == null) {
				throw new BookFormatException("No package file in " + file.getDisplayName());
			}
			reading = opf.getDisplayName();
			// Manifest ids to zip paths and media types.
			final Map<String, String> paths = new HashMap<String, String>();
			final Map<String, String> types = new HashMap<String, String>();
			final List<String> spine = new ArrayList<String>();
			String navPath = null;
			String ncxId = null;
			try (InputStream stream = opf.openInputStream()) {
				final XmlPullParser parser = newParser(stream);
				for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event != XmlPullParser.START_TAG) {
						continue;
					}
					switch (localName(parser.getName())) {
						case "item": {
							final String id = attribute(parser, "id");
							final String href = attribute(parser, "href");
							if (id == null || href == null) {
								break;
							}
							// Each href is resolved against the package file's folder, so every
							// stored path is a zip path.
							final String path = resolve(opfPath, href);
							paths.put(id, path);
							types.put(id, attribute(parser, "media-type"));
							final String properties = attribute(parser, "properties");
							// The first item whose properties list holds nav is taken as the
							// navigation document.
							if (navPath == null && properties != null
									&& Arrays.asList(properties.trim().split("\\s+")).contains("nav")) {
								navPath = path;
							}
							break;
						}
						case "spine":
							// The spine's toc attribute names the manifest id of the NCX.
							ncxId = attribute(parser, "toc");
							break;
						case "itemref":
							// Spine order is reading order. An itemref without idref adds null,
							// which matches no path and is skipped.
							spine.add(attribute(parser, "idref"));
							break;
					}
				}
			}

			// Target path with fragment, mapped to its entries in table of contents order.
			final Map<String, List<TocEntry>> toc = new HashMap<String, List<TocEntry>>();
			if (navPath != null) {
				final UriFile nav = ArchiveFile.createArchiveFile(file, navPath);
				reading = nav.getDisplayName();
				try (InputStream stream = nav.openInputStream()) {
					readNav(newXhtmlParser(stream), navPath, toc);
				}
			}
			// The NCX is read only when there is no nav document or it gave no entries.
			if (toc.isEmpty() && ncxId != null && paths.get(ncxId) != null) {
				final UriFile ncx = ArchiveFile.createArchiveFile(file, paths.get(ncxId));
				reading = ncx.getDisplayName();
				try (InputStream stream = ncx.openInputStream()) {
					readNcx(newXhtmlParser(stream), paths.get(ncxId), toc);
				}
			}

			final ModelReader reader = new ModelReader(file, builder, toc);
			boolean first = true;
			for (String id : spine) {
				final String path = paths.get(id);
				final String type = types.get(id);
				// Items with a known type not ending in html or xml are skipped; an item with no
				// media-type is still read.
				if (path == null || type != null && !type.endsWith("html") && !type.endsWith("xml")) {
					continue;
				}
				final UriFile item = ArchiveFile.createArchiveFile(file, path);
				reading = item.getDisplayName();
				// A section-end paragraph separates consecutive documents, but none comes before
				// the first one read.
				if (!first) {
					builder.beginParagraph(BookText.END_OF_SECTION);
					builder.endParagraph();
				}
				first = false;
				try (InputStream stream = item.openInputStream()) {
					// One reader serves all documents, so open table of contents entries carry
					// across them.
					reader.read(path, newXhtmlParser(stream));
				}
			}
			// Closes the entries still open after the last document, so the builder's depth
			// returns to zero.
			reader.endToc();
		} catch (IOException | XmlPullParserException | RuntimeException e) {
			throw new BookFormatException("Cannot read ePub text of " + reading + ": " + e.getMessage());
		}
	}

	/**
	 * The manifest item marked cover-image (ePub 3) or named by the cover meta (ePub 2), decoded;
	 * null when none.
	 */
	@Override
	public LazyCover readCover(final UriFile file) {
		// Nothing is read until load is called.
		return new LazyCover(file.uri.toString()) {
			@Override
			public CoverImage load() {
				try {
					final String opfPath = readPackagePath(file);
					final Map<String, String> paths = new HashMap<String, String>();
					String coverId = null;
					String path = null;
					try (InputStream stream = ArchiveFile.createArchiveFile(file, opfPath).openInputStream()) {
						final XmlPullParser parser = newParser(stream);
						for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
							if (event != XmlPullParser.START_TAG) {
								continue;
							}
							// A meta named cover gives the cover's item id in its content.
							if ("meta".equals(localName(parser.getName())) && "cover".equals(attribute(parser, "name"))) {
								coverId = attribute(parser, "content");
							} else if ("item".equals(localName(parser.getName())) && attribute(parser, "href") != null) {
								paths.put(attribute(parser, "id"), resolve(opfPath, attribute(parser, "href")));
								final String properties = attribute(parser, "properties");
								if (properties != null && Arrays.asList(properties.trim().split("\\s+")).contains("cover-image")) {
									// An item whose properties hold cover-image gives the path
									// directly and wins over the meta.
									path = paths.get(attribute(parser, "id"));
								}
							}
						}
					}
					// The meta id is looked up only after the scan, because the meta may come
					// before its item.
					path = path != null ? path : paths.get(coverId);
					if (path != null) {
						try (InputStream stream = ArchiveFile.createArchiveFile(file, path).openInputStream()) {
							return new CoverImage(BitmapFactory.decodeStream(stream));
						}
					}
				} catch (Exception e) {
				}
				// Reached on any failure or when no cover item is found.
				return null;
			}
		};
	}

	/**
	 * One table of contents entry: its title and its zero-based nesting depth.
	 */
	private static final class TocEntry {
		final String title;
		final int depth;

		TocEntry(String title, int depth) {
			this.title = title;
			this.depth = depth;
		}
	}

	private static void addTocEntry(Map<String, List<TocEntry>> toc, String target, String title, int depth) {
		// Entries without a target are dropped.
		if (target == null) {
			return;
		}
		List<TocEntry> entries = toc.get(target);
		if (entries == null) {
			entries = new ArrayList<TocEntry>();
			toc.put(target, entries);
		}
		// Several entries may share a target; they keep their order.
		entries.add(new TocEntry(title != null ? title : "", depth));
	}

	/**
	 * The links of the nav element whose epub:type is "toc"; the depth of an entry is its li
	 * nesting.
	 */
	private static void readNav(XmlPullParser parser, String navPath, Map<String, List<TocEntry>> toc) throws IOException, XmlPullParserException {
		// navDepth is the parser depth of the toc nav, 0 until it is found; level counts the open
		// li elements inside it.
		int navDepth = 0;
		int level = 0;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				final String name = localName(parser.getName());
				if (navDepth == 0) {
					final String type = attribute(parser, "type");
					// Navs of other types are passed over until one whose type list holds toc.
					if ("nav".equals(name) && type != null && Arrays.asList(type.trim().split("\\s+")).contains("toc")) {
						navDepth = parser.getDepth();
					}
				} else if ("li".equals(name)) {
					++level;
				} else if ("a".equals(name)) {
					final String href = attribute(parser, "href");
					// readText consumes the link up to its end tag, so elements nested in the link
					// leave level unchanged.
					final String title = readText(parser);
					if (href != null && !isExternal(href)) {
						// A link in a top-level li gets depth 0.
						addTocEntry(toc, resolve(navPath, href), title, level - 1);
					}
				}
			} else if (event == XmlPullParser.END_TAG && navDepth != 0) {
				// An end tag at navDepth closes the toc nav and ends reading.
				if (parser.getDepth() == navDepth) {
					return;
				}
				if ("li".equals(localName(parser.getName()))) {
					--level;
				}
			}
		}
	}

	/**
	 * The navPoints of the navMap; the depth of an entry is its navPoint nesting.
	 */
	private static void readNcx(XmlPullParser parser, String ncxPath, Map<String, List<TocEntry>> toc) throws IOException, XmlPullParserException {
		// level counts open navPoints; title holds the text of the innermost one until its
		// content.
		int level = 0;
		String title = null;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				switch (localName(parser.getName())) {
					case "navPoint":
						++level;
						// A nested navPoint starts with no title, so its own label text is used.
						title = null;
						break;
					case "text":
						// Only the first text element in a navPoint is kept.
						if (level > 0 && title == null) {
							title = readText(parser);
						}
						break;
					case "content": {
						final String src = attribute(parser, "src");
						if (level > 0 && src != null && !isExternal(src)) {
							// A navPoint at top level gets depth 0.
							addTocEntry(toc, resolve(ncxPath, src), title, level - 1);
						}
						break;
					}
				}
			} else if (event == XmlPullParser.END_TAG) {
				if ("navPoint".equals(localName(parser.getName()))) {
					--level;
				} else if ("navMap".equals(localName(parser.getName()))) {
					// Anything after navMap is not read.
					return;
				}
			}
		}
	}

	/**
	 * The text inside the current element, whitespace collapsed; the parser ends on its end tag.
	 */
	private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		final StringBuilder text = new StringBuilder();
		// An end tag reports the same depth as its start tag, so the matching end is found at this
		// depth.
		final int depth = parser.getDepth();
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
				break;
			}
			if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		// Whitespace runs become one space: " a\n  b " gives "a b".
		return text.toString().replaceAll("[ \\t\\n\\r\\f]+", " ").trim();
	}

	/**
	 * A scheme at the start, such as http: or mailto:, marks a link outside the book.
	 */
	private static final Pattern SCHEME = Pattern.compile("[A-Za-z][A-Za-z0-9+.-]*:");

	private static boolean isExternal(String href) {
		// lookingAt matches only at the start, so a colon later in the path does not count.
		return SCHEME.matcher(href.trim()).lookingAt();
	}

	/**
	 * The zip path of href as written in the file at base, with its fragment after a "#".
	 */
	private static String resolve(String base, String href) {
		href = href.trim();
		final int hash = href.indexOf('#');
		// The fragment is percent-decoded on its own and kept.
		final String fragment = hash != -1 ? Uri.decode(href.substring(hash + 1)) : "";
		String path = Uri.decode(hash != -1 ? href.substring(0, hash) : href);
		// A bare fragment such as #n1 refers to the base file itself.
		if (path.isEmpty()) {
			path = base;
		} else if (path.startsWith("/")) {
			// A leading slash means the root of the archive.
			path = ArchiveFile.normalizePath(path.substring(1));
		} else {
			// The folder of base is joined to the path: base OEBPS/nav.xhtml with href c1.xhtml#n2
			// gives OEBPS/c1.xhtml before normalizing, with #n2 kept. A base with no slash gives
			// an empty folder.
			path = ArchiveFile.normalizePath(base.substring(0, base.lastIndexOf('/') + 1) + path);
		}
		return fragment.isEmpty() ? path : path + "#" + fragment;
	}

	// Latin-1 entities from 160 on, then the others with their code points.
	private static final String LATIN1_ENTITIES = "nbsp iexcl cent pound curren yen brvbar sect uml copy ordf laquo not shy reg macr deg plusmn sup2 sup3 acute micro para middot cedil sup1 ordm raquo frac14 frac12 frac34 iquest Agrave Aacute Acirc Atilde Auml Aring AElig Ccedil Egrave Eacute Ecirc Euml Igrave Iacute Icirc Iuml ETH Ntilde Ograve Oacute Ocirc Otilde Ouml times Oslash Ugrave Uacute Ucirc Uuml Yacute THORN szlig agrave aacute acirc atilde auml aring aelig ccedil egrave eacute ecirc euml igrave iacute icirc iuml eth ntilde ograve oacute ocirc otilde ouml divide oslash ugrave uacute ucirc uuml yacute thorn yuml";
	private static final String OTHER_ENTITIES = "OElig 338 oelig 339 Scaron 352 scaron 353 Yuml 376 circ 710 tilde 732 ensp 8194 emsp 8195 thinsp 8201 zwnj 8204 zwj 8205 lrm 8206 rlm 8207 ndash 8211 mdash 8212 lsquo 8216 rsquo 8217 sbquo 8218 ldquo 8220 rdquo 8221 bdquo 8222 dagger 8224 Dagger 8225 bull 8226 hellip 8230 permil 8240 prime 8242 Prime 8243 lsaquo 8249 rsaquo 8250 euro 8364 trade 8482 larr 8592 rarr 8594 minus 8722";

	/**
	 * Like newParser, but relaxed and with the common HTML entities defined; other unknown
	 * entities are left out.
	 */
	private static XmlPullParser newXhtmlParser(InputStream stream) throws XmlPullParserException {
		// Namespaces and the doctype are not processed, so names keep their prefixes.
		final XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
		// Relaxed mode accepts HTML-style markup that strict XML would reject.
		parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
		parser.setInput(stream, null);
		final String[] latin1 = LATIN1_ENTITIES.split(" ");
		for (int i = 0; i < latin1.length; ++i) {
			// The i-th name gets the char 160 + i, so the list's order must not change.
			parser.defineEntityReplacementText(latin1[i], String.valueOf((char) (160 + i)));
		}
		final String[] others = OTHER_ENTITIES.split(" ");
		for (int i = 0; i < others.length; i += 2) {
			// Name and decimal code point come in pairs; every listed point fits in one char.
			parser.defineEntityReplacementText(others[i], String.valueOf((char) Integer.parseInt(others[i + 1])));
		}
		return parser;
	}

	/**
	 * Elements that end any open paragraph when they start and when they end.
	 */
	private static final Set<String> BLOCKS = new HashSet<String>(Arrays.asList(
			"body", "p", "div", "li", "ul", "ol", "dl", "dt", "dd", "blockquote", "pre", "h1", "h2", "h3", "h4", "h5", "h6",
			"table", "tr", "td", "th", "caption", "section", "article", "aside", "header", "footer", "nav", "figure",
			"figcaption", "address", "center", "main", "hr"));

	/**
	 * Inline elements mapped to control ids; every heading level maps to HEADING, which also makes
	 * its paragraph a title.
	 */
	private static final Map<String, Byte> STYLES = new HashMap<String, Byte>();
	static {
		STYLES.put("em", BookText.EMPHASIS);
		STYLES.put("i", BookText.EMPHASIS);
		STYLES.put("strong", BookText.STRONG);
		STYLES.put("b", BookText.STRONG);
		STYLES.put("sup", BookText.SUPERSCRIPT);
		STYLES.put("sub", BookText.SUBSCRIPT);
		STYLES.put("code", BookText.CODE);
		STYLES.put("tt", BookText.CODE);
		STYLES.put("s", BookText.STRIKETHROUGH);
		STYLES.put("strike", BookText.STRIKETHROUGH);
		STYLES.put("del", BookText.STRIKETHROUGH);
		STYLES.put("cite", BookText.CITE);
		for (int i = 1; i <= 6; ++i) {
			STYLES.put("h" + i, BookText.HEADING);
		}
	}

	/**
	 * Feeds the builder from the content documents. A paragraph begins at the first text or image
	 * of a block; the open styles and links end with each paragraph and begin again in the next.
	 * Table of contents entries begin where their targets' labels are added.
	 */
	private static final class ModelReader {
		private final UriFile file;
		private final BookText.Builder builder;
		private final Map<String, List<TocEntry>> toc;
		// The depths of the open table of contents entries, innermost first.
		private final ArrayDeque<Integer> tocDepths = new ArrayDeque<Integer>();
		// The open styles, outermost first: control id, link target (null for a style) and element depth.
		private final List<Byte> styles = new ArrayList<Byte>();
		/**
		 * Parallel to styles: all three lists are added to, removed from and cleared together.
		 */
		private final List<String> targets = new ArrayList<String>();
		private final List<Integer> depths = new ArrayList<Integer>();
		/**
		 * Zip path of the current document; labels are this path or path#id.
		 */
		private String path;
		/**
		 * Depth of the outermost open pre, 0 outside pre; preStart drops the newline right after
		 * its start tag.
		 */
		private int preDepth;
		private boolean preStart;
		/**
		 * A space seen after text but not yet written; it is written only before more text, a
		 * style or an image, so no paragraph ends with one.
		 */
		private boolean pendingSpace;
		// The sources of the open audio or video element, and the MIME type of a source without one.
		private Map<String, String> media;
		private String mediaType;

		ModelReader(UriFile file, BookText.Builder builder, Map<String, List<TocEntry>> toc) {
			this.file = file;
			this.builder = builder;
			this.toc = toc;
		}

		void read(String path, XmlPullParser parser) throws IOException, XmlPullParserException {
			this.path = path;
			// The document's path is itself a label, so links and entries aimed at the file land
			// at its first paragraph.
			label(path);
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					final String name = localName(parser.getName()).toLowerCase();
					// head, script and style are consumed whole, so their text never reaches the
					// builder.
					if ("head".equals(name) || "script".equals(name) || "style".equals(name)) {
						// skipped
						readText(parser);
					} else {
						startElement(name, parser);
					}
				} else if (event == XmlPullParser.END_TAG) {
					endElement(localName(parser.getName()).toLowerCase(), parser.getDepth());
				} else if (event == XmlPullParser.TEXT) {
					text(parser.getText());
				}
			}
			// Everything still open is closed at the end of the document, so no style carries into
			// the next one.
			endParagraph();
			styles.clear();
			targets.clear();
			depths.clear();
			preDepth = 0;
		}

		void endToc() {
			for (; !tocDepths.isEmpty(); tocDepths.pop()) {
				builder.endTocEntry();
			}
		}

		private void startElement(String name, XmlPullParser parser) {
			final int depth = parser.getDepth();
			// A block start ends the current paragraph; the next text or image begins a new one.
			if (BLOCKS.contains(name)) {
				endParagraph();
				// Only the outermost pre is recorded; a nested pre keeps preDepth.
				if ("pre".equals(name) && preDepth == 0) {
					preDepth = depth;
					preStart = true;
				}
			}
			// The id of any element is a label. For example, id n1 in OEBPS/c.xhtml gives
			// OEBPS/c.xhtml#n1, pointing at the paragraph being built or the next one.
			final String id = attribute(parser, "id");
			if (id != null) {
				label(path + "#" + id);
			}
			if ("a".equals(name)) {
				final String anchor = attribute(parser, "name");
				if (anchor != null) {
					label(path + "#" + anchor);
				}
				final String href = attribute(parser, "href");
				if (href != null) {
					// External hrefs are kept as written; internal ones resolve to a zip path with
					// fragment, matching the label names.
					if (isExternal(href)) {
						startStyle(BookText.EXTERNAL_LINK, href.trim(), depth);
					} else {
						startStyle(BookText.INTERNAL_LINK, resolve(path, href), depth);
					}
				}
			} else if (STYLES.containsKey(name)) {
				startStyle(STYLES.get(name), null, depth);
			} else if ("br".equals(name)) {
				// br ends the current line; with no open paragraph it adds an empty-line
				// paragraph, so two br in a row leave a blank line.
				if (builder.inParagraph()) {
					endParagraph();
				} else {
					builder.beginParagraph(BookText.EMPTY_LINE);
					builder.endParagraph();
				}
			} else if ("img".equals(name)) {
				image(attribute(parser, "src"));
			} else if ("image".equals(name)) {
				image(attribute(parser, "href"));
			} else if ("audio".equals(name) || "video".equals(name)) {
				media = new LinkedHashMap<String, String>();
				// Fallback MIME type for sources without one: audio/mpeg or video/mp4.
				mediaType = name + ("audio".equals(name) ? "/mpeg" : "/mp4");
				// The element's own src counts as a source too.
				source(parser);
			} else if ("source".equals(name) && media != null) {
				source(parser);
			}
		}

		private void source(XmlPullParser parser) {
			final String src = attribute(parser, "src");
			// External sources are skipped, and the fragment is dropped before the archive entry
			// is opened.
			final UriFile source = src != null && !isExternal(src) ? ArchiveFile.createArchiveFile(file, resolve(path, src).replaceFirst("#.*", "")) : null;
			if (source != null) {
				final String type = attribute(parser, "type");
				// Keyed by URI, so a repeated source keeps its first position but takes the last
				// type.
				media.put(source.uri.toString(), type != null ? type : mediaType);
			}
		}

		private void endElement(String name, int depth) {
			// Media is added when its element ends, to the open paragraph or a new one, and only
			// if it has a usable source.
			if (media != null && ("audio".equals(name) || "video".equals(name))) {
				if (!media.isEmpty()) {
					beginParagraph();
					builder.addMedia(media);
				}
				media = null;
			}
			// Closes every style opened at this depth or deeper. An end mark is written only
			// inside a paragraph, since endParagraph has already closed them otherwise.
			while (!depths.isEmpty() && depths.get(depths.size() - 1) >= depth) {
				final int last = depths.size() - 1;
				if (builder.inParagraph()) {
					builder.addControl(styles.get(last), false);
				}
				styles.remove(last);
				targets.remove(last);
				depths.remove(last);
			}
			if (BLOCKS.contains(name)) {
				endParagraph();
			}
			// Leaving the outermost pre's depth ends pre mode.
			if (depth <= preDepth) {
				preDepth = 0;
			}
		}

		private void startStyle(byte id, String target, int depth) {
			styles.add(id);
			targets.add(target);
			depths.add(depth);
			// The style is always remembered; outside a paragraph, beginParagraph opens it later.
			// A pending space is written before the mark so that it falls outside the style.
			if (builder.inParagraph()) {
				if (pendingSpace) {
					builder.addText(" ");
					pendingSpace = false;
				}
				addStyle(id, target);
			}
		}

		private void addStyle(byte id, String target) {
			if (target != null) {
				// A link writes its data and a start mark, and closes like a style with an end
				// mark of the same id.
				builder.addLink(id, target);
			} else {
				builder.addControl(id, true);
			}
		}

		private void beginParagraph() {
			if (!builder.inParagraph()) {
				// A paragraph under any open heading is a title; all open styles and links reopen,
				// outermost first.
				builder.beginParagraph(styles.contains(BookText.HEADING) ? BookText.TITLE : BookText.TEXT);
				for (int i = 0; i < styles.size(); ++i) {
					addStyle(styles.get(i), targets.get(i));
				}
			}
		}

		private void endParagraph() {
			if (builder.inParagraph()) {
				// End marks go innermost first, the reverse of the start order.
				for (int i = styles.size() - 1; i >= 0; --i) {
					builder.addControl(styles.get(i), false);
				}
				builder.endParagraph();
			}
			// A new paragraph never begins with a space carried over.
			pendingSpace = false;
		}

		/**
		 * Outside pre, runs of whitespace become one space, and none begins or ends a paragraph.
		 * Inside pre, each line is a paragraph.
		 */
		private void text(String data) {
			final StringBuilder out = new StringBuilder();
			if (preDepth != 0) {
				// The newline right after the pre start tag is dropped.
				if (preStart && data.startsWith("\n")) {
					data = data.substring(1);
				}
				preStart = false;
				for (int i = 0; i < data.length(); ++i) {
					final char c = data.charAt(i);
					// Each newline ends the line's paragraph, and an empty line adds an EMPTY_LINE
					// paragraph: "a\n\nb" gives a, an empty line, then b left open.
					if (c == '\n') {
						if (out.length() > 0) {
							beginParagraph();
							builder.addText(out.toString());
							out.setLength(0);
						}
						if (builder.inParagraph()) {
							endParagraph();
						} else {
							builder.beginParagraph(BookText.EMPTY_LINE);
							builder.endParagraph();
						}
					} else if (c != '\r') {
						out.append(c);
					}
				}
			} else {
				for (int i = 0; i < data.length(); ++i) {
					final char c = data.charAt(i);
					if (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f') {
						// Whitespace sets a pending space only after text in this call or the open
						// paragraph, so leading whitespace is lost: "  a  b " writes "a b" and
						// leaves a space pending.
						pendingSpace = out.length() > 0 || builder.inParagraph();
					} else {
						if (pendingSpace) {
							out.append(' ');
							pendingSpace = false;
						}
						out.append(c);
					}
				}
			}
			// Writes what is left; inside pre, the last line stays open for more text.
			if (out.length() > 0) {
				beginParagraph();
				builder.addText(out.toString());
			}
		}

		private void image(String href) {
			// Only images inside the book are shown; external sources and a missing href are
			// skipped.
			if (href == null || isExternal(href)) {
				return;
			}
			final UriFile image = ArchiveFile.createArchiveFile(file, resolve(path, href).replaceFirst("#.*", ""));
			// An entry that cannot be made adds nothing.
			if (image != null) {
				beginParagraph();
				if (pendingSpace) {
					builder.addText(" ");
					pendingSpace = false;
				}
				builder.addImage(image.uri.toString());
			}
		}

		/**
		 * The label, and the table of contents entries with that target; an entry ends the open
		 * ones as deep as it or deeper.
		 */
		private void label(String name) {
			builder.addLabel(name);
			// remove makes each target's entries placed once, even if the label comes again.
			final List<TocEntry> entries = toc.remove(name);
			if (entries == null) {
				return;
			}
			for (TocEntry entry : entries) {
				while (!tocDepths.isEmpty() && tocDepths.peek() >= entry.depth) {
					builder.endTocEntry();
					tocDepths.pop();
				}
				// Each entry sits at the paragraph now being built, or the next one. With open
				// entries at depths 0 and 1, a new depth-1 entry ends one of them and a depth-0
				// entry ends both.
				builder.beginTocEntry(entry.title, builder.inParagraph() ? builder.nextParagraph() - 1 : builder.nextParagraph());
				tocDepths.push(entry.depth);
			}
		}
	}
}
