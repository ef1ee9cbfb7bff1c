package app.actions;

/**
 * A cover that is read only when load is called. id names the book file it comes from.
 */
public abstract class LazyCover {
	public final String id;

	/**
	 * Only stores the id; nothing is read until load.
	 */
	protected LazyCover(String id) {
		this.id = id;
	}

	public abstract CoverImage load();
}
