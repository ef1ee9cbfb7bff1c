package app.fbreader.content;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.List;

import org.zenvovel.book.Book;
import org.zenvovel.filesystem.FileSource;

import render.PageSize;
import toc.TextSpan;

/**
 * A book opened as a document of pages.
 */
public abstract class MetainfoReader {
	public static class Anchor {
	}

	/**
	 * A page held in memory; recycle frees it.
	 */
	public abstract static class Page {
		protected abstract void recycle();
	}

	/**
	 * Throws document.DocumentException when the file cannot be opened.
	 */
	public abstract void open(Book book, FileSource source, String password);

	public abstract void close();

	public abstract int getPageCount();

	public abstract PageSize getPageSize(int index);

	public abstract void renderPage(Bitmap target, int index, Rect pageRect, Rect dstRect, boolean isDarkMode);

	public abstract String getText(int index, int start, int end);

	public abstract int getPageCharCount(int index);

	public abstract boolean containsText(int index, String query);

	public abstract List search(int index, String query);

	public abstract List getWords(int index);

	public abstract List getPageLinks(int index);

	public abstract TextSpan getTableOfContents();

	/**
	 * Null unless a subclass gives anchors for its pages.
	 */
	public Anchor getAnchor(int index) {
		return null;
	}

	/**
	 * Null when the page cannot be read, and for documents that draw pages without holding them.
	 */
	protected Page getPage(int index) {
		return null;
	}

	/**
	 * Pages are not cached yet: each call reads the page again.
	 */
	protected Page getCachedPage(int index) {
		// Each call reads the page again; callers release every page they get.
		return getPage(index);
	}

	protected void releasePage(int index, Page page) {
		// A null page is skipped, so the result of a failed getPage can be released in the same
		// way.
		if (page != null) {
			page.recycle();
		}
	}

	/**
	 * Runs the task at once, on the caller's thread.
	 */
	protected void execute(Runnable task) {
		// Synchronous: the task has finished when this returns.
		task.run();
	}
}
