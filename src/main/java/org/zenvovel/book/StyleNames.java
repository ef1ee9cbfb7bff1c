/*
 * Turns highlighting style names into display text. A style with no name shows a default string
 * resource formatted with its index. Setting a name equal to that default stores null instead, so
 * setDisplayName never keeps the default text as a custom name.
 */
package org.zenvovel.book;

import android.content.Context;

public abstract class StyleNames {
	private static String defaultName(Context context, HighlightingStyle style) {
		return context.getResources().getString(ResourceIds.defaultStyleNameRes, style.styleIndex);
	}

	public static String displayName(Context context, HighlightingStyle style) {
		final String name = style.getName();
		// Both null and empty names fall back to the default; getName already maps an empty name
		// to null.
		return name != null && name.length() > 0 ? name : defaultName(context, style);
	}

	public static void setDisplayName(Context context, HighlightingStyle style, String name) {
		if (defaultName(context, style).equals(name)) {
			name = null;
		}

		style.setName(name);
	}
}
