package main;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks for a page number between 1 and the page count.
 */
public abstract class GoToPageDialog {
	public interface Listener {
		/**
		 * The chosen page, counted from 0.
		 */
		void onPageSelected(int page);
	}

	/**
	 * currentPage counts from 0; the field shows it counted from 1. A number out of range is
	 * clamped; an empty field chooses nothing.
	 */
	public static void show(Activity activity, final Listener listener, int currentPage, final int pageCount) {
		final EditText input = new EditText(activity);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Shown counted from 1, so page 0 appears as 1.
		input.setText(String.valueOf(currentPage + 1));
		input.selectAll();
		new AlertDialog.Builder(activity)
			.setTitle("1 – " + pageCount)
			.setView(input)
			.setPositiveButton(android.R.string.ok, (dialog, which) -> {
				final String text = input.getText().toString().trim();
				if (text.isEmpty()) {
					return;
				}
				final int page;
				try {
					page = Integer.parseInt(text);
				} catch (NumberFormatException e) {
					return;
				}
				// Clamped, then made 0-based: with pageCount 10, input 25 gives 9 and input 0
				// gives 0.
				listener.onPageSelected(Math.max(1, Math.min(pageCount, page)) - 1);
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}
}
