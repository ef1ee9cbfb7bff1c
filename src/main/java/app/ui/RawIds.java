/*
 * Keeps a single public static int that any code may read or reassign.
 */
package app.ui;

public abstract class RawIds {
    public static int rawId = 2131623941;
}
