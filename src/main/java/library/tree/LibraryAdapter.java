/*
 * Builds list rows for library nodes. It sets the title, expand arrow and resource icon at once,
 * then a BackgroundTask reads the book and subtitle away from the UI thread. When the task
 * finishes it applies bold text for unread books, the selection background and a loaded cover. A
 * timestamp tag on the row drops results that arrive after the row was reused. The cover loader is
 * created once, sized from the first row's measured height.
 */
package library.tree;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.list.Views;

import covers.CoverLoader;

import background.BackgroundTask;

import tree.CoverHolder;
import tree.TreeAdapter;

import org.zenvovel.book.AbstractBook;
import org.zenvovel.library.view.LibraryActivity;
import org.zenvovel.md.Attrs;
import org.zenvovel.md.Themes;

import resources.IdResources;
import resources.LayoutResources;

public class LibraryAdapter extends TreeAdapter {
	private CoverLoader coverLoader;

	public LibraryAdapter(LibraryActivity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, final View convertView, ViewGroup parent) {
		final Context context = parent.getContext();
		final View rowView =
				convertView != null ? convertView : LayoutInflater.from(context).inflate(LayoutResources.library_tree_item, parent, false);
		// A fresh boxed Long per call; updateView compares it by reference, so only the object
		// this call set still matches.
		final Long tag = System.currentTimeMillis();
		rowView.setTag(tag);
		final LibraryNode node = (LibraryNode) getItem(position);
		final TextView titleView = (TextView) Views.find(rowView, IdResources.tree_item_title);
		final TextView subtitleView = (TextView) Views.find(rowView, IdResources.tree_item_subtitle);
		final ImageView coverView = (ImageView) Views.find(rowView, IdResources.tree_item_cover);
		titleView.setText(node.getTitle());
		// A reused row would otherwise keep the previous item's subtitle until the task finishes.
		subtitleView.setText("");
		Views.find(rowView, IdResources.tree_item_expand).setVisibility(
				node.isExpandable() ? View.VISIBLE : View.GONE);
		// Cover size comes from the first row measured without constraints. Example: a 96 px row
		// gives a cover 96*15/32 = 45 px wide and 96 px high.
		if (coverLoader == null) {
			rowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			final int maxH = rowView.getMeasuredHeight();
			final CoverHolder holder = getHolder();
			coverLoader = new CoverLoader(holder, holder.coverCache, maxH * 15 / 32, maxH);
			rowView.requestLayout();
		}
		// The loader is reset for this view before the resource icon is set as a placeholder.
		coverLoader.reset(coverView);
		coverView.setImageResource(node.getCoverResourceId());
		new BackgroundTask(rowView) {
			// Written in doInBackground and read in onPostExecute, so they are volatile.
			private volatile boolean unread;
			private volatile String subtitleText;

			@Override
			protected void onPostExecute(Object result) {
				updateView(result);
			}

			@Override
			protected Object doInBackground() {
				final AbstractBook book = node.getBook();
				// A row is unread only when it has a book without the "read" label; nodes without
				// a book never show bold.
				unread = book != null && !book.hasLabel("read");
				subtitleText = node.getSubtitle();
				return null;
			}

			protected void updateView(Object result) {
				// the row may have been reused for another item meanwhile
				if (rowView.getTag() != tag) {
					return;
				}
				// Unread rows show both title and subtitle in bold; read rows keep the plain title
				// set earlier.
				if (unread) {
					titleView.setText(Html.fromHtml("<b>" + node.getTitle()));
					subtitleView.setText(Html.fromHtml("<b>" + subtitleText));
				} else {
					subtitleView.setText(subtitleText);
				}
				if (getHolder().isTreeSelected(node)) {
					rowView.setBackgroundColor(
							Themes.getColor(getHolder(), Attrs.selectedBackground));
				} else {
					rowView.setBackgroundColor(Color.TRANSPARENT);
				}
				// When no cover can be set, the node's resource icon is shown again.
				if (!coverLoader.setCover(coverView, node)) {
					coverView.setImageResource(node.getCoverResourceId());
				}
			}
		}.execute();
		return rowView;
	}
}
