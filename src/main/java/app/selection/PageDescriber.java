package app.selection;

/**
 * Tells the text of a range of a page view, for accessibility services.
 */
public final class PageDescriber {
	private final PageView view;
	private TextCursor start;
	private TextCursor end;

	public PageDescriber(PageView view) {
		this.view = view;
	}

	/**
	 * From start up to, not including, end.
	 */
	public void setRange(TextCursor start, TextCursor end) {
		this.start = start;
		this.end = end;
	}

	public String describe() {
		// Empty until both ends are set; otherwise the words from start up to, but excluding, end.
		return start == null || end == null ? "" : view.textBetween(start, end);
	}
}
