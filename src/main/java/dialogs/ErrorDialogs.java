package dialogs;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.resources.ids.StringResourceIds;

import org.zenvovel.format.BookOpeningError;

/**
 * Dialogs that report errors.
 */
public abstract class ErrorDialogs {
	/**
	 * Tells why a book could not be opened: code -2 no book was given, 2 the book (title in extra)
	 * cannot be read, other codes show the message in extra. The dialog is shown on the UI thread;
	 * dismissing it runs onDismiss.
	 */
	public static void showOpeningError(final Activity activity, final BookOpeningError error, final Runnable onDismiss) {
		activity.runOnUiThread(() -> {
			// A finishing activity gets no dialog, but onDismiss still runs, so the caller goes on
			// either way.
			if (activity.isFinishing()) {
				onDismiss.run();
				return;
			}
			final String message;
			switch (error.code) {
				case -2:
					message = activity.getString(StringResourceIds.openingErrorNoBook);
					break;
				case 2:
					// extra is put into the message as the book's title.
					message = activity.getString(StringResourceIds.openingErrorCannotRead, error.extra);
					break;
				default:
					// With no extra, the generic unknown-error text is shown.
					message = error.extra != null ? error.extra : activity.getString(StringResourceIds.openingErrorUnknown);
					break;
			}
			new AlertDialog.Builder(activity)
				.setTitle(StringResourceIds.openingErrorTitle)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.setOnDismissListener(dialog -> onDismiss.run())
				.show();
		});
	}
}
