/*
 * Top-level node whose title and subtitle are string resources. Its label shows the subtitle, it
 * cannot be selected, and its key comes from the title resource id.
 */
package library.tree;

import app.list.Label;

abstract class ResourceTree extends LibraryNode {
	public final int titleRes;
	public final int subtitleRes;

	ResourceTree(RootTree root, int titleRes, int subtitleRes) {
		super(root);
		this.titleRes = titleRes;
		this.subtitleRes = subtitleRes;
	}

	@Override
	protected String getKey() {
		// Two siblings with the same title resource would share this key.
		return "LibraryTree:" + titleRes;
	}

	@Override
	public Label getLabel() {
		return new Label(getSubtitle(), null);
	}

	@Override
	public String getSubtitle() {
		return context.getString(subtitleRes);
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public String getTitle() {
		return context.getString(titleRes);
	}
}
