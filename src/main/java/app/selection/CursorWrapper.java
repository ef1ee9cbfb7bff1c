package app.selection;

import org.zenvovel.text.TextDatabase.TextModel;

/**
 * One paragraph of a text model; a TextCursor made from it stands at the paragraph's start.
 */
public final class CursorWrapper {
	public final TextModel model;
	public final int paragraph;

	/**
	 * The paragraph is not checked against the model's size.
	 */
	public CursorWrapper(TextModel model, int paragraph) {
		this.model = model;
		this.paragraph = paragraph;
	}
}
