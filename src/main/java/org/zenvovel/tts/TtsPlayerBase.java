package org.zenvovel.tts;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;

import org.zenvovel.book.Book;

import readaloud.ServiceState;

/**
 * The part of a read-aloud player that does not depend on the engine: the commands the panel
 * sends, pausing and resuming, and the status reported back.
 *
 * Commands (Message.what, value in arg1): 0 report the status, 1 next sentence, 2 previous
 * sentence, 3 pause, 4 play, 6 stop, 7 pause while a setting is changed, 8 settings changed.
 */
public abstract class TtsPlayerBase {
	/**
	 * How the player reports to the service that runs it.
	 */
	public interface Event {
		void onStateChanged(Bundle state);

		void onStopped();
	}

	protected final Context context;
	/**
	 * True while reading; sentences are queued only then.
	 */
	protected volatile boolean active = false;
	/**
	 * Set once the engine has reported ready; cleared while the engine is rebuilt. Statuses built
	 * while it is clear carry no ready status.
	 */
	protected final AtomicBoolean hasBeenReady = new AtomicBoolean(false);

	private volatile Event event;
	/**
	 * Set by command 7 only while reading; updateSettings clears it when it resumes.
	 */
	private volatile boolean resumeAfterSettings = false;
	/**
	 * A new player reads as soon as the engine and the book are ready.
	 */
	private volatile boolean startWhenReady = true;

	protected TtsPlayerBase(Context context) {
		this.context = context;
	}

	protected abstract void startPlayback();

	protected abstract void stopPlayback();

	protected abstract boolean isReady();

	protected abstract void release();

	protected abstract void skipForward();

	protected abstract void skipBackward();

	/**
	 * Re-reads what the settings change, keeping the current sentence.
	 */
	protected abstract void refresh();

	protected abstract Book getBook();

	protected abstract String getChapterTitle();

	protected void initialize(Event event) {
		this.event = event;
	}

	public void pause() {
		// active is cleared before stopping, so nothing new is queued while playback stops.
		active = false;
		stopPlayback();
		updateState();
	}

	/**
	 * Does nothing until the engine and the book are ready.
	 */
	public void resume() {
		// A resume before the engine and the book are ready is dropped silently; startWhenReady
		// covers the first start.
		if (!isReady()) {
			return;
		}
		// Set before startPlayback so that the sentences it queues are accepted.
		active = true;
		startPlayback();
		updateState();
	}

	/**
	 * Sends the current status to the service, which broadcasts it.
	 */
	protected void updateState() {
		if (isReady()) {
			hasBeenReady.set(true);
			// The flag is cleared before resume(), which calls updateState again; that nested call
			// finds it false and reports, instead of recursing.
			if (startWhenReady) {
				startWhenReady = false;
				resume();
				// The nested updateState has already sent the status, so none is sent here.
				return;
			}
		}
		// Copied once because the volatile field could change between the check and the call.
		final Event e = event;
		if (e != null) {
			e.onStateChanged(buildState());
		}
	}

	/**
	 * After a setting changed: reading goes on if command 7 paused it.
	 */
	protected void updateSettings() {
		if (resumeAfterSettings) {
			resumeAfterSettings = false;
			resume();
		} else {
			updateState();
		}
	}

	/**
	 * The status without an error: ready only once the engine is, and whether reading is on.
	 */
	protected Bundle buildState() {
		final Bundle state = new Bundle();
		// keyStatus is left out entirely until the engine has been ready once.
		if (hasBeenReady.get()) {
			state.putSerializable("keyStatus", ServiceState.ready);
		}
		state.putBoolean("keyActive", active);
		return state;
	}

	/**
	 * A fatal error only lets the panel close; otherwise it also offers the system TTS settings.
	 */
	protected Bundle errorState(int messageRes, boolean fatal) {
		final Bundle state = new Bundle();
		state.putSerializable("keyStatus", fatal ? ServiceState.fatal_error : ServiceState.system_error);
		state.putInt("keyError", messageRes);
		return state;
	}

	protected void handleMessage(int messageId, int data) {
		// Unknown ids, 5 among them, are ignored.
		switch (messageId) {
			case 0:
				updateState();
				break;
			case 1:
				skipForward();
				updateState();
				break;
			case 2:
				skipBackward();
				updateState();
				break;
			case 3:
				pause();
				break;
			case 4:
				resume();
				break;
			case 6:
				// Stop sends no status; onStopped makes the service stop itself.
				active = false;
				stopPlayback();
				release();
				final Event e = event;
				if (e != null) {
					e.onStopped();
				}
				break;
			case 7:
				// Command 7 while paused does nothing, so a following command 8 only reports and
				// does not start reading.
				if (active) {
					resumeAfterSettings = true;
					pause();
				}
				break;
			case 8:
				refresh();
				updateSettings();
				break;
		}
	}
}
