package app.main;

/**
 * A command of the reading screen, registered under an id in the activity's actions.
 */
public abstract class Action {
	protected final MainActivityBase activity;

	protected Action(MainActivityBase activity) {
		this.activity = activity;
	}

	public boolean isVisible() {
		return true;
	}

	public boolean isEnabled() {
		return true;
	}

	protected abstract void run(Object... params);

	/**
	 * Runs the action only when it is visible and enabled; returns whether it ran.
	 */
	public final boolean checkAndRun(Object... params) {
		// checkAndRun is final, so no subclass can run an action past these checks; run itself is
		// protected.
		if (isVisible() && isEnabled()) {
			run(params);
			return true;
		}
		return false;
	}
}
