/*
 * Holds one public non-final static int, readable without an instance.
 */
package app.ui;

public abstract class LayoutIds {
    public static int layoutId = 2131492987;
}
