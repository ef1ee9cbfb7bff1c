/*
 * Adapts a Pdfium document to the MetainfoReader interface, covering password-aware opening, page
 * count and size, text extraction, search hit rectangles, per-word character boxes, links, the
 * bookmark tree and tile rendering. Every method that reads or replaces the shared `document`
 * field holds `lock`. `open` must succeed first, or the other methods return empty lists, empty
 * strings, 0 or null. Text methods open a Pdfium text page and close it in a finally block.
 * Character and link boxes come from Pdfium in points and are scaled to the page's pixel size
 * through PageScale and scaleRect.
 */
package pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfPasswordException;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.fbreader.content.MetainfoReader;
import document.DocumentException;
import document.DocumentPasswordException;
import element.InternalLink;
import element.UriLink;
import element.TextWord;
import render.PageSize;
import render.RenderUtil;
import toc.TextSpan;
import org.zenvovel.book.Book;
import org.zenvovel.filesystem.FileSource;

public class PdfDocumentModel extends MetainfoReader {
	private final Context appContext;
	private final PdfiumCore pdfium;
	/**
	 * Guards `document` and the Pdfium calls made on it, because open and close can replace the
	 * document while another thread reads or renders it.
	 */
	private final Object lock = new Object();

	/**
	 * Null until a successful open and again after close; every public method except getAnchor
	 * checks it before touching Pdfium.
	 */
	private PdfDocument document;

	public PdfDocumentModel(Context context) {
		appContext = context.getApplicationContext();
		pdfium = new PdfiumCore(appContext);
	}

	@Override
	public void open(Book book, FileSource source, String password) {
		synchronized (lock) {
			// Releases any previously opened document before replacing it, so a reopen does not
			// keep the old native document alive.
			closeDocument();
			try {
				document = openDocument(source, password);
				// The password is stored only after Pdfium accepted it, so a password that fails
				// to open the file is never saved.
				if (password != null) {
					PdfPasswordStore.getInstance(appContext).savePassword(book, password);
				}
			} catch (PdfPasswordException e) {
				// Only a call made without a password falls back to the stored one. The retry
				// passes a non-null password, so recursion goes at most one level deep; if the
				// stored password is also rejected, the inner call throws with the wrong-password
				// message.
				if (password == null) {
					String savedPassword = PdfPasswordStore.getInstance(appContext).findPassword(book);
					if (savedPassword != null) {
						open(book, source, savedPassword);
						return;
					}
				}
				throw new DocumentPasswordException(appContext.getString(password == null ? PdfResourceIds.passwordRequiredMessage : PdfResourceIds.wrongPasswordMessage));
			} catch (IOException e) {
				throw new DocumentException(e.getMessage());
			}
		}
	}

	@Override
	public String getText(int index, int start, int end) {
		synchronized (lock) {
			// Negative bounds yield an empty string rather than reaching Pdfium.
			if (document == null || start < 0 || end < 0) {
				return "";
			}
			long textPage = openTextPage(index);
			if (textPage == 0L) {
				return "";
			}
			try {
				// Bounds are inclusive and may come in either order; start 10 and end 4 give first
				// 4 and a count of 4 - 4... that is, 10 - 4 + 1 = 7 characters.
				int first = Math.min(start, end);
				int last = Math.max(start, end);
				return pdfium.getText(textPage, first, last - first + 1);
			} finally {
				pdfium.closeTextPage(textPage);
			}
		}
	}

	@Override
	public int getPageCharCount(int index) {
		synchronized (lock) {
			if (document == null) {
				return 0;
			}
			long textPage = openTextPage(index);
			if (textPage == 0L) {
				return 0;
			}
			try {
				return pdfium.getTextCharsCount(textPage);
			} finally {
				pdfium.closeTextPage(textPage);
			}
		}
	}

	@Override
	public boolean containsText(int index, String query) {
		synchronized (lock) {
			if (document == null || query == null || query.length() == 0) {
				return false;
			}
			long textPage = openTextPage(index);
			if (textPage == 0L) {
				return false;
			}
			try {
				// Any returned entry means at least one match on the page.
				int[] result = pdfium.searchText(textPage, query);
				return result.length > 0;
			} finally {
				pdfium.closeTextPage(textPage);
			}
		}
	}

