package resources;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * The "3d" cover look: a shaded spine along the left edge and a darker right edge, as of a bound
 * book. Always draws into a new bitmap, so the caller may recycle the source.
 */
public abstract class CoverEffect {
	public static Bitmap apply(Bitmap source) {
		final int w = source.getWidth();
		final int h = source.getHeight();
		final Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(result);
		// The source is only read; the result starts as an exact copy of it.
		canvas.drawBitmap(source, 0, 0, null);

		final Paint paint = new Paint();
		// Spine: dark at the fold, a light ridge, then fading into the cover over 1/12 of the width.
		final float spine = Math.max(2, w / 12f);
		paint.setShader(new LinearGradient(
			0, 0, spine, 0,
			new int[] { 0x66000000, 0x33FFFFFF, 0x00000000 },
			new float[] { 0f, 0.35f, 1f },
			Shader.TileMode.CLAMP
		));
		canvas.drawRect(0, 0, spine, h, paint);

		// Page edge shade on the right, 1/40 of the width.
		final float edge = Math.max(1, w / 40f);
		paint.setShader(new LinearGradient(
			w - edge, 0, w, 0, 0x00000000, 0x44000000, Shader.TileMode.CLAMP
		));
		canvas.drawRect(w - edge, 0, w, h, paint);
		return result;
	}
}
