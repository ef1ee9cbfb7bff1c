/*
 * Holds twelve public, non-final static int constants, unique and ascending in listed order.
 */
package app.ui;

public abstract class ViewIds {
    /**
     * Values rise by one, except that 2131231010 and 2131231020 are left out, so the run is not
     * contiguous.
     */
    public static int id7f080120 = 2131231008;
    public static int id7f080121 = 2131231009;
    public static int id7f080123 = 2131231011;
    public static int id7f080124 = 2131231012;
    public static int id7f080125 = 2131231013;
    public static int id7f080126 = 2131231014;
    public static int id7f080127 = 2131231015;
    public static int id7f080128 = 2131231016;
    public static int id7f080129 = 2131231017;
    public static int id7f08012a = 2131231018;
    public static int id7f08012b = 2131231019;
    public static int id7f08012d = 2131231021;
}