	@Override
	public List search(int index, String query) {
		synchronized (lock) {
			if (document == null || query == null || query.length() == 0) {
				return Collections.emptyList();
			}
			long textPage = openTextPage(index);
			if (textPage == 0L) {
				return Collections.emptyList();
			}
			try {
				// The search result holds pairs of (start char index, char count)
				int[] result = pdfium.searchText(textPage, query);
				// The scale is computed once per page and reused for every hit.
				PageScale pageScale = pageScale(index);
				List results = new ArrayList(result.length / 2);
				// Stepping by two with the `i + 1` bound ignores a trailing unpaired element, so
				// an odd-length array cannot overrun.
				for (int i = 0; i + 1 < result.length; i += 2) {
					results.add(searchRects(textPage, result[i], result[i + 1], pageScale));
				}
				return results;
			} finally {
				pdfium.closeTextPage(textPage);
			}
		}
	}

	@Override
	public void close() {
		synchronized (lock) {
			closeDocument();
		}
	}

	@Override
	public TextSpan getTableOfContents() {
		synchronized (lock) {
			if (document == null) {
				return null;
			}
			// The root is an untitled container; addBookmarks attaches each item to it through the
			// TextSpan parent constructor.
			TextSpan root = new TextSpan();
			addBookmarks(root, pdfium.getTableOfContents(document));
			// Null tells the caller there is no table of contents when the PDF has no bookmarks.
			return root.hasChildren() ? root : null;
		}
	}

	@Override
	public Anchor getAnchor(int index) {
		return null;
	}

	@Override
	public int getPageCount() {
		synchronized (lock) {
			return document != null ? pdfium.getPageCount(document) : 0;
		}
	}

	@Override
	public PageSize getPageSize(int index) {
		synchronized (lock) {
			if (document == null) {
				return null;
			}
			// Pdfium reports a page's size only after that page is opened.
			ensurePageOpened(index);
			return new PageSize(pdfium.getPageWidth(document, index), pdfium.getPageHeight(document, index));
		}
	}

	@Override
	public List getWords(int index) {
		synchronized (lock) {
			if (document == null) {
				return Collections.emptyList();
			}
			long textPage = openTextPage(index);
			if (textPage == 0L) {
				return Collections.emptyList();
			}
			try {
				// Positions in pageText are used directly as Pdfium character indices for
				// getTextCharBox, so the extracted text must map one-to-one onto the page's
				// characters.
				int len = pdfium.getTextCharsCount(textPage);
				String pageText = pdfium.getText(textPage, 0, len);
				PageScale pageScale = pageScale(index);
				List words = new ArrayList();
				List wordRects = new ArrayList();
				// -1 marks that the scan is currently between words.
				int wordCharOffset = -1;
				for (int i = 0; i < pageText.length(); i++) {
					char c = pageText.charAt(i);
					// isWhitespace covers tabs and line breaks, while isSpaceChar adds Unicode
					// spaces such as the no-break space, which isWhitespace excludes.
					if (Character.isWhitespace(c) || Character.isSpaceChar(c)) {
						if (wordCharOffset != -1) {
							// Words whose characters all have empty boxes are dropped; the ordinal
							// is words.size(), so kept words stay numbered 0, 1, 2 without gaps.
							// The rects are copied because wordRects is cleared and reused.
							if (!wordRects.isEmpty()) {
								words.add(new TextWord(new ArrayList(wordRects), pageText.substring(wordCharOffset, i), index, words.size(), wordCharOffset));
							}
							wordRects.clear();
							wordCharOffset = -1;
						}
						continue;
					}
					if (wordCharOffset == -1) {
						wordCharOffset = i;
					}
					RectF charRect = pdfium.getTextCharBox(textPage, i);
					// Zero-width or zero-height boxes are left out of the word's geometry but
					// still count toward its text.
					if (charRect != null && charRect.left != charRect.right && charRect.top != charRect.bottom) {
						wordRects.add(scaleRect(charRect, pageScale.scaleX, pageScale.scaleY));
					}
				}
				// Flushes a word that runs to the end of the page text; no copy is needed because
				// the list is not reused.
				if (wordCharOffset != -1 && !wordRects.isEmpty()) {
					words.add(new TextWord(wordRects, pageText.substring(wordCharOffset), index, words.size(), wordCharOffset));
				}
				return words;
			} finally {
				pdfium.closeTextPage(textPage);
			}
		}
	}

