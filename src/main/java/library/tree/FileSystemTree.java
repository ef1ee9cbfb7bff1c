/*
 * On reload, clears its children and makes one FileTree for each books location from
 * FileLocations. Each FileTree is titled with the location's short name.
 */
package library.tree;

import app.storage.FileLocations;

import org.zenvovel.filesystem.UriFile;

import resources.DrawableResources;
import resources.StringResources;

/**
 * The book folders from the settings, each a FileTree.
 */
public class FileSystemTree extends ResourceTree {
	FileSystemTree(RootTree root) {
		super(root, StringResources.file_tree, StringResources.file_tree_summary);
	}

	@Override
	public void reload() {
		clear();
		for (UriFile file : FileLocations.getInstance(context).getBooksFiles()) {
			// For a top-level folder, both string arguments get the same uri text.
			new FileTree(this, file, file.getShortName(), file.uri.toString(), file.uri.toString());
		}
	}

	@Override
	public int getCoverResourceId() {
		return DrawableResources.ic_folder;
	}
}
