package org.zenvovel.book.sort;

/**
 * A title with the language its sort order follows.
 */
public abstract class SortKey {
	/**
	 * Fixed at construction, while each subclass gives the language.
	 */
	private final String title;

	protected SortKey(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public abstract String getLanguage();
}
