/*
 * Lists recently opened books at the top level, reloaded from the library up to a limit set in the
 * library configuration.
 */
package library.tree;

import org.zenvovel.book.Book;
import org.zenvovel.library.ProviderLibrary;
import org.zenvovel.plugin.library.LibraryConfig;

import resources.DrawableResources;
import resources.StringResources;

public class RecentBooksTree extends ResourceTree {
	RecentBooksTree(RootTree root) {
		super(root, StringResources.recent_books, StringResources.recent_books_summary);
	}

	@Override
	public Status getAvailability() {
		return Status.AVAILABLE;
	}

	@Override
	public void reload() {
		clear();
		final int max = LibraryConfig.getInstance(context).maxBooksInRecentlyOpened.getValue();
		// Books come in the order the library returns them; the two-argument BookTree constructor
		// gets no computed sorted position, unlike addBook.
		for (Object book : ProviderLibrary.getInstance(context).listRecentlyOpened(SCHEMES, max)) {
			new BookTree(this, (Book) book);
		}
	}

	@Override
	public int getCoverResourceId() {
		return DrawableResources.ic_book_list;
	}
}
