// Stands in for pdfium (com.shockwave.pdfium), the native PDF engine, which cannot run here: the same
// calls, with the work done by Apache PDFBox. Sizes in pixels are at the screen's density, as pdfium's.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

/**
 * Opens, measures, renders and reads PDF documents; text pages are handles (non-zero longs).
 */
public class PdfiumCore {
	private final int densityDpi;
	private final Map<Long, TextPage> textPages = new HashMap<>();
	private long lastTextPage = 0;

	public PdfiumCore(Context context) {
		densityDpi = context.getResources().getDisplayMetrics().densityDpi;
	}

	public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
		return newDocument(fd, null);
	}

	/**
	 * Reads the whole file; the descriptor is not closed.
	 */
	public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
		final FileInputStream stream = new FileInputStream(fd.getFileDescriptor());
		stream.getChannel().position(0);
		try {
			return new PdfDocument(Loader.loadPDF(new RandomAccessReadBuffer(stream), password == null ? "" : password));
		} catch (InvalidPasswordException e) {
			throw new PdfPasswordException(e.getMessage());
		}
	}

	/**
	 * The descriptor passed to newDocument stays open here, whereas pdfium's closeDocument closes
	 * it along with the document.
	 */
	public void closeDocument(PdfDocument doc) {
		try {
			doc.document.close();
		} catch (IOException ignored) {
		}
	}

	public int getPageCount(PdfDocument doc) {
		return doc.document.getNumberOfPages();
	}

	/**
	 * Only records the index and returns it as the handle; pdfium opens a native page and returns
	 * its pointer.
	 */
	public long openPage(PdfDocument doc, int index) {
		doc.openedPages.add(index);
		return index;
	}

	private static PDRectangle box(PdfDocument doc, int index) {
		return doc.document.getPage(index).getCropBox();
	}

	/**
	 * Unlike pdfium, which gives 0 for a page not yet opened with openPage, these four size
	 * methods measure any page straight from its crop box.
	 */
	public int getPageWidthPoint(PdfDocument doc, int index) {
		return Math.round(box(doc, index).getWidth());
	}

	public int getPageHeightPoint(PdfDocument doc, int index) {
		return Math.round(box(doc, index).getHeight());
	}

	public int getPageWidth(PdfDocument doc, int index) {
		return Math.round(box(doc, index).getWidth() * densityDpi / 72);
	}

	public int getPageHeight(PdfDocument doc, int index) {
		return Math.round(box(doc, index).getHeight() * densityDpi / 72);
	}

	/**
	 * Draws the page scaled to width by height with its top left at (x, y) of the bitmap, on white.
	 */
	public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int index, int x, int y, int width, int height, boolean annotations) {
		// The annotations argument is ignored, and PDFBox draws annotations regardless, while
		// pdfium draws them only when it is true; pdfium also draws nothing for a page not opened
		// first.
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		final BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g = image.createGraphics();
		// renderPageToGraphics clears the page with the background colour first, black unless set
		g.setBackground(Color.WHITE);
		g.setColor(Color.WHITE);
		g.fillRect(x, y, width, height);
		g.translate(x, y);
		final PDRectangle box = box(doc, index);
		g.scale(width / box.getWidth(), height / box.getHeight());
		try {
			doc.renderer.renderPageToGraphics(index, g);
		} catch (IOException e) {
			e.printStackTrace();
		}
		g.dispose();
		final int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	/**
	 * Only the subject is filled in; pdfium's Meta also carries the title, author, keywords and
	 * other information entries.
	 */
	public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
		final PdfDocument.Meta meta = new PdfDocument.Meta();
		meta.subject = doc.document.getDocumentInformation().getSubject();
		return meta;
	}

	public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
		final List<PdfDocument.Bookmark> bookmarks = new ArrayList<>();
		addBookmarks(doc, doc.document.getDocumentCatalog().getDocumentOutline(), bookmarks);
		return bookmarks;
	}

	private void addBookmarks(PdfDocument doc, PDOutlineNode node, List<PdfDocument.Bookmark> list) {
		if (node == null) {
			return;
		}
		for (PDOutlineItem item : node.children()) {
			final PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
			bookmark.title = item.getTitle();
			try {
				final PDPage page = item.findDestinationPage(doc.document);
				bookmark.pageIdx = page != null ? doc.document.getPages().indexOf(page) : -1;
			} catch (IOException e) {
				bookmark.pageIdx = -1;
			}
			addBookmarks(doc, item, bookmark.children);
			list.add(bookmark);
		}
	}

	public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int index) {
		final List<PdfDocument.Link> links = new ArrayList<>();
		try {
			for (PDAnnotation annotation : doc.document.getPage(index).getAnnotations()) {
				if (!(annotation instanceof PDAnnotationLink)) {
					continue;
				}
				final PDAnnotationLink link = (PDAnnotationLink) annotation;
				final PDRectangle r = link.getRectangle();
				final RectF bounds = new RectF(r.getLowerLeftX(), r.getUpperRightY(), r.getUpperRightX(), r.getLowerLeftY());
				final PDAction action = link.getAction();
				PDDestination destination = link.getDestination();
				if (action instanceof PDActionURI) {
					links.add(new PdfDocument.Link(bounds, null, ((PDActionURI) action).getURI()));
					continue;
				}
				if (action instanceof PDActionGoTo) {
					destination = ((PDActionGoTo) action).getDestination();
				}
				if (destination instanceof PDNamedDestination) {
					destination = doc.document.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
				}
				if (destination instanceof PDPageDestination) {
					links.add(new PdfDocument.Link(bounds, ((PDPageDestination) destination).retrievePageNumber(), null));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return links;
	}

	/**
	 * Reads the page's text in reading order, one box per character; 0 when it cannot be read.
	 */
	public long openTextPage(PdfDocument doc, int index) {
		final TextPage page = new TextPage(doc.document.getPage(index).getCropBox().getHeight());
		page.setSortByPosition(true);
		page.setStartPage(index + 1);
		page.setEndPage(index + 1);
		try {
			page.getText(doc.document);
		} catch (IOException e) {
			return 0L;
		}
		synchronized (textPages) {
			textPages.put(++lastTextPage, page);
			return lastTextPage;
		}
	}

	public void closeTextPage(long textPage) {
		synchronized (textPages) {
			textPages.remove(textPage);
		}
	}

	private TextPage textPage(long handle) {
		synchronized (textPages) {
			return textPages.get(handle);
		}
	}

	public int getTextCharsCount(long textPage) {
		return textPage(textPage).text.length();
	}

	public String getText(long textPage, int start, int count) {
		final StringBuilder text = textPage(textPage).text;
		return text.substring(Math.min(start, text.length()), Math.min(start + count, text.length()));
	}

	/**
	 * The character's box in page points, y up (top above bottom); null for a separator.
	 */
	public RectF getTextCharBox(long textPage, int index) {
		final List<RectF> boxes = textPage(textPage).boxes;
		return index >= 0 && index < boxes.size() ? boxes.get(index) : null;
	}

	/**
	 * Each match, ignoring case, as a pair (start, count).
	 */
	public int[] searchText(long textPage, String query) {
		final String text = textPage(textPage).text.toString().toLowerCase();
		final String q = query.toLowerCase();
		final List<Integer> found = new ArrayList<>();
		for (int i = text.indexOf(q); i >= 0; i = text.indexOf(q, i + q.length())) {
			found.add(i);
		}
		final int[] result = new int[found.size() * 2];
		for (int i = 0; i < found.size(); i++) {
			result[2 * i] = found.get(i);
			result[2 * i + 1] = q.length();
		}
		return result;
	}

	/**
	 * A page's characters and their boxes, collected as PDFBox extracts the text.
	 */
	private static class TextPage extends PDFTextStripper {
		final StringBuilder text = new StringBuilder();
		final List<RectF> boxes = new ArrayList<>();
		final float pageHeight;

		TextPage(float pageHeight) {
			this.pageHeight = pageHeight;
		}

		@Override
		protected void writeString(String string, List<TextPosition> positions) {
			for (TextPosition p : positions) {
				final float bottom = pageHeight - p.getYDirAdj();
				for (int i = 0; i < p.getUnicode().length(); i++) {
					boxes.add(new RectF(p.getXDirAdj(), bottom + p.getHeightDir(), p.getXDirAdj() + p.getWidthDirAdj(), bottom));
				}
				text.append(p.getUnicode());
			}
		}

		@Override
		protected void writeWordSeparator() {
			separator(' ');
		}

		@Override
		protected void writeLineSeparator() {
			separator('\n');
		}

		private void separator(char c) {
			text.append(c);
			boxes.add(null);
		}
	}
}
