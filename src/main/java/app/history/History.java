/*
 * Contract for a parcelable list of items that can be pushed, truncated, filtered, navigated by
 * neighbour and observed through registered listeners.
 */
package app.history;

import android.os.Parcelable;

import java.util.ArrayList;

public interface History extends Parcelable {
    void push(Object id);

    void truncateAfter(Object item);

    void remove(Object item);

    void removeAll(ItemFilter filter);

    void clear();

    int size();

    boolean isEmpty();

    int indexOf(Object item);

    Object nextOf(Object item);

    Object prevOf(Object item);

    ArrayList items();

    void addListener(HistoryListener listener);

    void notifyHistoryChanged();
}
