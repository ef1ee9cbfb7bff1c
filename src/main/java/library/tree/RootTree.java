/*
 * Root of the library tree. Its constructor adds the fixed top-level sections in display order and
 * adds the sync section only when sync is enabled. findNode resolves a UniqueKey chain from the
 * root downward, and the search tree sits under the key "found".
 */
package library.tree;

import android.content.Context;

import tree.TreeNode;

import org.zenvovel.sync.SyncOptions;

import resources.StringResources;

public class RootTree extends LibraryNode {
	public RootTree(Context context) {
		super(context);
		new FavoritesTree(this);
		new RecentBooksTree(this);
		new AuthorListTree(this);
		new TitleListTree(this);
		new SeriesListTree(this);
		new TagsTree(this);
		if (SyncOptions.get(context).enabled.getBoolean()) {
			new SyncTree(this);
		}
		new FileSystemTree(this);
	}

	@Override
	protected String getKey() {
		return "@FBReaderLibraryRoot";
	}

	@Override
	public String getSubtitle() {
		return "";
	}

	public FoundTree createSearchTree(String pattern) {
		// Created at position 0 with key "found", which getSearchTree uses to find it again.
		return new FoundTree(this, "found", pattern, 0);
	}

	public LibraryNode findNode(TreeNode.UniqueKey key) {
		if (key == null) {
			return null;
		}
		// A key without a parent can only name the root, so it matches only when its id equals the
		// root's id.
		if (key.parent == null) {
			return key.id.equals(getUniqueKey().id) ? this : null;
		}
		// Resolves the parent key first, then looks up the child by id; a missing level at any
		// depth gives null.
		final TreeNode parent = findNode(key.parent);
		return parent != null ? (LibraryNode) parent.getSubtree(key.id) : null;
	}

	public FoundTree getSearchTree() {
		return (FoundTree) getSubtree("found");
	}

	@Override
	public String getTitle() {
		return context.getString(StringResources.library);
	}
}
