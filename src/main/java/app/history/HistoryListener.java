/*
 * Callback that receives the History whose contents changed.
 */
package app.history;

public interface HistoryListener {
    void onChanged(History history);
}
