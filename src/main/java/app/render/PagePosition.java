package app.render;

/**
 * Where the current page stands in the book: its number, from 1, and the number of pages.
 */
public final class PagePosition {
	public final int currentPage;
	public final int pageCount;

	/**
	 * PageView always passes both values as at least 1.
	 */
	public PagePosition(int currentPage, int pageCount) {
		this.currentPage = currentPage;
		this.pageCount = pageCount;
	}
}
