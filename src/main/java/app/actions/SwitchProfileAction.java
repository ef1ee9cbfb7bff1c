/*
 * Applies a fixed screen orientation to the activity, stores it as the saved orientation setting,
 * and refreshes the reading widget. The action shows as checked while the saved setting equals its
 * orientation.
 */
package app.actions;

import app.list.ScreenOrientation;
import main.CheckableAction;
import app.settings.ScreenOrientationSettings;

import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.app.widget.TextWidgetExt;

public class SwitchProfileAction extends CheckableAction {
	private final ScreenOrientation profile;

	public SwitchProfileAction(FBReaderTextActivity baseActivity, ScreenOrientation profile) {
		super(baseActivity);
		this.profile = profile;
	}

	private static void refreshView(TextWidgetExt view) {
		view.refresh();
	}

	@Override
	protected void run(Object... params) {
		activity.setScreenOrientation(profile);
		ScreenOrientationSettings.getInstance(activity).orientation.setValue(profile);
		final TextWidgetExt view = ((FBReaderTextActivity) activity).getReadingView();
		if (view != null) {
			// The refresh is posted to the UI thread because view work must run there.
			activity.runOnUiThread(() -> refreshView(view));
		}
	}

	@Override
	public boolean isChecked() {
		return profile == ScreenOrientationSettings.getInstance(activity).orientation.getValue();
	}
}
