package org.zenvovel.common;

import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A BaseActivity whose layout holds a ListView with the id android.R.id.list.
 */
public abstract class BaseListActivity extends BaseActivity {
	public ListView getListView() {
		// Looked up on each call; null when the layout has no such view.
		return findViewById(android.R.id.list);
	}

	/**
	 * An adapter that is also an OnItemClickListener gets the list's item clicks.
	 */
	public void setListAdapter(ListAdapter adapter) {
		final ListView list = getListView();
		list.setAdapter(adapter);
		// Any other adapter clears an earlier listener, since null is passed.
		list.setOnItemClickListener(
				adapter instanceof AdapterView.OnItemClickListener ? (AdapterView.OnItemClickListener) adapter : null);
	}
}
