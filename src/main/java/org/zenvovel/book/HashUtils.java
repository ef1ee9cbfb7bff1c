package org.zenvovel.book;

import java.util.Arrays;

public abstract class HashUtils {
	/**
	 * A hash of a value class's state values, mixed with the class so that equal values of two
	 * classes hash apart.
	 */
	public static int hash(Class type, Object[] values) {
		// Int overflow wraps; a null values array hashes as 0.
		return type.hashCode() * 31 + Arrays.hashCode(values);
	}
}
