/*
 * Holds the resource ids for the unlicensed dialog's title, message and negative button.
 */
package license;

public abstract class DialogResources {
    public static int messageRes = 2131886944;
    public static int negativeButtonRes = 2131886316;
    public static int titleRes = 2131886945;
}
