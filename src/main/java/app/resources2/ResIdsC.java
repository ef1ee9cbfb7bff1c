/*
 * Holds two public static int identifiers that any code may reassign.
 */
package app.resources2;

public abstract class ResIdsC {
	public static int first = 2131755009;
	public static int second = 2131755010;
}
