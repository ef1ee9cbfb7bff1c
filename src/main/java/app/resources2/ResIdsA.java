/*
 * Holds four public static int identifiers that any code may reassign.
 */
package app.resources2;

public abstract class ResIdsA {
	public static int first = 2131296768;
	public static int second = 2131296769;
	public static int third = 2131296770;
	public static int fourth = 2131296771;
}
