/*
 * Rebuilds the sync section from up to four label nodes, in order: success, failure, deleted and
 * waiting. Each node is created only when the library has at least one book for its query. The
 * waiting query is built by adding one "without label" condition after each label is handled.
 */
package library.tree;

import app.list.Label;

import org.zenvovel.book.SeriesQuery;
import org.zenvovel.library.ProviderLibrary;

import resources.DrawableResources;
import resources.StringResources;

public class SyncTree extends ResourceTree {
	SyncTree(RootTree root) {
		super(root, StringResources.sync, StringResources.sync_summary);
	}

	@Override
	public Status getAvailability() {
		return Status.AVAILABLE;
	}

	@Override
	public Label getLabel() {
		// Unlike other resource nodes, the label shows the title.
		return new Label(getTitle(), null);
	}

	@Override
	public void reload() {
		clear();
		final SeriesQuery anyBook = SeriesQuery.ANY;
		final ProviderLibrary library = ProviderLibrary.getInstance(context);
		final SeriesQuery.LabelCondition booksFilterSuccess = new SeriesQuery.LabelCondition("sync-success");
		if (library.hasBooksForQuery(booksFilterSuccess)) {
			new SyncLabelTree(this, "sync-success", booksFilterSuccess, StringResources.sync_success, StringResources.sync_success_summary);
		}
		// Books without "sync-success"; the next steps narrow this further.
		final SeriesQuery.AndCondition booksWithoutSuccess = new SeriesQuery.AndCondition(anyBook, new SeriesQuery.WithoutLabelCondition("sync-success"));
		final SeriesQuery.LabelCondition booksFilterError = new SeriesQuery.LabelCondition("sync-failure");
		if (library.hasBooksForQuery(booksFilterError)) {
			new SyncLabelTree(this, "sync-failure", booksFilterError, StringResources.sync_failure, StringResources.sync_failure_summary);
		}
		// Now also excludes "sync-failure". Example: a book labelled only "sync-failure" appears
		// under the failure node and not under waiting.
		final SeriesQuery.AndCondition booksWithoutSuccessOrFailure = new SeriesQuery.AndCondition(booksWithoutSuccess, new SeriesQuery.WithoutLabelCondition("sync-failure"));
		final SeriesQuery.LabelCondition booksFilterDel = new SeriesQuery.LabelCondition("sync-deleted");
		if (library.hasBooksForQuery(booksFilterDel)) {
			new SyncLabelTree(this, "sync-deleted", booksFilterDel, StringResources.sync_deleted, StringResources.sync_deleted_summary);
		}
		// books carrying none of the sync labels are still waiting for sync
		final SeriesQuery.AndCondition booksWaiting = new SeriesQuery.AndCondition(booksWithoutSuccessOrFailure, new SeriesQuery.WithoutLabelCondition("sync-deleted"));
		if (library.hasBooksForQuery(booksWaiting)) {
			new SyncLabelTree(this, "sync-tosync", booksWaiting, StringResources.sync_tosync, StringResources.sync_tosync_summary);
		}
	}

	@Override
	public int getCoverResourceId() {
		return DrawableResources.ic_book_list;
	}
}
