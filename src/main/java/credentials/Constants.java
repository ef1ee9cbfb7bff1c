/*
 * Holds one shared integer default, set to zero at class initialization.
 */
package credentials;

public abstract class Constants {
    public static final int defaultValue;

    static {
        // Assigning it here rather than at the declaration keeps it from being a compile-time
        // constant, so other classes read it at run time.
        defaultValue = 0;
    }
}
