/*
 * Changes the base style's font size by the step given at construction; because the step is added,
 * a negative step shrinks the text.
 */
package app.actions;

import app.main.Action;

import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.app.widget.TextWidgetExt;
import org.zenvovel.config.IntegerRangeOption;

public class IncreaseFontSizeAction extends Action {
	private final int step;

	public IncreaseFontSizeAction(FBReaderTextActivity baseActivity, int step) {
		super(baseActivity);
		this.step = step;
	}

	@Override
	protected void run(Object... parameters) {
		final TextWidgetExt view = ((FBReaderTextActivity) activity).getReadingView();
		if (view == null) {
			return;
		}
		final IntegerRangeOption option = view.getBaseStyle().fontSizeOption;
		option.setValue(option.getValue() + step);
		// Cached pages were laid out at the old size, so they are dropped before redrawing.
		view.clearPageCache();
		view.redraw();
	}
}
