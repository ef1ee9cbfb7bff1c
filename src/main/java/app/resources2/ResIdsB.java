/*
 * Holds a single public static int identifier that any code may reassign.
 */
package app.resources2;

public abstract class ResIdsB {
	public static int single = 2131492988;
}
