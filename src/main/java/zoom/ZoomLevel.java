package zoom;

/**
 * How a plugin page is zoomed: mode 0 is a free zoom at percent.
 */
public class ZoomLevel {
	public final int mode;
	public final int percent;

	/**
	 * Both values are stored as given; neither is checked nor clamped.
	 */
	public ZoomLevel(int mode, int percent) {
		this.mode = mode;
		this.percent = percent;
	}
}
