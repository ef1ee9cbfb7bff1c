package app.main;

import android.app.Activity;
import android.content.Context;

import com.google.android.material.snackbar.Snackbar;

import notification.NotificationBuilder;

/**
 * Shows short messages over the activity's content, with an optional action button.
 */
public abstract class Notifier {
    /**
     * Each call returns a new builder, so settings never carry over from one message to the next.
     */
    public static NotificationBuilder createBuilder(Context context) {
        return new NotificationBuilder();
    }

    public static void show(Activity activity, String message, int millis) {
        show(activity, createBuilder(activity).setMessage(message).setDuration(millis));
    }

    /**
     * The message, else its resource, else the title; a zero duration shows it for a long while.
     */
    public static void show(Activity activity, NotificationBuilder builder) {
        // Snackbar views must be made and shown on the UI thread, so this may be called from any
        // thread.
        activity.runOnUiThread(() -> {
            final CharSequence text = builder.getMessage() != null ? builder.getMessage()
                    : builder.getMessageResource() != 0 ? activity.getText(builder.getMessageResource())
                    : builder.getTitle();
            final Snackbar bar = Snackbar.make(activity.findViewById(android.R.id.content), text,
                    builder.getDuration() > 0 ? builder.getDuration() : Snackbar.LENGTH_LONG);
            if (builder.getAction() != null) {
                // The action is read again on click, so whatever the builder holds at that moment
                // runs.
                bar.setAction(builder.getActionTitle(), v -> builder.getAction().run());
            }
            bar.show();
        });
    }
}
