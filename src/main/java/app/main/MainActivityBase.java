package app.main;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.WindowManager;

import java.util.ArrayList;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.actions.CoverImage;
import app.actions.LazyCover;
import app.intent.IntentAction;
import app.list.ScreenOrientation;
import app.settings.ReadingMenuItem;
import app.settings.ReadingMenuManager;
import app.settings.StatusBarSettings;

import org.zenvovel.R;
import org.zenvovel.book.Book;
import org.zenvovel.book.BookIntents;
import org.zenvovel.book.Bookmark;
import org.zenvovel.common.BaseActivity;
import org.zenvovel.common.UpdateChecker;
import org.zenvovel.widget.ReaderView;

/**
 * The reading screen's base: its layout, actions, key bindings, system bars and search.
 */
public abstract class MainActivityBase extends BaseActivity {
	/**
	 * Filled in onCreate; the menu and key handling look actions up here by id.
	 */
	public final ActionRegistry actions = new ActionRegistry();

	private Book currentBook;

	/**
	 * True while the bars are hidden, as they are at the start.
	 */
	private boolean barsHidden = true;

	/**
	 * The action id of each options menu item; an item's id is its index here plus one.
	 */
	private final ArrayList<String> menuActionIds = new ArrayList<>();

	public abstract ReaderView getReadingView();

	/**
	 * The cover of the book, read only when asked for; null when there is none.
	 */
	protected LazyCover getCoverSource(Book book) {
		return null;
	}

	protected void onSearchQuery(String query) {
	}

	protected void applyFullscreenState(boolean isFullscreen) {
	}

	protected void applyNavigationBarsVisible(boolean isVisible) {
	}

	public boolean shouldKeepNavigationBars() {
		return false;
	}

	/**
	 * True while the screen reads in fullscreen mode: its bars hide, and a request shows them again.
	 */
	public boolean isFullscreenMode() {
		return true;
	}

	public void onSettingsChanged() {
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		// A layout without a toolbar keeps whatever action bar the theme gives, possibly none;
		// setBarsHidden allows for none.
		final Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		// These ids are the names that menu items and key bindings use. An id with no registration
		// hides its item and leaves its key to the system.
		actions.register("search", new SearchAction(this));
		actions.register("bookInfo", new BookInfoAction(this));
		actions.register("toc", new TableOfContentsAction(this));
		actions.register("shareBook", new ShareBookAction(this));
		actions.register("networkLibrary", new NetworkLibraryAction(this));
		actions.register("pickFile", new PickFileAction(this));
		actions.register("preferences", new PreferencesAction(this));
		actions.register("help", new FaqAction(this));
		actions.register("openReadino", new StoreLinkAction(this));
		// The plugins not installed, in a dialog; a tapped one opens its store entry.
		actions.register("plugins", new Action(this) {
			@Override
			protected void run(Object... params) {
				final PluginInstallAdapter adapter = new PluginInstallAdapter(activity);
				new AlertDialog.Builder(activity).setTitle(StringRes.menuPlugins).setAdapter(adapter, adapter).show();
			}
		});
		// The answer may bring the store link that enables openReadino.
		UpdateChecker.getInstance(this).requestUpdates(response -> runOnUiThread(this::invalidateOptionsMenu));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so turning the setting on takes effect on return; turning it
		// off does not light the buttons again here.
		if (StatusBarSettings.getInstance(this).disableButtonLights.getBoolean()) {
			setButtonBrightness(false);
		}
	}

	/**
	 * Hides the bars. Forced, it switches them instead: hidden bars show, with the action bar and
	 * its menu, and shown ones hide.
	 */
	public void requestFullscreen(boolean force) {
		// barsHidden starts true, so the first forced request shows the bars; an unforced request
		// always hides them.
		setBarsHidden(!(force && barsHidden));
	}

	/**
	 * Shows or hides the status, navigation and action bars together.
	 */
	public void setSystemBarsVisible(boolean visible) {
		// The navigation bars follow the fullscreen state, in that order.
		setBarsHidden(!visible);
		applyNavigationBarsVisible(visible);
	}

	private void setBarsHidden(boolean hidden) {
		// Recorded before the bars change, so requestFullscreen reads the new state.
		barsHidden = hidden;
		applyFullscreenState(hidden);
		final ActionBar bar = getSupportActionBar();
		// getSupportActionBar gives null when there is no action bar; then only the fullscreen
		// state changes.
		if (bar != null && hidden) {
			bar.hide();
		} else if (bar != null) {
			bar.show();
		}
	}

	public void setScreenOrientation(ScreenOrientation orientation) {
		// Null is ignored, and an orientation already requested is not requested again.
		if (orientation != null && getRequestedOrientation() != orientation.orientationValue) {
			setRequestedOrientation(orientation.orientationValue);
		}
	}

	/**
	 * True gives the hardware buttons their system brightness, false turns their lights off.
	 */
	public void setButtonBrightness(boolean enabled) {
		final WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// BRIGHTNESS_OVERRIDE_NONE hands the buttons back to the system; 0 turns them off.
		attributes.buttonBrightness = enabled ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : 0;
		getWindow().setAttributes(attributes);
	}

	/**
	 * The book shown; its title becomes the screen's title, set on the UI thread (a book is opened
	 * on a background thread).
	 */
	public void setCurrentBook(Book book) {
		// Set at once, so hasSearchItem is true before the title shows.
		currentBook = book;
		runOnUiThread(() -> setTitle(book.getTitle()));
	}

	/**
	 * Opens the bookmarks screen at the bookmark.
	 */
	public void showBookmarkMenu(Bookmark bookmark) {
		final Intent intent = IntentAction.BOOKMARKS.createIntent(this);
		BookIntents.putBookmark(intent, bookmark);
		startActivity(intent);
	}

