/*
 * Helpers for drawing rendered pages: a bitmap maker, and a paint that filters scaled bitmaps and
 * can invert colours.
 */
package render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public abstract class RenderUtil {
	public static Bitmap createBitmap(int width, int height, boolean hasAlpha) {
		// The config is always ARGB_8888; hasAlpha only marks whether the alpha channel counts.
		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setHasAlpha(hasAlpha);
		return bitmap;
	}

	/**
	 * The paint that draws a rendered page; in dark mode it inverts the colours.
	 */
	public static Paint getPaint(Context context, boolean isDarkMode) {
		final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		if (isDarkMode) {
			// Each colour channel becomes 255 minus itself and alpha is kept, e.g. white turns
			// black and a red of 200 turns 55.
			paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] {
					-1, 0, 0, 0, 255,
					0, -1, 0, 0, 255,
					0, 0, -1, 0, 255,
					0, 0, 0, 1, 0
			})));
		}
		return paint;
	}
}
