/*
 * Fast-scroll grid list whose span count is either fixed by setNumColumns or, while numColumns is
 * -1, derived from the width over a column width. A GridLayoutManager must be set, since
 * getLayoutManager casts to it.
 */
package org.zenvovel.plugin.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class LibraryGridView extends FastScrollRecyclerView {
	private int numColumns = -1;
	private int columnWidth = 180; // Default column width

	public LibraryGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (numColumns == -1) {
			int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
			if (viewWidth > 0) {
				viewWidth -= getPaddingLeft() + getPaddingRight();
				// E.g. width 1000 with 20 px padding each side: 960/180 gives 5 columns; a width
				// below one column still gives 1.
				int columns = Math.max(1, viewWidth / columnWidth);
				getLayoutManager().setSpanCount(columns);
			}
		}
	}

	public void setColumnWidth(int pixels) {
		numColumns = -1;
		columnWidth = pixels;

		int viewWidth = getWidth();
		if (viewWidth > 0) {
			viewWidth -= getPaddingLeft() + getPaddingRight();
			int columns = Math.max(1, viewWidth / pixels);
			getLayoutManager().setSpanCount(columns);
		}
	}

	/**
	 * -1 restores width-based sizing at the next measure; other values of 0 or less keep the
	 * current span count.
	 */
	public void setNumColumns(int newNumColumns) {
		numColumns = newNumColumns;

		if (numColumns > 0) {
			getLayoutManager().setSpanCount(numColumns);
		}
	}

	@Override
	public GridLayoutManager getLayoutManager() {
		return (GridLayoutManager) super.getLayoutManager();
	}
}
