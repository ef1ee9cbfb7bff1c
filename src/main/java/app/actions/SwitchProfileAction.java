package app.actions;

import app.bookview.BookView;
import app.list.ScreenOrientation;
import main.ActivityAction;
import app.settings.ScreenOrientationSettings;

import org.zenvovel.app.FBReaderTextActivity;

public class SwitchProfileAction extends ActivityAction {
	private final ScreenOrientation profile;

	public SwitchProfileAction(FBReaderTextActivity baseActivity, ScreenOrientation profile) {
		super(baseActivity);
		this.profile = profile;
	}

	private static void refreshView(BookView view) {
		view.refresh();
	}

	@Override
	protected void run(Object... params) {
		((FBReaderTextActivity) activity).setScreenOrientation(profile);
		// isChecked() compares against this stored value, so it must be written for the checked
		// item to follow the switch.
		ScreenOrientationSettings.getInstance(activity).orientation.setValue(profile);
		final BookView view = ((FBReaderTextActivity) activity).getReadingView();
		// The refresh runs on the UI thread, and only when a reading view exists.
		if (view != null) {
			((FBReaderTextActivity) activity).runOnUiThread(() -> refreshView(view));
		}
	}

	@Override
	public boolean isChecked() {
		return profile == ScreenOrientationSettings.getInstance(activity).orientation.getValue();
	}
}
