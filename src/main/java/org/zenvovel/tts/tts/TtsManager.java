package org.zenvovel.tts.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.speech.tts.TextToSpeech;

import app.bookview.BookView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.zenvovel.app.widget.TextWidgetExt;

import position.TextPosition;

import tts.DefaultVoiceData;
import tts.VoiceData;

/**
 * The app-wide read-aloud state shared by the panel, the reading screen and the player: the
 * messenger of the running service, whether reading is on, the sleep timer's end, the reading
 * view, and the range being read.
 */
public final class TtsManager implements TextToSpeech.OnInitListener {
	/**
	 * Volatile so that double-checked locking in getInstance never hands out a half-built
	 * instance.
	 */
	private static volatile TtsManager instance;

	/**
	 * off: no read-aloud session; read: reading; does_not_read: the panel is open but paused.
	 */
	public enum State {
		off, read, does_not_read
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Runnable> pending = new ArrayList<>();

	/**
	 * The service's messenger; null while no service is connected, and commands are then dropped.
	 */
	public volatile Messenger messenger;
	public volatile State state = State.off;
	/**
	 * When the sleep timer ends, in milliseconds since the epoch; null when no timer runs.
	 */
	public volatile Long stopTime;

	/**
	 * The range being read, and whether it is shown; the reading view paints it.
	 */
	public volatile TextPosition highlightStart;
	public volatile TextPosition highlightEnd;
	public volatile boolean highlightVisible;

	private volatile TextWidgetExt widget;
	private TextToSpeech engine;
	private boolean initialized;
	private boolean bound;

	private TtsManager(Context context) {
		// The application context is kept when there is one, so the shared instance does not hold
		// on to the caller's screen.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Only the first caller's context is used; contexts passed later are ignored.
	 */
	public static TtsManager getInstance(Context context) {
		if (instance == null) {
			synchronized (TtsManager.class) {
				if (instance == null) {
					instance = new TtsManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Runs the task on the main thread once the system engine has answered; at once when it has
	 * already answered. The first call starts the engine.
	 */
	public void runWhenBound(Runnable task) {
		// The pending lock also guards engine, initialized and bound. onInit and release take the
		// same lock.
		synchronized (pending) {
			if (!initialized) {
				pending.add(task);
				if (engine == null) {
					// Only one engine is started while waiting; later calls just queue their task
					// until onInit.
					engine = new TextToSpeech(context, this);
				}
				return;
			}
		}
		// Posted even when ready, so a task always runs on the main thread and never inside the
		// caller.
		handler.post(task);
	}

	/**
	 * Whether a speech engine initialized successfully.
	 */
	public boolean isBound() {
		synchronized (pending) {
			return bound;
		}
	}

	@Override
	public void onInit(int status) {
		final List<Runnable> tasks;
		synchronized (pending) {
			// Set even when initialization failed, so queued tasks still run; they must check
			// isBound themselves.
			initialized = true;
			bound = status == TextToSpeech.SUCCESS;
			// A copy is taken under the lock and posted outside it, so a task that calls back in
			// cannot deadlock.
			tasks = new ArrayList<>(pending);
			pending.clear();
		}
		for (Runnable task : tasks) {
			handler.post(task);
		}
	}

	/**
	 * Ends the session: reading is off, the timer and the highlight are cleared and the engine is
	 * shut down, so the next session checks the engine again.
	 */
	public void release() {
		state = State.off;
		stopTime = null;
		synchronized (pending) {
			if (engine != null) {
				try {
					engine.shutdown();
				} catch (Throwable t) {
					// ignore
				}
				engine = null;
			}
			// Clearing these makes the next runWhenBound create a new engine. Tasks still queued
			// are dropped.
			initialized = false;
			bound = false;
			pending.clear();
		}
		reset();
	}

	/**
	 * The reading view that shows the highlight; null while the reading screen is paused.
	 */
	public void setWidget(TextWidgetExt view) {
		widget = view;
	}

	/**
	 * The voice the system default engine uses for the locale; the locale-only choice when the
	 * engine is not running or cannot tell.
	 */
	public VoiceData defaultVoice(Locale locale) {
		final DefaultVoiceData fallback = new DefaultVoiceData(locale);
		synchronized (pending) {
			if (engine == null || !bound) {
				return fallback;
			}
			// Held under the lock so release cannot shut the engine down during detection.
			return fallback.detectDefault(engine);
		}
	}

	/**
	 * Clears the highlighted range.
	 */
	public void reset() {
		highlightStart = null;
		highlightEnd = null;
		highlightVisible = false;
		final TextWidgetExt view = widget;
		if (view != null) {
			// The view's own thread does the redraw, so this may be called from the service's
			// thread.
			view.post(view::redraw);
		}
	}

	/**
	 * Records the range being read. At a paragraph start, which is an exact position, the view is
	 * turned to it when it is off the page shown; within a paragraph the range is only repainted.
	 */
	public void highlight(TextPosition start, TextPosition end, boolean visible, boolean atParagraphStart) {
		highlightStart = start;
		highlightEnd = end;
		highlightVisible = visible;
		final TextWidgetExt view = widget;
		if (view != null) {
			view.post(() -> {
				// Compared with the page in the main slot; a start already on that page does not
				// move the view.
				if (atParagraphStart && !view.isSamePage(start, view.getSlotPosition(BookView.PageSlot.main))) {
					view.jumpToPosition(start);
				}
				view.redraw();
			});
		}
	}
}