	@Override
	public List getPageLinks(int index) {
		synchronized (lock) {
			if (document == null) {
				return Collections.emptyList();
			}
			ensurePageOpened(index);
			List<PdfDocument.Link> pdfLinks = pdfium.getPageLinks(document, index);
			List links = new ArrayList(pdfLinks.size());
			int pageWidth = pdfium.getPageWidth(document, index);
			int pageHeight = pdfium.getPageHeight(document, index);
			int pageWidthPoint = pdfium.getPageWidthPoint(document, index);
			int pageHeightPoint = pdfium.getPageHeightPoint(document, index);
			// Converts points to page pixels; a 1224-pixel width over 612 points gives scaleX 2.0,
			// and a zero point size falls back to 1.0.
			float scaleX = pageWidthPoint != 0 ? (pageWidth * 1.0f) / pageWidthPoint : 1.0f;
			float scaleY = pageHeightPoint != 0 ? (pageHeight * 1.0f) / pageHeightPoint : 1.0f;
			for (PdfDocument.Link pdfLink : pdfLinks) {
				RectF bounds = pdfLink.getBounds();
				// Links without a usable area cannot be hit and are skipped.
				if (bounds == null || bounds.left == bounds.right || bounds.top == bounds.bottom) {
					continue;
				}
				List rects = Collections.singletonList(scaleRect(bounds, scaleX, scaleY));
				String uri = pdfLink.getUri();
				Integer destinationPage = pdfLink.getDestPageIdx();
				// A URI takes precedence over a page destination, and a link with neither is
				// dropped.
				if (uri != null) {
					links.add(new UriLink(rects, uri));
				} else if (destinationPage != null) {
					links.add(new InternalLink(rects, destinationPage));
				}
			}
			return links;
		}
	}

	@Override
	public void renderPage(Bitmap target, int index, Rect pageRect, Rect dstRect, boolean isDarkMode) {
		int dstWidth = dstRect.width();
		int dstHeight = dstRect.height();
		int width = pageRect.width();
		int height = pageRect.height();
		// Empty source or destination rectangles would give zero or infinite scales, so nothing is
		// drawn.
		if (dstWidth <= 0 || dstHeight <= 0 || width <= 0 || height <= 0) {
			return;
		}
		// The tile is allocated before taking the lock so allocation does not block other document
		// calls.
		Bitmap tile = RenderUtil.createBitmap(dstWidth, dstHeight, false);
		boolean rendered;
		synchronized (lock) {
			rendered = document != null;
			if (rendered) {
				ensurePageOpened(index);
				// Maps pageRect onto the tile: with pageRect.left 100, width 500 and dstWidth 250,
				// scaleX is 0.5, the page is drawn from x -50 so pageRect.left lands at tile x 0,
				// and the whole page width is scaled to half.
				float scaleX = (dstWidth * 1.0f) / width;
				float scaleY = (dstHeight * 1.0f) / height;
				pdfium.renderPageBitmap(
						document,
						tile,
						index,
						Math.round(-pageRect.left * scaleX),
						Math.round(-pageRect.top * scaleY),
						Math.round(pdfium.getPageWidth(document, index) * scaleX),
						Math.round(pdfium.getPageHeight(document, index) * scaleY),
						true
				);
			}
		}
		if (rendered) {
			// Drawing onto the target happens outside the lock; the paint comes from RenderUtil
			// and depends on the dark-mode flag.
			new Canvas(target).drawBitmap(tile, dstRect.left, dstRect.top, RenderUtil.getPaint(appContext, isDarkMode));
		}
		tile.recycle();
	}

	/**
	 * Recurses once per nesting level of the bookmark tree; the long page index is narrowed to
	 * int.
	 */
	private static void addBookmarks(TextSpan parent, List<PdfDocument.Bookmark> bookmarks) {
		for (PdfDocument.Bookmark bookmark : bookmarks) {
			TextSpan item = new TextSpan(parent, bookmark.getTitle(), (int) bookmark.getPageIdx());
			addBookmarks(item, bookmark.getChildren());
		}
	}

