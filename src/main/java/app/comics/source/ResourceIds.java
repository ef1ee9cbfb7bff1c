/*
 * Holds the string resource id used as the message when opening a comic fails.
 */
package app.comics.source;

import org.zenvovel.R;

public abstract class ResourceIds {
	public static int errorMessageId = R.string.comic_open_error;
}
