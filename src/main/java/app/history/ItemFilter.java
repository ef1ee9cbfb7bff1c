/*
 * Per-item predicate that History.removeAll uses to select items.
 */
package app.history;

public interface ItemFilter {
    boolean accept(Object item);
}
