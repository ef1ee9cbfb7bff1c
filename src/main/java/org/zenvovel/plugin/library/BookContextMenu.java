/*
 * Builds the popup menu for one library book. Each menu item id is mapped to a MenuAction in one
 * SparseArray, chosen from the book's favorite label, files, DRM readability and removability,
 * plus caller actions and custom labels. Items with an action are made visible, and custom labels
 * become submenu items whose ids are their list positions. One click listener looks the clicked id
 * up in that array and runs the action on the activity and book.
 */
package org.zenvovel.plugin.library;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.MenuCompat;

import books.BookAccess;

import java.util.List;

import org.zenvovel.book.Book;
import org.zenvovel.book.BookIntents;
import org.zenvovel.library.ProviderLibrary;
import org.zenvovel.md.AlertDialogBuilder;
import org.zenvovel.text.lcp.DRMInfo;

import resources.Ids;
import resources.Menus;
import resources.Strings;

import app.intent.IntentAction;

import app.main.BookSharing;

class BookContextMenu extends PopupMenu {
	BookContextMenu(LibraryActivity activity, final Book book, View anchor, SparseArray<MenuAction> actions, final Runnable onChanged) {
		super(activity, anchor);
		inflate(Menus.bookContextMenu);
		final Menu menu = getMenu();
		final SparseArray<MenuAction> menuActions = new SparseArray<>();

		final ProviderLibrary library = ProviderLibrary.getInstance(activity);

		// Only one favorite toggle is registered, chosen by the current label; each change is
		// saved, then reported through onChanged when given.
		if (book.hasLabel("favorite")) {
			menuActions.put(Ids.removeFromFavorites, new MenuAction() {
				@Override
				void perform(LibraryActivity activity, Book book) {
					book.removeLabel("favorite");
					library.saveBook(book);
					if (onChanged != null) {
						onChanged.run();
					}
				}
			});
		} else {
			menuActions.put(Ids.addToFavorites, new MenuAction() {
				@Override
				void perform(LibraryActivity activity, Book book) {
					book.addNewLabel("favorite");
					library.saveBook(book);
					if (onChanged != null) {
						onChanged.run();
					}
				}
			});
		}

		if (!book.files(activity).isEmpty()) {
			// A null DRM info counts as readable, so Open appears for books without DRM data;
			// Share is offered whenever files exist, readable or not.
			DRMInfo info = DRMInfo.info(book, null);
			if (info == null || info.isBookReadable) {
				menuActions.put(Ids.openBook, new MenuAction() {
					@Override
					void perform(LibraryActivity activity, Book book) {
						CoverUtils.openBook(activity, book);
					}
				});
			}

			menuActions.put(Ids.shareBook, new MenuAction() {
				@Override
				void perform(LibraryActivity activity, Book book) {
					BookSharing.shareBook(activity, book);
				}
			});

		} else {
			menuActions.put(Ids.requestBook, new MenuAction() {
				@Override
				void perform(LibraryActivity activity, Book book) {
					BookAccess.request(activity, book, 105);
				}
			});
		}

		menuActions.put(Ids.bookInfo, new MenuAction() {
			@Override
			void perform(LibraryActivity activity, Book book) {
				Intent intent = IntentAction.BOOK_INFO.createIntent(activity);
				BookIntents.putBook(intent, book);
				activity.startActivity(intent);
			}
		});

		// Delete is offered only when the library allows removing the book; removal waits for OK
		// in the confirmation dialog, and Cancel does nothing.
		if (library.canRemoveBook(book, true)) {
			menuActions.put(Ids.deleteBook, new MenuAction() {
				@Override
				void perform(LibraryActivity activity, Book book) {
					new AlertDialogBuilder(activity)
							.setTitle(book.getTitle())
							.setMessage(Strings.removeBookQuestion)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									library.removeBook(book, true);
								}
							})
							.setNegativeButton(android.R.string.cancel, null)
							.create().show();
				}
			});
		}

		// SparseArray.append falls back to put when a key is not past the last one, so a caller
		// action with the same id as a built-in one replaces it.
		for (int i = actions.size() - 1; i >= 0; --i) {
			menuActions.append(actions.keyAt(i), actions.valueAt(i));
		}

		final List<String> labels = activity.getCustomLabels();

		if (labels.isEmpty()) {
			menuActions.put(Ids.createLabel, new MenuAction() {
				@Override
				void perform(LibraryActivity activity, Book book) {
					activity.createLabel(book);
				}
			});
		} else {
			menuActions.put(Ids.createNewLabel, new MenuAction() {
				@Override
				void perform(LibraryActivity activity, Book book) {
					activity.createLabel(book);
				}
			});
		}

		// Registered actions are matched to inflated items, and ids with no item are skipped;
		// decorateTitle lets an action rewrite the shown title.
		for (int i = menuActions.size() - 1; i >= 0; --i) {
			MenuItem item = menu.findItem(menuActions.keyAt(i));
			if (item != null) {
				MenuAction action = menuActions.valueAt(i);
				item.setVisible(true);
				item.setTitle(action.decorateTitle(item.getTitle().toString()));
			}
		}

		// The inflated menu must hold the assign-label item with a submenu, or this step throws.
		final MenuItem assign = menu.findItem(Ids.assignLabel);
		final SubMenu subMenu = assign.getSubMenu();
		if (!labels.isEmpty()) {
			assign.setVisible(true);

			final String title = assign.getTitle().toString();
			if (title.endsWith("…")) {
				assign.setTitle(title.substring(0, title.length() - 1));
			}

			subMenu.clearHeader();

			int index = 0;
			for (final String label: labels) {
				// Labels are held in prefixed form, so "custom_Work" at index 0 shows as "Work"
				// with id 0 and order 1.
				MenuItem item = subMenu.add(0, index, index + 1, CoverUtils.fromCustomId(label));
				if (book.hasLabel(label)) {
					item.setEnabled(false);
				}
				menuActions.put(index, new MenuAction() {
					@Override
					void perform(LibraryActivity activity, Book book) {
						activity.assignLabel(book, label);
					}
				});
				index += 1;
			}
		}

		setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Returns true even when no action matches, so the click is always consumed.
				MenuAction action = menuActions.get(item.getItemId());
				if (action != null) {
					action.perform(activity, book);
				}
				return true;
			}
		});

		MenuCompat.setGroupDividerEnabled(menu, true);
	}

	/**
	 * Subclasses supply perform; decorateTitle returns the title unchanged unless overridden.
	 */
	abstract static class MenuAction {
		String decorateTitle(String text) {
			return text;
		}
		abstract void perform(LibraryActivity activity, Book book);
	}
}
