/*
 * initAssets stores the application context's AssetManager in a static field that the whole
 * process shares.
 */
package app.resources3;

import android.content.Context;
import android.content.res.AssetManager;

public abstract class AssetsHolder {
	private static AssetManager assets;

	public static void initAssets(Context context) {
		assets = context.getApplicationContext().getAssets();
	}
}
