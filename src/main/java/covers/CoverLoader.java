package covers;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.actions.CoverImage;
import app.actions.LazyCover;
import app.fbreader.plugin.BookCovers;

import background.BackgroundTask;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import library.tree.LibraryNode;

import org.zenvovel.book.Book;

import tree.CoverHolder;

/**
 * Puts book covers, scaled to fit maxWidth x maxHeight, into row image views. A cover is read
 * off the UI thread once and then kept in the holder's cache.
 */
public class CoverLoader {
	// a book whose cover was looked up and not found
	private static final CoverImage NO_COVER = new CoverImage(null);

	private final CoverHolder holder;
	private final HashMap<String, CoverImage> cache;
	private final int maxWidth;
	private final int maxHeight;
	// the node each view shows now; a cover read for another node is not put into the view
	private final Map<ImageView, LibraryNode> bound = new WeakHashMap<ImageView, LibraryNode>();

	public CoverLoader(CoverHolder holder, HashMap<String, CoverImage> cache, int maxWidth, int maxHeight) {
		this.holder = holder;
		this.cache = cache;
		// Kept at least 1, so the scale is never zero or negative.
		this.maxWidth = Math.max(maxWidth, 1);
		this.maxHeight = Math.max(maxHeight, 1);
	}

	/**
	 * Forgets what the view was showing, before it is bound to another row.
	 */
	public void reset(ImageView view) {
		bound.remove(view);
	}

	/**
	 * Shows the node's cover if it is loaded, else starts loading it. Returns whether a cover is
	 * shown now.
	 */
	public boolean setCover(final ImageView view, final LibraryNode node) {
		final Book book = node.getBook();
		if (book == null) {
			return false;
		}
		final String key = String.valueOf(book.getId());
		final CoverImage cover = cache.get(key);
		// NO_COVER is cached too, so a missing cover is not looked up again and show returns
		// false.
		if (cover != null) {
			return show(view, cover);
		}
		// Bound before the task starts, so onPostExecute finds the node.
		bound.put(view, node);
		new BackgroundTask(view) {
			@Override
			protected Object doInBackground() {
				final LazyCover lazy = BookCovers.findCover(book, holder);
				final CoverImage image = lazy != null ? lazy.load() : null;
				return image != null && image.bitmap != null ? image : NO_COVER;
			}

			@Override
			protected void onPostExecute(Object result) {
				// The result is cached even when the view has moved on, so the next setCover finds
				// it.
				cache.put(key, (CoverImage) result);
				// Reference comparison: a view reset or rebound to another node meanwhile gets
				// nothing.
				if (bound.get(view) == node) {
					bound.remove(view);
					show(view, (CoverImage) result);
				}
			}
		}.execute();
		return false;
	}

	private boolean show(ImageView view, CoverImage cover) {
		// A book without a cover leaves the view as it was.
		if (cover.bitmap == null) {
			return false;
		}
		final Bitmap bitmap = cover.bitmap;
		// E.g. 400x800 in 100x100: scale 0.125, giving 50x100; sizes are truncated, not rounded.
		final float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		// Scaled again on every show; only the full-size cover is cached.
		view.setImageBitmap(scale < 1
				? Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true)
				: bitmap);
		return true;
	}
}
