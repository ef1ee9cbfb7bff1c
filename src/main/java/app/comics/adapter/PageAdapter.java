/*
 * Declares a RecyclerView adapter whose subclasses must build a PageHolder for any position.
 */
package app.comics.adapter;

import androidx.recyclerview.widget.RecyclerView;

import holder.PageHolder;

public abstract class PageAdapter extends RecyclerView.Adapter {
	public abstract PageHolder createPageHolder(int position);
}
