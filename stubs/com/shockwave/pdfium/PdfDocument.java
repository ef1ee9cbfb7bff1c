// Stands in for pdfium's (com.shockwave.pdfium) document handle; the document is held by Apache PDFBox.
package com.shockwave.pdfium;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * An open PDF and the pages opened in it.
 */
public class PdfDocument {
	final PDDocument document;
	final PDFRenderer renderer;
	final Set<Integer> openedPages = new HashSet<>();

	PdfDocument(PDDocument document) {
		this.document = document;
		renderer = new PDFRenderer(document);
	}

	public boolean hasPage(int index) {
		return openedPages.contains(index);
	}

	/**
	 * An outline entry: its title, page index and sub-entries.
	 */
	public static class Bookmark {
		final List<Bookmark> children = new ArrayList<>();
		String title;
		long pageIdx;

		public String getTitle() {
			return title;
		}

		public long getPageIdx() {
			return pageIdx;
		}

		public List<Bookmark> getChildren() {
			return children;
		}
	}

	/**
	 * A link area of a page, in page points (y up), to a page index or a URI.
	 */
	public static class Link {
		final RectF bounds;
		final Integer destPageIdx;
		final String uri;

		Link(RectF bounds, Integer destPageIdx, String uri) {
			this.bounds = bounds;
			this.destPageIdx = destPageIdx;
			this.uri = uri;
		}

		public RectF getBounds() {
			return bounds;
		}

		public Integer getDestPageIdx() {
			return destPageIdx;
		}

		public String getUri() {
			return uri;
		}
	}

	/**
	 * The document information entries the app reads.
	 */
	public static class Meta {
		/**
		 * Only the subject is read here; pdfium's Meta also holds the title, author and other
		 * entries.
		 */
		String subject;

		public String getSubject() {
			return subject;
		}
	}
}
