package element;

import android.graphics.RectF;

import java.util.List;

/**
 * A word of page text: word index on the page, and the offset of its first character in the
 * page's text.
 */
public class TextWord extends PageElement {
	public final String text;
	public final int page;
	public final int index;
	/**
	 * index and charOffset count within the page, so compare them only between words of the same
	 * page.
	 */
	public final int charOffset;

	public TextWord(List<RectF> rects, String text, int page, int index, int charOffset) {
		super(rects);
		this.text = text;
		this.page = page;
		this.index = index;
		this.charOffset = charOffset;
	}
}
