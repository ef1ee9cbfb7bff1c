package background;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work for a view done off the UI thread: doInBackground runs on a worker thread, then
 * onPostExecute gets its result on the UI thread.
 */
public abstract class BackgroundTask {
	/**
	 * One thread for all tasks, so they run one at a time in the order they were started.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	protected final View widget;

	protected BackgroundTask(View widget) {
		this.widget = widget;
	}

	protected abstract Object doInBackground();

	/**
	 * Redraws the view, since the work may have changed what it shows.
	 */
	protected void onPostExecute(Object result) {
		widget.postInvalidate();
	}

	public final void execute() {
		// Bound to the main looper, so onPostExecute runs on the UI thread whichever thread calls
		// execute.
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(() -> {
			Object result = null;
			try {
				// If this throws, onPostExecute gets null and the exception still leaves the
				// worker task.
				result = doInBackground();
			} finally {
				// Posted even after a failure, so the UI-thread part always runs.
				final Object value = result;
				handler.post(() -> onPostExecute(value));
			}
		});
	}
}
