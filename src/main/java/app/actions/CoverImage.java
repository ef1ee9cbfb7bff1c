package app.actions;

import android.graphics.Bitmap;

/**
 * A book cover; bitmap may be null.
 */
public class CoverImage {
	/**
	 * Callers check for null before drawing it.
	 */
	public final Bitmap bitmap;

	public CoverImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
