/*
 * Holds the library screen options as one lazily created instance whose fields are option objects
 * from ConfigManager, mostly under the "libraryView" group; the rescan flag sits under "library".
 * Column defaults come from integer resources, and list position is stored per source type.
 */
package org.zenvovel.plugin.library;

import android.content.Context;

import org.zenvovel.config.BooleanOption;
import org.zenvovel.config.ConfigManager;
import org.zenvovel.config.StringOption;
import org.zenvovel.config.EnumOption;
import org.zenvovel.config.IntegerRangeOption;

import resources.Integers;
import resources.Strings;

public class LibraryConfig {
	private static volatile LibraryConfig instance = null;

	/**
	 * Created on the first call; later calls return the same object and ignore their context.
	 */
	public static LibraryConfig getInstance(Context context) {
		if (instance == null) {
			instance = new LibraryConfig(context);
		}
		return instance;
	}

	/**
	 * Not cached: each call fetches the option for "position:" plus the source type, e.g.
	 * "position:favorites", defaulting to 0.
	 */
	static IntegerRangeOption getPosition(Context context, String sourceType) {
		return ConfigManager.getInstance(context).getIntegerOption("libraryView", "position:" + sourceType, 0);
	}

	public final IntegerRangeOption cardsColumnsLandscape;
	public final IntegerRangeOption cardsColumnsPortrait;
	public final IntegerRangeOption columnsLandscape;
	public final IntegerRangeOption columnsPortrait;

	public final StringOption searchQuery;
	public final IntegerRangeOption maxBooksInRecentlyAdded;
	public final IntegerRangeOption maxBooksInRecentlyOpened;
	public final EnumOption viewType;
	public final BooleanOption showProgressUnderCover;
	public final BooleanOption showBuiltinFileTree;
	public final BooleanOption authorsInListMode;
	public final BooleanOption rescanOnTheAppStart;
	public final StringOption colorScheme;

	private LibraryConfig(Context context) {
		final ConfigManager cm = ConfigManager.getInstance(context);

		// The color scheme defaults to "grey_dark" and the search query starts empty.
		colorScheme = cm.getStringOption("libraryView", "colorScheme", "grey_dark");

		viewType = cm.getEnumOption("libraryView", "viewType", LibraryViewType.covers);

		showProgressUnderCover = cm.getBooleanOption("libraryView", "showProgressUnderCover", true);

		showBuiltinFileTree = cm.getBooleanOption("libraryView", "showBuiltinFileTree", true);

		// Both recent-book limits are bounded to 1..60 with 24 as default.
		maxBooksInRecentlyAdded = cm.getIntegerRangeOption("libraryView", "maxBooksInRecentlyAdded", 1, 60, 24);

		maxBooksInRecentlyOpened = cm.getIntegerRangeOption("libraryView", "maxBooksInRecentlyOpened", 1, 60, 24);

		searchQuery = cm.getStringOption("libraryView", "searchQuery", "");

		// Card columns range 2..36 and plain columns 1..6; defaults come from integer resources,
		// so they can differ per resource configuration.
		cardsColumnsPortrait = cm.getIntegerRangeOption("libraryView", "cardsColumnsPortrait", 2, 36, context.getResources().getInteger(Integers.cardsColumnsPortrait));

		cardsColumnsLandscape = cm.getIntegerRangeOption("libraryView", "cardsColumnsLandscape", 2, 36, context.getResources().getInteger(Integers.cardsColumnsLandscape));

		columnsPortrait = cm.getIntegerRangeOption("libraryView", "columnsPortrait", 1, 6, context.getResources().getInteger(Integers.columnsPortrait));

		columnsLandscape = cm.getIntegerRangeOption("libraryView", "columnsLandscape", 1, 6, context.getResources().getInteger(Integers.columnsLandscape));

		authorsInListMode = cm.getBooleanOption("libraryView", "authorsInListMode", true);

		rescanOnTheAppStart = cm.getBooleanOption("library", "rescanOnTheAppStart", false);
	}

	/**
	 * View modes stored in viewType, each carrying the string resource of its display title.
	 */
	public enum LibraryViewType {
		covers(Strings.viewTypeCovers),
		cards(Strings.viewTypeCards),
		list(Strings.viewTypeList),
		classic(Strings.viewTypeClassic);

		public int titleResId;

		LibraryViewType(int resId) {
			titleResId = resId;
		}
	}
}
