/*
 * Shared helpers for library covers: a small thread pool, cover loading that picks an e-ink or
 * styled mode, solid-color placeholder covers run through the cover effect, a drawable cache,
 * stacking several covers into one bitmap, and the custom label id prefix. The view helpers
 * swallow any failure and leave the view unchanged.
 */
package org.zenvovel.plugin.library;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import books.CoverLoader;

import app.config.EInkSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.zenvovel.book.Book;
import org.zenvovel.book.BookIntents;

import resources.CoverEffect;

import app.intent.IntentAction;

abstract class CoverUtils {
	/**
	 * Pool size is min(4, cores): 8 cores give 4 threads, 2 give 2; the recommendation banner also
	 * runs its fetches here.
	 */
	final static ExecutorService executor =
		Executors.newFixedThreadPool(Math.min(4, Runtime.getRuntime().availableProcessors()));
	private final static Timer timer = new Timer();
	/**
	 * Keyed by drawable resource id and guarded by its own lock; entries are never removed, so one
	 * Drawable instance is reused for every view showing that id.
	 */
	private final static SparseArray<Drawable> drawableCache = new SparseArray<>();

	private static Bitmap transformCover(Bitmap bitmap) {
		try {
			return CoverEffect.apply(bitmap);
		} catch (Throwable t) {
			return bitmap;
		}
	}

	static String toCustomId(String label) {
		return "custom_" + label;
	}

	/**
	 * Strips the 7-character "custom_" prefix, so "custom_Work" gives "Work"; the id must carry
	 * the prefix.
	 */
	static String fromCustomId(String id) {
		return id.substring(7);
	}

	static boolean isCustomId(String id) {
		return id != null && id.startsWith("custom_");
	}

	/**
	 * Starts the reader and finishes the library with transitions off on both sides; if no
	 * activity handles the intent, the library stays open.
	 */
	static void openBook(LibraryActivity activity, Book book) {
		Intent intent = IntentAction.VIEW.createIntent(activity).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		BookIntents.putBook(intent, book);
		try {
			activity.startActivity(intent);
			activity.overridePendingTransition(0, 0);
			activity.finish();
			activity.overridePendingTransition(0, 0);
		} catch (ActivityNotFoundException e) {
		}



	}

	static void loadCover(
		LibraryActivity activity, final Book book, final BitmapConsumer consumer
	) {
		// In e-ink mode covers load in "plain" style with no transform; otherwise "3d" style with
		// CoverEffect, falling back to the raw bitmap on error.
		boolean isEinkEnabled = EInkSettings.getInstance(activity).einkOption.getBoolean();

		int w = 480;
		int h = 640;

		CoverLoader.load(
			activity,
			book,
			activity.coverCache,
			w,
			h,
			!isEinkEnabled ? "3d" : "plain",
			isEinkEnabled ? null : CoverUtils::transformCover,
			consumer::accept
		);


	}

	static void setColorCover(ImageView view, int colorId) {
		try {
			// The source is recycled only when the effect succeeded; otherwise it is shown itself.
			Bitmap srcBitmap = Bitmap.createBitmap(200, 282, Bitmap.Config.RGB_565);
			srcBitmap.eraseColor(colorId);

			Bitmap dstBitmap;
			try {
				dstBitmap = CoverEffect.apply(srcBitmap);
				srcBitmap.recycle();
			} catch (Throwable t) {
				dstBitmap = srcBitmap;
			}

			view.setImageBitmap(dstBitmap);
		} catch (Throwable t) {
		}
	}

	static void setCachedImage(ImageView view, int imageId) {
		try {
			Drawable drawable = null;

			synchronized (drawableCache) {
				drawable = drawableCache.get(imageId);
				if (drawable == null) {
					drawable = view.getContext().getResources().getDrawable(imageId);
					drawableCache.put(imageId, drawable);
				}
			}

			view.setImageDrawable(drawable);
		} catch (Throwable t) {
		}
	}


	static void setBackgroundColorCover(View view, int color) {
		try {
			Bitmap srcBitmap = Bitmap.createBitmap(200, 282, Bitmap.Config.RGB_565);
			srcBitmap.eraseColor(color);

			Bitmap dstBitmap;
			try {
				dstBitmap = CoverEffect.apply(srcBitmap);
				srcBitmap.recycle();
			} catch (Throwable t) {
				dstBitmap = srcBitmap;
			}

			view.setBackground(new BitmapDrawable(view.getResources(), dstBitmap));
		} catch (Throwable t) {
		}
	}

	static Bitmap combineCovers(Bitmap... covers) {
		try {
			return stackBitmaps(covers);
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Nulls are dropped; zero covers give null and one is returned as is. With more, the canvas
	 * grows 5% per extra cover relative to the first, and the reversed list draws the last cover
	 * top-right first and the first cover bottom-left on top, each scaled to the first cover's
	 * size. Three covers with a 200x300 first give 220x330, starting at x 22 and stepping 11 left
	 * and 16 down (330*5/100 truncated).
	 */
	private static Bitmap stackBitmaps(Bitmap... bitmaps) {
		List<Bitmap> covers = new ArrayList<>(bitmaps.length);
		for (Bitmap bitmap: bitmaps) {
			if (bitmap != null) {
				covers.add(bitmap);
			}
		}

		int count = covers.size();
		if (count == 0) {
			return null;
		} else if (count == 1) {
			return covers.get(0);
		}

		Bitmap first = covers.get(0);
		Collections.reverse(covers);

		int deltaProcent = 5;
		int sizeProcent = 100 + deltaProcent * (count - 1);
		int resultWidth = first.getWidth() * sizeProcent / 100;
		int resultHeight = first.getHeight() * sizeProcent / 100;
		Bitmap result = Bitmap.createBitmap(resultWidth, resultHeight, first.getConfig());

		Canvas c = new Canvas(result);
		Rect r = new Rect(0, 0, first.getWidth(), first.getHeight());
		r.offset((count - 1) * resultWidth * deltaProcent / 100, 0);
		for (Bitmap cover: covers) {
			c.drawBitmap(cover, new Rect(0, 0, cover.getWidth(), cover.getHeight()), r, null);
			r.offset(-resultWidth * deltaProcent / 100, resultHeight * deltaProcent / 100);
		}

		return result;
	}

	interface BitmapConsumer {
		void accept(Bitmap bitmap);
	}
}
