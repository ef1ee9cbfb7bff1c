package paragraphs;

import java.util.ArrayList;
import java.util.List;

import org.zenvovel.text.TextDatabase.TextElement;

/**
 * The content of one paragraph as the text engine read it: runs of text, elements (marks, styles,
 * images, extra data) and controls, in order. Its iterator reports text as type 1, an element as
 * type 2 and a control as type 13.
 */
public final class ParagraphList {
	/**
	 * All text runs share this one buffer; a run's offset indexes into it.
	 */
	private final StringBuilder chars = new StringBuilder();
	// Each entry: a text run as {start, length}, a TextElement or a ControlEntry.
	private final List<Object> entries = new ArrayList<Object>();

	public void addText(String text) {
		// Empty text adds no entry, so every type 1 entry has a length of at least one.
		if (!text.isEmpty()) {
			entries.add(new int[]{chars.length(), text.length()});
			chars.append(text);
		}
	}

	public void addElement(TextElement element) {
		entries.add(element);
	}

	public void addControl(ControlEntry control) {
		entries.add(control);
	}

	public String getText() {
		return chars.toString();
	}

	public ParagraphIterator iterator() {
		return new ParagraphIterator();
	}

	public final class ParagraphIterator {
		/**
		 * A copy of the text as it is when the iterator is made; offsets from getOffset index this
		 * array.
		 */
		private final char[] data = chars.toString().toCharArray();
		/**
		 * Starts before the first entry, so call next() before any getter.
		 */
		private int index = -1;

		public boolean next() {
			return ++index < entries.size();
		}

		public int getType() {
			final Object entry = entries.get(index);
			// Anything that is neither a text run nor a control counts as an element.
			return entry instanceof int[] ? 1 : entry instanceof ControlEntry ? 13 : 2;
		}

		public char[] getChars() {
			return data;
		}

		public int getOffset() {
			// Valid only for type 1 entries; on other types these casts throw ClassCastException.
			return ((int[]) entries.get(index))[0];
		}

		public int getLength() {
			return ((int[]) entries.get(index))[1];
		}

		public TextElement getElement() {
			return (TextElement) entries.get(index);
		}

		public ControlEntry getControl() {
			return (ControlEntry) entries.get(index);
		}
	}
}
