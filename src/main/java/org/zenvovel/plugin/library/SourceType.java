/*
 * Lists the sources the library can show, each with the string resource for its title; author,
 * series and custom carry -1 instead of a resource.
 */
package org.zenvovel.plugin.library;

import resources.Strings;

public enum SourceType {
	recentlyOpened(Strings.recentlyOpened),
	recentlyAdded(Strings.recentlyAdded),
	favorites(Strings.favorites),
	allTitles(Strings.allTitles),
	allAuthors(Strings.allAuthors),
	allSeries(Strings.allSeries),
	author(-1),
	series(-1),
	found(Strings.found),
	fileSystem(Strings.fileSystem),
	importFiles(Strings.importFiles),
	custom(-1);

	final int titleResId;

	SourceType(int titleResourceId) {
		titleResId = titleResourceId;
	}
}
