package books;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import app.actions.CoverImage;
import app.actions.LazyCover;
import app.fbreader.plugin.BookCovers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.zenvovel.book.Book;

/**
 * Loads book covers off the main thread, scaled to fit a box, and hands them to the caller on the
 * main thread; a book without a cover gives null.
 */
public abstract class CoverLoader {
	/**
	 * Two workers, so up to two covers load at once and their results may arrive out of order.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface Transform {
		Bitmap apply(Bitmap bitmap);
	}

	public interface Consumer {
		void accept(Bitmap bitmap);
	}

	/**
	 * Covers are cached under book id and kind, so "3d" and "plain" covers of a book are kept
	 * apart. transform may be null.
	 */
	public static void load(
		Context context, final Book book, final LruCache<String,Bitmap> cache,
		final int width, final int height, String kind, final Transform transform, final Consumer consumer
	) {
		// The key holds no size, so a cached bitmap is returned whatever width and height are
		// asked.
		final String key = book.getId() + ":" + kind;
		final Bitmap cached = cache.get(key);
		// On a hit the consumer runs at once, on the caller's thread, before load returns.
		if (cached != null) {
			consumer.accept(cached);
			return;
		}
		final Context appContext = context.getApplicationContext();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					final LazyCover cover = BookCovers.findCover(book, appContext);
					final CoverImage image = cover != null ? cover.load() : null;
					if (image != null && image.bitmap != null) {
						bitmap = scale(image.bitmap, width, height);
						if (transform != null) {
							bitmap = transform.apply(bitmap);
						}
						// Only covers that were found are cached; a book without one is looked up
						// again on each call.
						cache.put(key, bitmap);
					}
				} catch (Throwable t) {
					bitmap = null;
				}
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						consumer.accept(result);
					}
				});
			}
		});
	}

	/**
	 * Shrinks to fit width x height keeping the aspect ratio; a smaller bitmap is kept as is.
	 */
	private static Bitmap scale(Bitmap bitmap, int width, int height) {
		// E.g. 600x900 in a 200x200 box: ratio 0.222, giving 133x200.
		final float ratio = Math.min((float)width / bitmap.getWidth(), (float)height / bitmap.getHeight());
		if (ratio >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(
			bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)), Math.max(1, Math.round(bitmap.getHeight() * ratio)), true
		);
	}
}
