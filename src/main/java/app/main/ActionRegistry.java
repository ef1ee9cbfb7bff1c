package app.main;

import java.util.HashMap;

import main.CheckableAction;

/**
 * The activity's actions by id.
 */
public final class ActionRegistry {
	private final HashMap<String, Action> actions = new HashMap<>();

	public void register(String id, Action action) {
		// Registering an id again replaces the earlier action.
		actions.put(id, action);
	}

	/**
	 * Runs the action registered under the id if it is visible and enabled; returns whether it ran.
	 */
	public boolean run(String id, Object... params) {
		final Action action = actions.get(id);
		// An unknown id counts as not run, not visible and not enabled.
		return action != null && action.checkAndRun(params);
	}

	public boolean isVisible(String id) {
		final Action action = actions.get(id);
		return action != null && action.isVisible();
	}

	public boolean isEnabled(String id) {
		final Action action = actions.get(id);
		return action != null && action.isEnabled();
	}

	/**
	 * False also for an action that cannot be checked.
	 */
	public boolean isChecked(String id) {
		final Action action = actions.get(id);
		return action instanceof CheckableAction && ((CheckableAction) action).isChecked();
	}
}
