package org.geometerplus.fbreader.plugin.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.fbreader.content.MetainfoReader;
import app.fbreader.plugin.ImageFormatPlugin;
import app.fbreader.plugin.PluginCollection;
import app.list.PageDirection;
import app.list.ScreenOrientation;
import app.main.Action;
import app.main.MainActivityBase;
import app.ui.pager.PageNavigator;
import document.DocumentException;
import document.DocumentPasswordException;
import list.ReadingProgress;
import position.ReadingPosition;
import toc.TextSpan;

import org.zenvovel.R;
import org.zenvovel.book.Book;
import org.zenvovel.book.BookIntents;
import org.zenvovel.book.Bookmark;
import org.zenvovel.filesystem.FileSource;
import org.zenvovel.library.ProviderLibrary;
import org.zenvovel.nativelib.NativeFormats;

/**
 * The reading screen of PDF and comic books, started with the VIEW intent the text reader gets.
 */
public class PluginActivity extends MainActivityBase {
	private Book book;
	private FileSource file;
	private MetainfoReader document;

	/**
	 * Hands the reading screen's intent on to this screen, which takes the text reader's place,
	 * with the book it is opening and the bookmark to go to (or none).
	 */
	public static void open(Activity reader, Book book, Bookmark bookmark) {
		// Copying keeps the original intent's data and extras; only the target class changes.
		final Intent intent = new Intent(reader.getIntent()).setClass(reader, PluginActivity.class);
		BookIntents.putBook(intent, book);
		BookIntents.putBookmark(intent, bookmark);
		reader.startActivity(intent);
		// Finishing the text reader leaves only this screen, so Back does not return to it.
		reader.finish();
	}

	@Override
	protected int layoutId() {
		return R.layout.plugin_activity;
	}

	/**
	 * The view, which applies changed settings when refreshed.
	 */
	public PluginView getController() {
		return getReadingView();
	}

	@Override
	public PluginView getReadingView() {
		return findViewById(R.id.plugin_view);
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		// Set up before the plugin lookup below opens the book.
		NativeFormats.initialize(this);
		actions.register("toc", new TableOfContentsAction());
		actions.register("nextPage", new TurnPageAction(PageDirection.next));
		actions.register("previousPage", new TurnPageAction(PageDirection.previous));
		actions.register("toggleBars", new ToggleBarsAction(this));
		actions.register("bookmarks", new AddBookmarkAction(this));
		actions.register("gotoPageNumber", new PageSliderAction(this));
		actions.register("preferences", new ShowSettingsAction(this));
		actions.register("library", new OpenDialogAction(this));
		actions.register("allowBrightnessAdjust", new ToggleBrightnessAdjustAction(this));
		actions.register("night", new NightModeAction(this, true));
		actions.register("day", new NightModeAction(this, false));
		for (ScreenOrientation orientation : ScreenOrientation.values()) {
			// The name is screenOrientation plus the constant's name with its first letter
			// upper-cased; a name like landscape would give screenOrientationLandscape.
			actions.register("screenOrientation" + orientation.name().substring(0, 1).toUpperCase() + orientation.name().substring(1), new SetScreenOrientationAction(this, orientation));
		}
		book = BookIntents.bookFromIntent(getIntent());
		try {
			// Any failure here, including a cast to the wrong plugin or file type, shows the
			// message and closes the screen.
			final PluginCollection.PluginMatch match = PluginCollection.getInstance(this).openBook(book, false);
			file = (FileSource) match.file;
			document = ((ImageFormatPlugin) match.plugin).createMetainfoReader();
			openDocument(null);
		} catch (Exception e) {
			showError(e.getMessage());
		}
	}

