package org.zenvovel.text.format;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.fbreader.plugin.FormatPlugin;

import org.zenvovel.filesystem.UriFile;
import org.zenvovel.format.BookFormatException;
import org.zenvovel.text.BookText;

/**
 * A plugin for a format whose text the reader lays out itself. Such books may sit inside another
 * file, such as a zip archive.
 */
public abstract class TextFormatPlugin extends FormatPlugin {
	/**
	 * The file type and the name resource are handed on unchanged to the base FormatPlugin.
	 */
	protected TextFormatPlugin(Context context, File storageDir, String fileType, int nameResId) {
		super(context, storageDir, fileType, nameResId);
	}

	/**
	 * Reads the book's text into the builder: paragraphs, styles, links, notes, images and the
	 * table of contents.
	 */
	public abstract void readModel(UriFile file, BookText.Builder builder) throws BookFormatException;

	/**
	 * Without namespace processing, so undeclared prefixes do no harm; the encoding comes from the
	 * XML declaration or byte order mark.
	 */
	static XmlPullParser newParser(InputStream stream) throws XmlPullParserException {
		final XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(stream, null);
		return parser;
	}

	/**
	 * "dc:title" gives "title".
	 */
	static String localName(String name) {
		// A name without a colon comes back whole: indexOf gives -1, so the substring starts at 0
		// and "title" stays "title".
		return name.substring(name.indexOf(':') + 1);
	}

	/**
	 * The attribute of the current tag with that local name, whatever its prefix; null if missing.
	 */
	static String attribute(XmlPullParser parser, String name) {
		// When two attributes share a local name under different prefixes, such as "xlink:href"
		// and "l:href", the first in document order is returned.
		for (int i = 0; i < parser.getAttributeCount(); ++i) {
			if (name.equals(localName(parser.getAttributeName(i)))) {
				return parser.getAttributeValue(i);
			}
		}
		return null;
	}
}
