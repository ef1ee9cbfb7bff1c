/*
 * Holds eleven public, non-final static int constants, unique and ascending in listed order.
 */
package app.ui;

public abstract class ToolbarIds {
    /**
     * The steps are uneven: gaps follow 2131296760, 2131296764, 2131296767 and 2131296774.
     */
    public static int id7f0901f7 = 2131296759;
    public static int id7f0901f8 = 2131296760;
    public static int id7f0901fa = 2131296762;
    public static int id7f0901fb = 2131296763;
    public static int id7f0901fc = 2131296764;
    public static int id7f0901fe = 2131296766;
    public static int id7f0901ff = 2131296767;
    public static int id7f090204 = 2131296772;
    public static int id7f090205 = 2131296773;
    public static int id7f090206 = 2131296774;
    public static int id7f090208 = 2131296776;
}