	// With no password, a stored one is tried; a missing or wrong one is asked for
	private void openDocument(String password) {
		try {
			document.open(book, file, password);
		} catch (DocumentPasswordException e) {
			final EditText input = new EditText(this);
			// OK retries with the typed text and asks again if it is wrong; Cancel closes the
			// screen.
			new AlertDialog.Builder(this).setTitle(e.getMessage()).setView(input)
					.setPositiveButton(android.R.string.ok, (d, w) -> openDocument(input.getText().toString()))
					.setNegativeButton(android.R.string.cancel, (d, w) -> finish())
					.show();
			return;
		} catch (DocumentException e) {
			showError(e.getMessage());
			return;
		}
		// Reached only once the document has opened.
		setCurrentBook(book);
		final Bookmark bookmark = BookIntents.bookmarkFromIntent(getIntent());
		// As in the text reader, the same intent does not jump to the bookmark a second time.
		BookIntents.putBookmark(getIntent(), null);
		final ReadingPosition position = ProviderLibrary.getInstance(this).getStoredPosition(book.getId());
		// The start page comes from the bookmark, else the stored position, else the first page.
		getReadingView().setDocument(book, document, bookmark != null ? bookmark.getStartElement() : position != null ? position.position.getParagraphIndex() : 0);
	}

	/**
	 * Stores the page as the book's reading position, and the part read.
	 */
	@Override
	protected void onPause() {
		final PluginView view = getReadingView();
		// Skipped when no document was set, for example after an open error, so no page 0
		// overwrites the stored position.
		if (view.getBook() != null) {
			final ProviderLibrary library = ProviderLibrary.getInstance(this);
			library.storePosition(book.getId(), new ReadingPosition(view.getCurPageNo(), 0, 0, System.currentTimeMillis()));
			// Progress counts from 1: page index 4 of 10 is stored as 5 of 10.
			book.setProgress(new ReadingProgress(view.getCurPageNo() + 1, view.getPageCount()));
			library.saveBook(book);
		}
		super.onPause();
	}

	private void showError(String message) {
		// Dismissing the message in any way closes the screen.
		new AlertDialog.Builder(this).setMessage(message)
				.setOnDismissListener(d -> finish()).show();
	}

	/**
	 * Out of fullscreen the navigation panel shows.
	 */
	@Override
	protected void applyFullscreenState(boolean isFullscreen) {
		if (isFullscreen) {
			PageNavigator.hide(getReadingView(), true);
		} else {
			PageNavigator.show(getReadingView(), true);
		}
	}

	/**
	 * Goes to the first page after the current one that holds the text, round to the current one.
	 */
	@Override
	protected void onSearchQuery(String query) {
		final PluginView view = getReadingView();
		final int count = view.getPageCount();
		// The current page is checked last: with count 5 and current 3, the order is 4, 0, 1, 2,
		// 3. With no pages the loop never runs and nothing is divided by zero.
		for (int i = 1; i <= count; ++i) {
			final int page = (view.getCurPageNo() + i) % count;
			if (document.containsText(page, query)) {
				view.gotoPage(page, false);
				return;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stays null when the plugin lookup in onCreate failed.
		if (document != null) {
			document.close();
		}
		super.onDestroy();
	}

	/**
	 * The document's outline as a list; an entry opens its page.
	 */
	private class TableOfContentsAction extends Action {
		TableOfContentsAction() {
			super(PluginActivity.this);
		}

		@Override
		public boolean isEnabled() {
			return document != null && document.getTableOfContents() != null;
		}

		@Override
		protected void run(Object... params) {
			final List<TextSpan> entries = new ArrayList<>();
			final List<String> titles = new ArrayList<>();
			// Titles and entries share positions, so item i opens entries[i]; each entry's id is
			// taken as its page index.
			for (TextSpan span : document.getTableOfContents()) {
				entries.add(span);
				titles.add(span.title);
			}
			new AlertDialog.Builder(PluginActivity.this)
					.setItems(titles.toArray(new String[0]), (d, i) -> getReadingView().gotoPage(entries.get(i).id, false))
					.show();
		}
	}

	/**
	 * Turns to the next or previous page.
	 */
	private class TurnPageAction extends Action {
		private final PageDirection direction;

		TurnPageAction(PageDirection direction) {
			super(PluginActivity.this);
			this.direction = direction;
		}

		@Override
		protected void run(Object... params) {
			// gotoPage ignores out-of-range pages, so turning past either end does nothing.
			getReadingView().startPageTurn(direction);
		}
	}
}