	/**
	 * Nulling the field marks the model closed, so repeated calls do nothing.
	 */
	private void closeDocument() {
		if (document != null) {
			pdfium.closeDocument(document);
			document = null;
		}
	}

	private void ensurePageOpened(int index) {
		// Skips pages Pdfium already holds open, so repeated queries on one page do not reopen it.
		if (!document.hasPage(index)) {
			pdfium.openPage(document, index);
		}
	}

	/**
	 * Requires a non-null document; callers treat a 0 handle as failure and return their empty
	 * value.
	 */
	private long openTextPage(int index) {
		ensurePageOpened(index);
		return pdfium.openTextPage(document, index);
	}

	// Merges the boxes of consecutive characters lying on the same line into one rectangle
	private List searchRects(long textPage, int start, int count, PageScale pageScale) {
		List rects = new ArrayList(count);
		RectF currentRect = null;
		for (int i = start; i < start + count; i++) {
			RectF charRect = pdfium.getTextCharBox(textPage, i);
			if (charRect == null || charRect.left == charRect.right || charRect.top == charRect.bottom) {
				continue;
			}
			RectF scaledRect = scaleRect(charRect, pageScale.scaleX, pageScale.scaleY);
			// A new rectangle starts whenever top or bottom differs, so a hit wrapping onto the
			// next line yields a second rectangle.
			if (currentRect == null || currentRect.top != scaledRect.top || currentRect.bottom != scaledRect.bottom) {
				currentRect = scaledRect;
				rects.add(currentRect);
				continue;
			}
			// Characters on the same line only widen the current rectangle horizontally.
			currentRect.left = Math.min(currentRect.left, scaledRect.left);
			currentRect.right = Math.max(currentRect.right, scaledRect.right);
		}
		return rects;
	}

	/**
	 * Uses the same pixels-per-point ratio as getPageLinks; callers have already opened the page
	 * through openTextPage.
	 */
	private PageScale pageScale(int index) {
		int pageWidth = pdfium.getPageWidth(document, index);
		int pageHeight = pdfium.getPageHeight(document, index);
		int pageWidthPoint = pdfium.getPageWidthPoint(document, index);
		int pageHeightPoint = pdfium.getPageHeightPoint(document, index);
		float scaleX = pageWidthPoint != 0 ? (pageWidth * 1.0f) / pageWidthPoint : 1.0f;
		float scaleY = pageHeightPoint != 0 ? (pageHeight * 1.0f) / pageHeightPoint : 1.0f;
		return new PageScale(scaleX, scaleY);
	}

	// The descriptor stays open with the document; it is closed only when opening fails
	private PdfDocument openDocument(FileSource source, String password) throws IOException {
		ParcelFileDescriptor fileDescriptor = null;
		try {
			fileDescriptor = source.openFileDescriptor();
			return pdfium.newDocument(fileDescriptor, password);
		} catch (Throwable error) {
			if (fileDescriptor != null) {
				fileDescriptor.close();
			}
			// Rethrows the original error after releasing the descriptor, so the caller sees
			// Pdfium's exception, including a password failure.
			throw error;
		}
	}

	// Scales a rectangle and orders its corners so that top holds the larger y value
	private static RectF scaleRect(RectF rect, float scaleX, float scaleY) {
		// With left 10, right 5, top 20, bottom 30 and both scales 2, the result is left 10, top
		// 60, right 20, bottom 40.
		return new RectF(
				Math.min(rect.left, rect.right) * scaleX,
				Math.max(rect.top, rect.bottom) * scaleY,
				Math.max(rect.left, rect.right) * scaleX,
				Math.min(rect.top, rect.bottom) * scaleY
		);
	}

	// Only constructs a PdfiumCore; the instance is not kept
	public static void init(Context context) {
		new PdfiumCore(context.getApplicationContext());
	}

	/**
	 * Factors that convert Pdfium point coordinates to the page's pixel coordinates.
	 */
	private static class PageScale {
		final float scaleX;
		final float scaleY;

		PageScale(float scaleX, float scaleY) {
			this.scaleX = scaleX;
			this.scaleY = scaleY;
		}
	}
}
