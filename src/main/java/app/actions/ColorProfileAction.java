package app.actions;

import app.config.ReaderOptions;
import app.main.Action;

import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.app.widget.TextWidgetExt;

/**
 * Paints the pages in a colour profile (PagePainter.DAY or NIGHT); shown only while the other one
 * is in use.
 */
public class ColorProfileAction extends Action {
	private final String profile;

	public ColorProfileAction(FBReaderTextActivity baseActivity, String profile) {
		super(baseActivity);
		this.profile = profile;
	}

	@Override
	public boolean isVisible() {
		// Hidden while its own profile is the current one, so only the switch to the other profile
		// is offered.
		return !profile.equals(ReaderOptions.getInstance(activity).colorProfile.getValue());
	}

	@Override
	protected void run(Object... params) {
		final TextWidgetExt view = ((FBReaderTextActivity) activity).getReadingView();
		// Without a reading view nothing changes.
		if (view != null) {
			view.setColorProfileName(profile);
			// The pages drawn in the old colours are dropped.
			view.clearCache();
			view.redraw();
		}
	}
}
