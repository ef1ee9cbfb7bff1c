/*
 * Holds a private static DefaultHolderImpl instance created when the class is initialized.
 */
package instance;

import impl.DefaultHolderImpl;

public abstract class DefaultHolder {

    private static final DefaultHolder DEFAULT = new DefaultHolderImpl();
}
