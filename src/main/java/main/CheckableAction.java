package main;

import app.main.Action;
import app.main.MainActivityBase;

/**
 * An action shown as a checkable menu item.
 */
public abstract class CheckableAction extends Action {
	protected CheckableAction(MainActivityBase activity) {
		super(activity);
	}

	/**
	 * The menu item's check mark follows this value.
	 */
	public abstract boolean isChecked();
}
