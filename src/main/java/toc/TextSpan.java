package toc;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of a table of contents: a title and the index of its page. The root has neither.
 */
public class TextSpan {
	public final String title;
	public final int page;
	private final List<TextSpan> children = new ArrayList<>();

	public TextSpan() {
		this(null, null, -1);
	}

	/**
	 * Adds the new entry as the last child of parent.
	 */
	public TextSpan(TextSpan parent, String title, int page) {
		this.title = title;
		this.page = page;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}
}
