/*
 * Holds three public static int identifiers that any code may reassign.
 */
package app.resources2;

public abstract class ResIdsD {
	public static int first = 2131886727;
	public static int second = 2131886728;
	public static int third = 2131886729;
}
