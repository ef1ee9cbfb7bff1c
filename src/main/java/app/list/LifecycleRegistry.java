package app.list;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs tasks on the main thread again and again, each with its own period, until they are
 * unscheduled. The first run comes one period after scheduling.
 */
public final class LifecycleRegistry {
    private static final LifecycleRegistry instance = new LifecycleRegistry();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the task; the value is the repeater currently posted for it.
     */
    private final Map<Runnable, Runnable> repeaters = new HashMap<>();

    public static LifecycleRegistry getInstance() {
        return instance;
    }

    /**
     * Scheduling a task that is already scheduled restarts it with the new period.
     */
    public synchronized void schedule(final Runnable task, final long periodMillis) {
        unschedule(task);
        final Runnable repeater = new Runnable() {
            @Override
            public void run() {
                synchronized (LifecycleRegistry.this) {
                    // A repeater that was replaced or unscheduled after being dequeued stops here
                    // instead of posting again.
                    if (repeaters.get(task) != this) {
                        return;
                    }
                    // The next run is posted before this one starts, so the period counts from
                    // each run's start and a task may unschedule itself.
                    handler.postDelayed(this, periodMillis);
                }
                // Runs outside the lock, so the task can schedule or unschedule without holding
                // it.
                task.run();
            }
        };
        repeaters.put(task, repeater);
        handler.postDelayed(repeater, periodMillis);
    }

    public synchronized void unschedule(Runnable task) {
        final Runnable repeater = repeaters.remove(task);
        if (repeater != null) {
            handler.removeCallbacks(repeater);
        }
    }
}