	public boolean hasSearchItem() {
		// Search is offered only after a book has been set.
		return currentBook != null;
	}

	public void startSearch() {
		onSearchRequested();
	}

	/**
	 * The cover of the book in the reading view, or null.
	 */
	public Bitmap getCoverBitmap() {
		final ReaderView view = getReadingView();
		final LazyCover cover = view != null ? getCoverSource(view.getBook()) : null;
		// Any missing step (no view, no cover source, nothing loaded) gives null.
		final CoverImage image = cover != null ? cover.load() : null;
		return image != null ? image.bitmap : null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			final String query = intent.getStringExtra(SearchManager.QUERY);
			// A search intent without a query is ignored.
			if (query != null) {
				onSearchQuery(query);
			}
		}
	}

	/**
	 * The reading menu's sections in order, all but disabled; the orientation group becomes a
	 * submenu of checkable items. What shows is set in onPrepareOptionsMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The menu is rebuilt from scratch, so ids restart at 1 and follow the order in which
		// items are added.
		menuActionIds.clear();
		final ReadingMenuManager manager = ReadingMenuManager.getInstance(this);
		for (ReadingMenuManager.Section section : ReadingMenuManager.Section.values()) {
			if (section == ReadingMenuManager.Section.disabled) {
				continue;
			}
			for (Object next : manager.getItemsForSection(this, section)) {
				final ReadingMenuItem item = (ReadingMenuItem) next;
				if (item instanceof ReadingMenuItem.MenuGroup) {
					// A group takes an id too, before its children, but only its children run
					// actions.
					final SubMenu subMenu = menu.addSubMenu(Menu.NONE, addMenuId(item.id), Menu.NONE, item.titleRes);
					if (item.iconRes != null) {
						subMenu.setIcon(item.iconRes);
					}
					for (Object child : ((ReadingMenuItem.MenuGroup) item).children) {
						final ReadingMenuItem childItem = (ReadingMenuItem) child;
						// Children are always checkable; prepareMenuItems sets their check mark
						// from the action.
						subMenu.add(Menu.NONE, addMenuId(childItem.id), Menu.NONE, childItem.titleRes).setCheckable(true);
					}
				} else {
					final MenuItem menuItem = menu.add(Menu.NONE, addMenuId(item.id), Menu.NONE, item.titleRes);
					// An action button shows its title: the icons are placeholders.
					if (section == ReadingMenuManager.Section.toolbarOrMainMenu) {
						menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					} else if (item.iconRes != null) {
						menuItem.setIcon(item.iconRes);
					}
				}
			}
		}
		return true;
	}

	private int addMenuId(String actionId) {
		menuActionIds.add(actionId);
		// The size after adding, so the first id is 1 and no item gets 0, which is Menu.NONE.
		return menuActionIds.size();
	}

	/**
	 * Shows the items whose action is registered and visible, with its enabled and checked state;
	 * a submenu shows when one of its items does.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		prepareMenuItems(menu);
		return true;
	}

	private boolean prepareMenuItems(Menu menu) {
		boolean anyVisible = false;
		for (int i = 0; i < menu.size(); ++i) {
			final MenuItem item = menu.getItem(i);
			final String id = menuActionId(item);
			final boolean visible;
			// A submenu's own action is not consulted; the submenu shows when any of its children
			// does.
			if (item.hasSubMenu()) {
				visible = prepareMenuItems(item.getSubMenu());
			} else {
				// An item whose id is not in the list, or whose action is missing or hidden, is
				// hidden and disabled.
				visible = id != null && actions.isVisible(id);
				item.setEnabled(visible && actions.isEnabled(id));
				if (item.isCheckable()) {
					item.setChecked(visible && actions.isChecked(id));
				}
			}
			item.setVisible(visible);
			anyVisible |= visible;
		}
		return anyVisible;
	}

	private String menuActionId(MenuItem item) {
		final int index = item.getItemId() - 1;
		// Ids outside the list, such as items the superclass added, give null.
		return index >= 0 && index < menuActionIds.size() ? menuActionIds.get(index) : null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final String id = menuActionId(item);
		// Selecting a submenu only opens it, which the superclass handles.
		if (id != null && !item.hasSubMenu()) {
			actions.run(id);
			// The toolbar then shows the item that now switches (day after night) and the enabled states.
			invalidateOptionsMenu();
			// True even when the action did not run because it was hidden or disabled.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The action a key runs: the volume keys turn pages, Back leaves a footnote or the book and the
	 * D-pad moves the cursor. Null for other keys.
	 */
	private static String keyAction(int keyCode) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return "exit";
			case KeyEvent.KEYCODE_DPAD_UP:
				return "moveCursorUp";
			case KeyEvent.KEYCODE_DPAD_DOWN:
				return "moveCursorDown";
			case KeyEvent.KEYCODE_DPAD_LEFT:
				return "moveCursorLeft";
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				return "moveCursorRight";
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				return "volumeKeyScrollForward";
			case KeyEvent.KEYCODE_VOLUME_UP:
				return "volumeKeyScrollBackward";
			default:
				return null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final String id = keyAction(keyCode);
		// A key whose action is missing or does not run goes to the system, so Back gets its
		// default behaviour when exit cannot run.
		if (id != null && actions.run(id)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The release of a key whose press ran an action is consumed too.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		final String id = keyAction(keyCode);
		// Tests the action's state at release, the same test its press passed; if the state
		// changes in between, the release goes to the system.
		if (id != null && actions.isVisible(id) && actions.isEnabled(id)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
