package render;

/**
 * A page's size in page pixel units.
 */
public class PageSize {
	/**
	 * No range check: zero or negative sizes are kept as given.
	 */
	public final float width;
	public final float height;

	public PageSize(float width, float height) {
		this.width = width;
		this.height = height;
	}
}
