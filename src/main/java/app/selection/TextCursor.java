package app.selection;

import java.util.List;

import position.TextPosition;

import org.zenvovel.text.TextDatabase.TextElement;
import org.zenvovel.text.TextDatabase.TextModel;
import org.zenvovel.text.TextDatabase.WordElement;

/**
 * A position (paragraph, element, char) in one text model. A cursor without a model is empty.
 */
public class TextCursor extends TextPosition {
	public final TextModel model;

	public TextCursor(CursorWrapper paragraph) {
		this(paragraph.model, paragraph.paragraph, 0, 0);
	}

	TextCursor(TextModel model, int paragraph, int element, int character) {
		super(paragraph, element, character);
		this.model = model;
	}

	public boolean isEmpty() {
		return model == null;
	}

	/**
	 * True when no element of the paragraph is left after the cursor.
	 */
	public boolean isAtEnd() {
		// Only a cursor on an existing paragraph can be at its end; one past the last paragraph is
		// not.
		return model != null && element < model.size && word >= model.getParagraph(element).size();
	}

	/**
	 * The cursor's offset in the whole text, counted as the text model counts paragraph lengths.
	 */
	int getTextOffset() {
		if (model == null) {
			return 0;
		}
		// model.getLength(element - 1) is taken as the offset where paragraph element begins; the
		// first paragraph starts at 0.
		int start = element > 0 ? model.getLength(element - 1) : 0;
		// Math.min keeps a cursor past the last paragraph from indexing beyond the model.
		final List<TextElement> elements = model.getParagraph(Math.min(element, model.size - 1));
		for (int i = word; i < elements.size(); i++) {
			if (elements.get(i) instanceof WordElement) {
				return start + ((WordElement) elements.get(i)).offset + character;
			}
		}
		// No word from word onward gives the paragraph's end, or start when past the last
		// paragraph.
		return element < model.size ? model.getLength(element) : start;
	}
}
