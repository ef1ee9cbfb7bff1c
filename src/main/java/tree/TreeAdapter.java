package tree;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows for the children of one node; subclasses make the views.
 */
public abstract class TreeAdapter extends BaseAdapter {
	private final CoverHolder holder;
	private final List<TreeNode> items = new ArrayList<TreeNode>();

	protected TreeAdapter(CoverHolder holder) {
		this.holder = holder;
	}

	public CoverHolder getHolder() {
		return holder;
	}

	/**
	 * Shows the children the node has now.
	 */
	public void replaceAll(List<TreeNode> nodes) {
		items.clear();
		// A copy, so later changes to nodes show only on the next call.
		items.addAll(nodes);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public TreeNode getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id changes when rows before it are added or removed.
		return position;
	}
}
