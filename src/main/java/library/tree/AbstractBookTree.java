package library.tree;

import android.content.Context;

import tree.TreeNode;

import org.zenvovel.book.Book;

import resources.DrawableResources;

/**
 * A node for one book; it has no children.
 */
abstract class AbstractBookTree extends LibraryNode {
	public final Book book;

	AbstractBookTree(Context context, Book book) {
		super(context);
		this.book = book;
	}

	AbstractBookTree(LibraryNode parent, Book book, int position) {
		super(parent, position);
		this.book = book;
	}

	@Override
	protected String getKey() {
		// Keyed by id, so two nodes of the same book share a key.
		return "@BookTree " + book.getId();
	}

	@Override
	public String getTitle() {
		return book.getTitle();
	}

	@Override
	public String getSubtitle() {
		// Authors joined with ", ".
		return book.authorsString(", ");
	}

	@Override
	public Book getBook() {
		return book;
	}

	@Override
	public boolean containsBook(Book book) {
		return this.book.equals(book);
	}

	@Override
	public int getCoverResourceId() {
		return DrawableResources.ic_book;
	}

	/**
	 * Books with the same title are told apart by id, so neither is dropped as a duplicate.
	 */
	@Override
	public int compareNode(TreeNode node) {
		final int result = super.compareNode(node);
		// The id decides only when the parent comparison ties and the other node is also a book,
		// e.g. two "Emma" books with ids 3 and 7 put id 3 first.
		return result != 0 || !(node instanceof AbstractBookTree)
				? result
				: Long.compare(book.getId(), ((AbstractBookTree) node).book.getId());
	}
}
