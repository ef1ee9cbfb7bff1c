package app.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The words of one painted page with their places, fonts and colours. The current page's state is
 * saved per book and painted as a stand-in while the book opens.
 */
public final class PageState {
	private static final class Word {
		final String text;
		final float x;
		final float y;
		final float size;
		final int style;
		final int color;

		Word(String text, float x, float y, float size, int style, int color) {
			this.text = text;
			this.x = x;
			this.y = y;
			this.size = size;
			this.style = style;
			this.color = color;
		}
	}

	private final List<Word> words = new ArrayList<>();

	/**
	 * Records a word drawn at baseline (x, y) with a Typeface style (bold, italic) and colour.
	 */
	public void add(String text, float x, float y, float size, int style, int color) {
		words.add(new Word(text, x, y, size, style, color));
	}

	private static File file(Context context, long bookId) {
		// One file per book id under files/pages; each save replaces the book's previous page.
		return new File(new File(context.getFilesDir(), "pages"), bookId + ".page");
	}

	/**
	 * Failures are ignored: a page that cannot be stored is simply not shown next time.
	 */
	public void save(Context context, long bookId) {
		final File file = file(context, bookId);
		// The mkdirs result is not checked; if it fails, opening the stream throws and the catch
		// below ends the save.
		file.getParentFile().mkdirs();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			// Format: word count, then per word the UTF text, x, y and size as floats, style and
			// colour as ints. draw reads them back in this order.
			out.writeInt(words.size());
			for (Word w : words) {
				// writeUTF throws for text over 65535 encoded bytes, which ends the save with a
				// partial file.
				out.writeUTF(w.text);
				out.writeFloat(w.x);
				out.writeFloat(w.y);
				out.writeFloat(w.size);
				out.writeInt(w.style);
				out.writeInt(w.color);
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Paints the book's saved page into the layout's area; nothing when none is saved.
	 */
	public static void draw(Context context, long bookId, Canvas canvas, PageLayout layout) {
		final File file = file(context, bookId);
		if (!file.exists()) {
			return;
		}
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			// A short or damaged file ends in an EOFException; words painted before it stay on the
			// canvas.
			for (int n = in.readInt(); n > 0; n--) {
				final String text = in.readUTF();
				final float x = in.readFloat();
				final float y = in.readFloat();
				// Size, style and colour are read in the order save wrote them.
				paint.setTextSize(in.readFloat());
				paint.setTypeface(Typeface.defaultFromStyle(in.readInt()));
				paint.setColor(in.readInt());
				// The stored x and y are moved by the layout area's corner.
				canvas.drawText(text, layout.size.x + x, layout.size.y + y, paint);
			}
		} catch (IOException e) {
		}
	}
}
