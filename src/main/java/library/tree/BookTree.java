package library.tree;

import android.content.Context;

import org.zenvovel.book.Book;

public class BookTree extends AbstractBookTree {
	/**
	 * A node outside the tree, only to be compared with the children.
	 */
	BookTree(Context context, Book book) {
		super(context, book);
	}

	/**
	 * Without a position, the superclass gets -1, as the other trees here pass.
	 */
	BookTree(LibraryNode parent, Book book) {
		super(parent, book, -1);
	}

	BookTree(LibraryNode parent, Book book, int position) {
		super(parent, book, position);
	}
}
