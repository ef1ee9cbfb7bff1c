/*
 * Fixes a place in a book by three ints and reads each field through two getters: the BookPosition
 * names and the paragraph, element and char names.
 */
package position;

import java.util.Objects;

public class TextPosition extends BookPosition {
	public final int element;
	public final int word;
	public final int character;

	public TextPosition(int element, int word, int character) {
		this.element = element;
		this.word = word;
		this.character = character;
	}

	public TextPosition(BookPosition position) {
		this(position.getStartElement(), position.getStartWord(), position.getStartChar());
	}

	@Override
	public int getStartElement() {
		return element;
	}

	@Override
	public int getStartWord() {
		return word;
	}

	@Override
	public int getStartChar() {
		return character;
	}

	/**
	 * The second set of names shifts one level against the fields: getParagraphIndex returns
	 * element, getElementIndex returns word.
	 */
	public int getParagraphIndex() {
		return element;
	}

	public int getElementIndex() {
		return word;
	}

	public int getCharIndex() {
		return character;
	}

	/**
	 * Equality and hash both use all three fields, so any two positions such as (2, 5, 0) are
	 * equal and hash alike as map keys.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof TextPosition)) {
			return false;
		}
		final TextPosition position = (TextPosition) other;
		return element == position.element && word == position.word && character == position.character;
	}

	@Override
	public int hashCode() {
		return Objects.hash(element, word, character);
	}
}
