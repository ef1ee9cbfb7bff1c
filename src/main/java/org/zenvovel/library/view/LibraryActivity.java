package org.zenvovel.library.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import app.storage.FileLocations;
import app.ui.LibraryIntents;

import background.BackgroundTask;

import library.tree.FoundTree;
import library.tree.LibraryAdapter;
import library.tree.LibraryNode;
import library.tree.RootTree;

import org.zenvovel.book.Book;
import org.zenvovel.book.BookEvent;
import org.zenvovel.filesystem.UriFile;
import org.zenvovel.library.AbstractLibrary;
import org.zenvovel.library.ProviderLibrary;
import org.zenvovel.plugin.library.LibraryConfig;

import tree.CoverHolder;
import tree.TreeNode;

/**
 * The classic library: one level of the library tree at a time. Tapping a node shows its
 * children, tapping a book opens it, back goes up a level. Library events update the level shown;
 * a search shows its result in the root's FoundTree.
 */
public class LibraryActivity extends CoverHolder implements AbstractLibrary.LibraryEventListener {
	private ListView listView;
	private LibraryAdapter adapter;
	private RootTree root;
	private LibraryNode current;
	// the book node tapped last; its row is drawn as selected
	private LibraryNode selected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(this);
		setContentView(listView);
		adapter = new LibraryAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, view, position, id) -> open((LibraryNode) adapter.getItem(position)));
		current = root = new RootTree(this);
		show(current);
		if (savedInstanceState == null && LibraryConfig.getInstance(this).rescanOnTheAppStart.getBoolean()) {
			rescan();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ProviderLibrary.getInstance(this).addListener(this);
	}

	@Override
	protected void onStop() {
		ProviderLibrary.getInstance(this).removeListener(this);
		super.onStop();
	}

	@Override
	public void onBookEvent(BookEvent event) {
		if (current.onBookEvent(event.type, (Book) event.getBook())) {
			show(current);
		}
	}

	@Override
	public void onStatusChanged(AbstractLibrary.LibraryStatus status) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		org.zenvovel.plugin.library.LibraryActivity.addSearchAndViewTypes(this, menu, query -> {
			final FoundTree old = root.getSearchTree();
			if (old != null) {
				old.removeSelf();
			}
			open(root.createSearchTree(query));
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return org.zenvovel.plugin.library.LibraryActivity.selectViewType(this, item.getItemId()) || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean isTreeSelected(TreeNode node) {
		return node == selected;
	}

	private void show(LibraryNode node) {
		current = node;
		setTitle(node.getTitle());
		adapter.replaceAll(node.subtrees());
	}

	/**
	 * Looks the node up off the UI thread, since that may query the library: a book is opened,
	 * an unavailable node tells why, any other node is reloaded and shown.
	 */
	private void open(final LibraryNode node) {
		new BackgroundTask(listView) {
			@Override
			protected Object doInBackground() {
				final Book book = node.getBook();
				if (book != null) {
					return book;
				}
				final TreeNode.Status status = node.getAvailability();
				if (status.message != null) {
					return status.message;
				}
				node.reload();
				return node;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof Book) {
					selected = node;
					adapter.notifyDataSetChanged();
					LibraryIntents.openBook(LibraryActivity.this, (Book) result);
				} else if (result instanceof String) {
					Toast.makeText(LibraryActivity.this, (String) result, Toast.LENGTH_SHORT).show();
				} else if (result != null) {
					show(node);
				}
			}
		}.execute();
	}

	/**
	 * Scans the book folders from the settings, then shows the current level again.
	 */
	private void rescan() {
		new BackgroundTask(listView) {
			@Override
			protected Object doInBackground() {
				final ProviderLibrary library = ProviderLibrary.getInstance(LibraryActivity.this);
				for (Object file : FileLocations.getInstance(LibraryActivity.this).getBooksFiles()) {
					org.zenvovel.plugin.library.LibraryActivity.scan(library, (UriFile) file, ProviderLibrary.ScanMode.scan);
				}
				current.reload();
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				show(current);
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		if (current.parent != null) {
			show((LibraryNode) current.parent);
		} else {
			super.onBackPressed();
		}
	}
}
