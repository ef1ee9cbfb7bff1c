package tree;

import app.list.Label;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A node of a tree shown one level at a time. Children are kept in the order they are inserted
 * in; iterating a node visits all its descendants, depth first, not the node itself.
 */
public abstract class TreeNode implements Iterable<TreeNode>, Comparable<Object> {
	/**
	 * A node's key and the keys of its parents, enough to find the node again from the root.
	 */
	public static final class UniqueKey {
		public final UniqueKey parent;
		public final String id;

		public UniqueKey(UniqueKey parent, String id) {
			this.parent = parent;
			this.id = id;
		}
	}

	/**
	 * Whether a node can be opened; message tells why not.
	 */
	public static final class Status {
		public static final Status AVAILABLE = new Status(null);

		public final String message;

		private Status(String message) {
			this.message = message;
		}

		public static Status unavailable(String message) {
			return new Status(message);
		}
	}

	public final TreeNode parent;
	private final ArrayList<TreeNode> subtrees = new ArrayList<TreeNode>();

	protected TreeNode() {
		parent = null;
	}

	protected TreeNode(TreeNode parent) {
		this(parent, -1);
	}

	/**
	 * Inserts the node into the parent's children at position; -1 appends it.
	 */
	protected TreeNode(TreeNode parent, int position) {
		this.parent = parent;
		if (parent != null) {
			// The same lock guards subtrees(), clear and removeSelf.
			synchronized (parent.subtrees) {
				// An out-of-range position appends instead of throwing. With 3 children, position
				// 5 goes last.
				if (position < 0 || position > parent.subtrees.size()) {
					parent.subtrees.add(this);
				} else {
					parent.subtrees.add(position, this);
				}
			}
		}
	}

	protected abstract String getKey();

	public abstract String getTitle();

	public abstract String getSubtitle();

	protected String getSortKey() {
		return getTitle();
	}

	public Label getLabel() {
		return new Label(getTitle(), null);
	}

	public Status getAvailability() {
		return Status.AVAILABLE;
	}

	/**
	 * Builds the children again; a node with fixed children keeps them.
	 */
	public void reload() {
	}

	public UniqueKey getUniqueKey() {
		// Built anew each call by walking up to the root.
		return new UniqueKey(parent != null ? parent.getUniqueKey() : null, getKey());
	}

	public final List<TreeNode> subtrees() {
		synchronized (subtrees) {
			// A snapshot, so callers iterate without the lock while others add or remove.
			return Collections.unmodifiableList(new ArrayList<TreeNode>(subtrees));
		}
	}

	public TreeNode getSubtree(String id) {
		for (TreeNode node : subtrees()) {
			// id must not be null; a node with a null key never matches.
			if (id.equals(node.getKey())) {
				return node;
			}
		}
		return null;
	}

	public void clear() {
		synchronized (subtrees) {
			subtrees.clear();
		}
	}

	public void removeSelf() {
		if (parent != null) {
			synchronized (parent.subtrees) {
				parent.subtrees.remove(this);
			}
		}
	}

	@Override
	public Iterator<TreeNode> iterator() {
		final List<TreeNode> all = new ArrayList<TreeNode>();
		collect(all);
		return all.iterator();
	}

	private void collect(List<TreeNode> all) {
		for (TreeNode node : subtrees()) {
			all.add(node);
			node.collect(all);
		}
	}

	/**
	 * Compares sort keys ignoring case; a null key sorts first.
	 */
	public int compareNode(TreeNode node) {
		final String key0 = getSortKey();
		final String key1 = node.getSortKey();
		if (key0 == null) {
			return key1 == null ? 0 : -1;
		}
		// compareToIgnoreCase, so "abc" and "ABC" compare equal.
		return key1 == null ? 1 : key0.compareToIgnoreCase(key1);
	}

	@Override
	public int compareTo(Object obj) {
		// Anything other than a TreeNode throws ClassCastException.
		return compareNode((TreeNode) obj);
	}
}
