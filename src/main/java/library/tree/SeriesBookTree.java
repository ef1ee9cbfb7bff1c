/*
 * Orders series books by their series index first, and otherwise falls back to the book
 * comparison.
 */
package library.tree;

import android.content.Context;

import tree.TreeNode;

import org.zenvovel.book.Book;
import org.zenvovel.book.SeriesEntry;

/**
 * A book in a series; books sort by their index in the series, then by title.
 */
public class SeriesBookTree extends AbstractBookTree {
	public final SeriesEntry seriesInfo;

	SeriesBookTree(Context context, SeriesEntry seriesInfo, Book book) {
		super(context, book);
		this.seriesInfo = seriesInfo;
	}

	SeriesBookTree(LibraryNode parent, SeriesEntry seriesInfo, Book book, int position) {
		super(parent, book, position);
		this.seriesInfo = seriesInfo;
	}

	@Override
	public int compareNode(TreeNode node) {
		// Example: books at index 1 and 2 sort 1 first. Two books both at index 3 go on to the
		// fallback. So does a node without series info, or a node that is not a SeriesBookTree.
		if (node instanceof SeriesBookTree && seriesInfo != null && ((SeriesBookTree) node).seriesInfo != null) {
			final int result = seriesInfo.compareIndex(((SeriesBookTree) node).seriesInfo);
			if (result != 0) {
				return result;
			}
		}
		// The fallback breaks ties by id, so two book nodes with different ids never compare
		// equal.
		return super.compareNode(node);
	}
}
