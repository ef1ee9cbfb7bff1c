package toc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An entry of a table of contents: a title and the id of where it begins (a page index, or in a
 * text book the paragraph index). The root has neither, its id is -1.
 */
public class TextSpan implements Iterable<TextSpan> {
	public final String title;
	/**
	 * Boxed, but every constructor sets it, and the root gets -1, never null.
	 */
	public final Integer id;
	private final List<TextSpan> children = new ArrayList<>();

	public TextSpan() {
		// The root has no parent, so it never appears when iterating itself.
		this(null, null, -1);
	}

	/**
	 * Adds the new entry as the last child of parent.
	 */
	public TextSpan(TextSpan parent, String title, int page) {
		this.title = title;
		this.id = page;
		if (parent != null) {
			parent.children.add(this);
		}
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public List<TextSpan> children() {
		return children;
	}

	/**
	 * The entries below this one, each before its children.
	 */
	@Override
	public Iterator<TextSpan> iterator() {
		final List<TextSpan> all = new ArrayList<>();
		for (TextSpan child : children) {
			all.add(child);
			// Each child iterates its own subtree, so the whole list is rebuilt on each call.
			// Later additions don't reach an iterator already taken.
			for (TextSpan span : child) {
				all.add(span);
			}
		}
		return all.iterator();
	}
}
