/*
 * On reload, removes the current children and then walks the library's author list for SCHEMES.
 * Each entry becomes an AuthorTree built with this node as its parent.
 */
package library.tree;

import org.zenvovel.book.LabelPair;
import org.zenvovel.library.ProviderLibrary;

import resources.DrawableResources;
import resources.StringResources;

/**
 * One AuthorTree child per author, in the order the library lists them.
 */
public class AuthorListTree extends ResourceTree {
	AuthorListTree(RootTree root) {
		super(root, StringResources.by_author, StringResources.by_author_summary);
	}

	@Override
	public void reload() {
		// Clearing first keeps a second reload from adding each author twice.
		clear();
		for (Object author : ProviderLibrary.getInstance(context).listAuthors(SCHEMES)) {
			// Each element is cast to LabelPair; the new node is not stored here.
			new AuthorTree(this, (LabelPair) author);
		}
	}

	@Override
	public int getCoverResourceId() {
		return DrawableResources.ic_book_list;
	}
}
