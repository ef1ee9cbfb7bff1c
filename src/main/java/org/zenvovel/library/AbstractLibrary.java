/*
 * Keeps a list of listeners and delivers the library's book events and status changes to each, in
 * the order they were added, on the caller's thread.
 */
package org.zenvovel.library;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.zenvovel.book.BookEvent;

/**
 * Hands the library's book events and status changes to its listeners.
 */
public abstract class AbstractLibrary {
	public enum LibraryStatus {
		NotStarted, Started, Succeeded, Failed
	}

	public enum ConflictResolution {
		CreateNewBook, LinkExistingBook, LinkExistingAndUpdateMetainfo, RemoveFileFromLibrary
	}

	public interface LibraryEventListener {
		void onBookEvent(BookEvent event);

		void onStatusChanged(LibraryStatus status);
	}

	/**
	 * Copy-on-write lets a listener add or remove listeners while an event is being delivered; the
	 * delivery in progress goes on over the old list. A listener added twice gets each event
	 * twice.
	 */
	private final List<LibraryEventListener> listeners = new CopyOnWriteArrayList<LibraryEventListener>();

	public void addListener(LibraryEventListener listener) {
		listeners.add(listener);
	}

	public void removeListener(LibraryEventListener listener) {
		listeners.remove(listener);
	}

	protected boolean hasListeners() {
		return !listeners.isEmpty();
	}

	protected void fireBookEvent(BookEvent event) {
		for (LibraryEventListener listener : listeners) {
			listener.onBookEvent(event);
		}
	}

	protected void fireStatusChanged(LibraryStatus status) {
		for (LibraryEventListener listener : listeners) {
			listener.onStatusChanged(status);
		}
	}
}
