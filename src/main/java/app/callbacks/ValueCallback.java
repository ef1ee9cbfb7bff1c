/*
 * Callback type that hands a single int value to its implementer.
 */
package app.callbacks;

public interface ValueCallback {
    void accept(int value);
}
