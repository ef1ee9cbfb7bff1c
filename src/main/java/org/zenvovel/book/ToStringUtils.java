/*
 * Formats a list of values as the class's simple name followed by bracketed key=value pairs.
 */
package org.zenvovel.book;

public abstract class ToStringUtils {
	/**
	 * "Name[a=1, b=2]": names holds the value names separated by ';'.
	 */
	public static String format(Object[] values, Class type, String names) {
		final String[] keys = names.split(";");
		final StringBuilder builder = new StringBuilder(type.getSimpleName()).append('[');
		for (int i = 0; i < values.length; ++i) {
			if (i > 0) {
				builder.append(", ");
			}
			// A value with no name at its index is labelled "?"; e.g. names "a" with values {1, 2}
			// gives "Type[a=1, ?=2]".
			builder.append(i < keys.length ? keys[i] : "?").append('=').append(values[i]);
		}
		return builder.append(']').toString();
	}
}
