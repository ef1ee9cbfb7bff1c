/*
 * Keeps one shared count, changed under the instance's lock, of reading views reported shown and
 * not yet hidden.
 */
package app.list;

/**
 * Counts the reading views that are attached and visible.
 */
public final class WindowStateTracker {
    private static final WindowStateTracker instance = new WindowStateTracker();

    private int shownCount;

    public static WindowStateTracker getInstance() {
        return instance;
    }

    public synchronized void onShown() {
        shownCount++;
    }

    public synchronized void onHidden() {
        // An unmatched onHidden leaves the count at zero, never below it.
        if (shownCount > 0) {
            shownCount--;
        }
    }

    public synchronized boolean isShown() {
        return shownCount > 0;
    }
}
