package org.zenvovel.widget;

import android.graphics.Bitmap;

public abstract class BitmapFactoryUtil {
    /**
     * Tries once; after an OutOfMemoryError it asks for two collections and tries again, and a
     * second failure is thrown to the caller.
     */
    public static Bitmap createBitmapSafe(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            System.gc();
            System.gc();
            return Bitmap.createBitmap(width, height, config);
        }
    }
}
