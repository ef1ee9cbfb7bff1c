/*
 * Base class of all library tree nodes. It shares one Context that every child copies from its
 * parent. Its defaults describe a selectable, non-expandable node with no book. The helpers insert
 * BookTree and TagTree children at their sorted position and refuse duplicates, and onBookEvent
 * handles book removal and updates.
 */
package library.tree;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedList;

import tree.TreeNode;

import org.zenvovel.book.Book;
import org.zenvovel.book.BookEvent.BookEventType;
import org.zenvovel.book.BookTagList;

import resources.DrawableResources;

public abstract class LibraryNode extends TreeNode {
	public final Context context;
	/**
	 * URI schemes passed to the library when listing recent books and tags.
	 */
	static final String[] SCHEMES = { "content", "file", "asset" };

	protected LibraryNode(Context context) {
		this.context = context;
	}

	protected LibraryNode(LibraryNode parent) {
		super(parent);
		context = parent.context;
	}

	protected LibraryNode(LibraryNode parent, int position) {
		super(parent, position);
		context = parent.context;
	}

	/**
	 * Builds an unattached probe node to binary-search the children, which must already be sorted
	 * by compareTo. Example: a search result of -3 means not found, and the new node goes in at
	 * index 2.
	 */
	boolean addBook(Book book) {
		final BookTree newItem = new BookTree(context, book);
		final int position = Collections.binarySearch(subtrees(), newItem);
		if (position >= 0) {
			return false;
		}
		new BookTree(this, book, -position - 1);
		return true;
	}

	boolean addTag(BookTagList tag) {
		final TagTree newItem = new TagTree(context, tag);
		final int position = Collections.binarySearch(subtrees(), newItem);
		if (position >= 0) {
			return false;
		}
		new TagTree(this, tag, -position - 1);
		return true;
	}

	public boolean containsBook(Book book) {
		return false;
	}

	public Book getBook() {
		return null;
	}

	public int getCoverResourceId() {
		return DrawableResources.ic_tree_default;
	}

	public boolean isSelectable() {
		return true;
	}

	public boolean isExpandable() {
		return false;
	}

	public boolean onBookEvent(BookEventType type, Book book) {
		switch (type) {
			// Removed deletes matching book nodes; Updated copies the new data into each matching
			// stored book; other event types report no change.
			case Removed:
				return removeBook(book);
			case Updated:
			{
				boolean result = false;
				// Visits each node yielded by iterating this node and returns true if any stored
				// book was updated.
				for (TreeNode n : this) {
					if (n instanceof AbstractBookTree) {
						final Book storedBook = ((AbstractBookTree) n).book;
						if (storedBook.equals(book)) {
							storedBook.updateFrom(book);
							result = true;
						}
					}
				}
				return result;
			}
			default:
				return false;
		}
	}

	public boolean removeBook(Book book) {
		// Matches are collected first and removed afterwards, so the iteration does not run over
		// nodes being removed.
		final LinkedList<TreeNode> nodesToRemove = new LinkedList<TreeNode>();
		for (TreeNode n : this) {
			if (n instanceof AbstractBookTree) {
				if (((AbstractBookTree) n).book.equals(book)) {
					nodesToRemove.add(n);
				}
			}
		}
		for (TreeNode n : nodesToRemove) {
			n.removeSelf();
		}
		return !nodesToRemove.isEmpty();
	}

	@Override
	public int compareTo(Object obj) {
		return compareNode((TreeNode) obj);
	}

	@Override
	public int compareNode(TreeNode node) {
		final int compareResult = super.compareNode(node);
		// Ties are broken by simple class name, so a BookTree and a TagTree that compare equal by
		// key still get separate places.
		return compareResult != 0 ? compareResult : getClass().getSimpleName().compareTo(node.getClass().getSimpleName());
	}
}
