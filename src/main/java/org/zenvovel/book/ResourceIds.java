/*
 * Holds the string resource id that StyleNames formats for highlighting styles without a name.
 */
package org.zenvovel.book;

public abstract class ResourceIds {
	public static int defaultStyleNameRes = R.string.fbreader_default_style_name;
}
