/*
 * Serves a comic archive as an image-only document. open picks a Zip or RAR page source for the
 * file, and the page count, size and bitmap queries go to it. close releases the source and
 * empties the comics cache directory. Pages are decoded whole and wrapped in CachedBitmapPage.
 * renderPage later takes such a page from the reader's page cache, scales the requested rectangle
 * to the decoded bitmap and draws it into the target bitmap. Every text, link, word, outline and
 * search query answers empty, zero, false or null.
 */
package app.comics.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import app.fbreader.content.MetainfoReader;

import document.DocumentException;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.zenvovel.book.Book;
import org.zenvovel.filesystem.FileSource;

import render.RenderUtil;
import render.PageSize;

import toc.TextSpan;

public class CachedPageSource extends MetainfoReader {
	private final Context appContext;
	private final File cacheDir;
	/**
	 * Null before open succeeds and after close; each page query checks it and answers 0 or null
	 * in that state.
	 */
	private ComicPageSource source = null;

	public CachedPageSource(Context context, File cacheDir) {
		appContext = context.getApplicationContext();
		this.cacheDir = cacheDir;

		// Starts with an empty comics cache, so no page file left from another archive can be
		// taken for a page of this one.
		ComicsFiles.clearCache(cacheDir);
	}

	@Override
	public String getText(int pageIndex, int from, int to) {
		return "";
	}

	@Override
	public int getPageCharCount(int pageIndex) {
		return 0;
	}

	@Override
	public TextSpan getTableOfContents() {
		return null;
	}

	@Override
	public List getPageLinks(int pageIndex) {
		return Collections.emptyList();
	}

	@Override
	public boolean containsText(int pageIndex, String query) {
		return false;
	}

	@Override
	public void open(Book book, FileSource file, String encoding) throws DocumentException {
		// openSource yields null for a MIME type other than CBZ or CBR, and for any exception
		// while opening.
		source = ComicPageSource.openSource(appContext, file, cacheDir);

		// A failed open leaves source null and reports the localized comic-open error string.
		if (source == null) {
			throw new DocumentException(appContext.getString(ResourceIds.errorMessageId));
		}
	}

	@Override
	public List getWords(int pageIndex) {
		return Collections.emptyList();
	}

	@Override
	public void close() {
		if (source != null) {
			source.close();
			// Clearing the field makes later page queries answer 0 or null instead of reaching a
			// closed archive.
			source = null;
		}

		// Runs even when nothing was opened, deleting any extracted page files.
		ComicsFiles.clearCache(cacheDir);
	}

	@Override
	public int getPageCount() {
		return source == null ? 0 : source.getPageCount();
	}

	@Override
	public MetainfoReader.Page getPage(int pageIndex) {
		try {
			if (source == null) return null;

			// decodePage retries at coarser sample sizes on OutOfMemoryError, so the bitmap may be
			// smaller than the page; an IOException after all attempts ends in null here.
			Bitmap bitmap = source.decodePage(pageIndex);

			return bitmap == null ? null : new CachedBitmapPage(bitmap);
		} catch (IOException e) {
			e.printStackTrace();

			return null;
		}
	}

	@Override
	public PageSize getPageSize(int pageIndex) {
		try {
			if (source == null) return null;

			// Only the image header is read, so outWidth and outHeight give the full page size
			// without decoding pixels.
			BitmapFactory.Options options = source.readPageOptions(pageIndex);

			return options == null ? null : new PageSize(options.outWidth, options.outHeight);
		} catch (IOException e) {
			e.printStackTrace();

			return null;
		}
	}

	@Override
	public void renderPage(Bitmap bitmap, int pageIndex, Rect pageRect, Rect targetRect, boolean isVerticallyAligned) {
		// The size is read before the drawing is queued; an unknown size skips rendering and
		// leaves the target bitmap untouched.
		PageSize size = getPageSize(pageIndex);

		if (size == null) return;

		execute(() -> drawScaledPage(pageIndex, size, pageRect, bitmap, targetRect, isVerticallyAligned));
	}

	private void drawScaledPage(int pageIndex, PageSize size, Rect pageRect, Bitmap bitmap, Rect targetRect, boolean isVerticallyAligned) {
		// The page is handed back through releasePage whatever its type, so each getCachedPage
		// call is paired with a release.
		MetainfoReader.Page holder = getCachedPage(pageIndex);

		if (holder instanceof CachedBitmapPage) {
			CachedBitmapPage cachedPage = (CachedBitmapPage) holder;
			int width = cachedPage.bitmap.getWidth();

			// the decoded bitmap may be downsampled, so scale the source rect to its size
			if (width != Math.round(size.width)) {
				// Example: a page 2000 wide decoded at sample size 2 gives width 1000 and coeff
				// 0.5, so a pageRect left of 200 becomes 100; pageRect is changed in place.
				float coeff = width / size.width;
				pageRect.top = Math.round(pageRect.top * coeff);
				pageRect.bottom = Math.round(pageRect.bottom * coeff);
				pageRect.left = Math.round(pageRect.left * coeff);
				pageRect.right = Math.round(pageRect.right * coeff);
			}

			// Copies the scaled source rectangle into targetRect of the caller's bitmap, using a
			// paint chosen by the vertical alignment flag.
			new Canvas(bitmap).drawBitmap(
					cachedPage.bitmap,
					pageRect,
					targetRect,
					RenderUtil.getPaint(appContext, isVerticallyAligned)
			);
		}

		releasePage(pageIndex, holder);
	}

	@Override
	public List search(int pageIndex, String query) {
		return Collections.emptyList();
	}

	/**
	 * Page wrapper holding one fully decoded bitmap; drawScaledPage reads its bitmap field
	 * directly.
	 */
	class CachedBitmapPage extends MetainfoReader.Page {
		private Bitmap bitmap;

		CachedBitmapPage(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		protected void recycle() {
			this.bitmap = null;
		}
	}
}
