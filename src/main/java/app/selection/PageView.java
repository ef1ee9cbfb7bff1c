package app.selection;

import app.position.FixedPosition;
import entry.ImageEntry;
import entry.MapEntry;
import entry.RangeEntry;
import entry.Span;
import entry.TitleEntry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.bookview.BookView;
import app.config.ReaderOptions;
import app.list.PageDirection;
import app.render.PageDrawer;
import app.render.PagePosition;
import app.render.PageLayout;
import app.render.ParagraphHit;
import list.ReadingProgress;
import position.BookPosition;
import position.TextPosition;
import textposition.TextRange;

import org.zenvovel.text.BookText;
import org.zenvovel.text.TextDatabase;
import org.zenvovel.text.TextDatabase.ControlMarkElement;
import org.zenvovel.text.TextDatabase.ExtraDataElement;
import org.zenvovel.text.TextDatabase.ImageElement;
import org.zenvovel.text.TextDatabase.OpdsLinkElement;
import org.zenvovel.text.TextDatabase.TextElement;
import org.zenvovel.text.TextDatabase.TextModel;
import org.zenvovel.text.TextDatabase.WordElement;
import org.zenvovel.tts.tts.TtsManager;

/**
 * Lays a text model out into pages for one area of a BookView and paints them: paragraphs are
 * broken greedily into lines at the break marks between words, lines are stacked into pages, and
 * the current page with its previous and next neighbours is kept. Positions are (paragraph,
 * element index, char); a page starts at the first element of one of its lines.
 */
public class PageView {
	/** A word or an image placed on a line, x relative to the text area's left edge. */
	private static final class Run {
		final Object element;
		final int index;
		final String text;
		final float x;
		final float width;
		final float size;
		final int style;
		final LinkInfo link;
		final Bitmap image;
		final int height;

		Run(Object element, int index, String text, float x, float width, float size, int style,
				LinkInfo link, Bitmap image, int height) {
			this.element = element;
			this.index = index;
			this.text = text;
			this.x = x;
			this.width = width;
			this.size = size;
			this.style = style;
			this.link = link;
			this.image = image;
			this.height = height;
		}
	}

	/** Elements [start, end) of one paragraph on one line. */
	private static final class Line {
		final int paragraph;
		final int start;
		int end;
		int height;
		float textSize;
		final List<Run> runs = new ArrayList<>();

		Line(int paragraph, int start) {
			this.paragraph = paragraph;
			this.start = start;
		}
	}

	private static final class Page {
		final TextCursor start;
		TextCursor end;
		final List<Line> lines = new ArrayList<>();

		Page(TextCursor start) {
			this.start = start;
		}
	}

	private final BookView view;
	private final Context context;
	private final TextLayout fixedLayout;
	private final int fixedWidth;
	private final int fixedHeight;

	private TextModel model;
	private Page current;
	private Page next;
	private Page previous;
	private final Map<Integer, List<Line>> paragraphLines = new HashMap<>();
	private String layoutKey;
	private final Map<String, Bitmap> images = new HashMap<>();

	private final List<Selection> highlights = new ArrayList<>();
	private Selection selection;
	private TextPosition selectionStart;
	private ParagraphHit activeHit;
	private HitElement selected;
	private int stepSize;

	public PageView(BookView view) {
		this.view = view;
		this.context = view.getContext();
		this.fixedLayout = null;
		this.fixedWidth = 0;
		this.fixedHeight = 0;
	}

	/**
	 * A page view of a fixed size and layout, not bound to a BookView; margins come from the
	 * reader options.
	 */
	PageView(Context context, TextLayout layout, int width, int height) {
		this.view = null;
		this.context = context;
		this.fixedLayout = layout;
		this.fixedWidth = width;
		this.fixedHeight = height;
	}

	// ---- geometry and settings

	private TextLayout layout() {
		return view != null ? view.getTextLayout() : fixedLayout;
	}

	private Rect textArea() {
		final int width = view != null ? view.getWidth() : fixedWidth;
		final int height = view != null ? view.getMainAreaHeight() : fixedHeight;
		if (view != null) {
			return new Rect(view.getLeftInset(), view.getTopInset(),
				width - view.getRightInset(), height - view.getBottomInset());
		}
		final ReaderOptions options = ReaderOptions.getInstance(context);
		return new Rect(options.leftMargin.getValue(), options.topMargin.getValue(),
			width - options.rightMargin.getValue(), height - options.bottomMargin.getValue());
	}

	/**
	 * Drops the laid out lines and pages when the font, spacing or area changed since last time.
	 */
	private void checkLayout() {
		final TextLayout layout = layout();
		final Rect area = textArea();
		final String key = layout.fontSize + "/" + layout.lineSpacing + "/" + area.toShortString();
		if (!key.equals(layoutKey)) {
			layoutKey = key;
			paragraphLines.clear();
			pageStarts = null;
			if (current != null) {
				current = buildPage(current.start.element, current.start.word);
			}
			next = previous = null;
		}
	}

	private static Paint paintFor(float size, int style) {
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(size);
		paint.setTypeface(Typeface.defaultFromStyle(style));
		return paint;
	}

	// ---- line breaking

	private List<Line> linesOf(int paragraph) {
		List<Line> lines = paragraphLines.get(paragraph);
		if (lines == null) {
			lines = breakParagraph(paragraph);
			paragraphLines.put(paragraph, lines);
		}
		return lines;
	}

	private void closeLine(Line line, int end, int base) {
		line.end = end;
		final float size = line.textSize > 0 ? line.textSize : base;
		int height = Math.round(size * layout().lineSpacing / 100f);
		for (Run run : line.runs) {
			height = Math.max(height, run.height);
		}
		line.height = Math.max(1, height);
	}

	private List<Line> breakParagraph(int paragraph) {
		final List<Line> lines = new ArrayList<>();
		final byte kind = model.getKind(paragraph);
		if (kind == BookText.END_OF_SECTION || kind == BookText.END_OF_TEXT) {
			return lines;
		}
		final List<TextElement> elements = model.getParagraph(paragraph);
		final int base = layout().fontSize;
		final float size = kind == BookText.TITLE ? base * 1.3f : base;
		final Rect area = textArea();
		final int width = Math.max(1, area.width());
		int bold = kind == BookText.TITLE ? 1 : 0;
		int italic = 0;
		String linkTarget = null;
		LinkInfo link = null;
		boolean space = false;
		float x = 0;
		Line line = new Line(paragraph, 0);
		for (int i = 0; i < elements.size(); i++) {
			final TextElement element = elements.get(i);
			if (element instanceof WordElement || element instanceof OpdsLinkElement) {
				// Audio or video shows as a play mark.
				final String text = element instanceof WordElement ? ((WordElement) element).text : "\u25B6";
				final int style = (bold > 0 ? Typeface.BOLD : 0) | (italic > 0 ? Typeface.ITALIC : 0);
				final Paint paint = paintFor(size, style);
				final float w = paint.measureText(text);
				float gap = space && !line.runs.isEmpty() ? paint.measureText(" ") : 0;
				if (!line.runs.isEmpty() && space && x + gap + w > width) {
					closeLine(line, i, base);
					lines.add(line);
					line = new Line(paragraph, i);
					x = gap = 0;
				}
				if (link != null) {
					link.positions.add(i);
				}
				line.runs.add(new Run(element, i, text, x + gap, w, size, style, link, null, 0));
				line.textSize = Math.max(line.textSize, size);
				x += gap + w;
				space = false;
			} else if (element == TextElement.SOFT_BREAK || element == TextElement.SPACE_MARK) {
				space = true;
			} else if (element instanceof ExtraDataElement) {
				final Object target = ((ExtraDataElement) element).attributes.get("link");
				linkTarget = target != null ? target.toString() : null;
			} else if (element instanceof ControlMarkElement) {
				final ControlMarkElement mark = (ControlMarkElement) element;
				final int delta = mark.getType() == 6 ? 1 : -1;
				switch (mark.controlId) {
					case BookText.EMPHASIS:
						italic += delta;
						break;
					case BookText.STRONG:
					case BookText.HEADING:
						bold += delta;
						break;
					case BookText.INTERNAL_LINK:
					case BookText.EXTERNAL_LINK:
					case BookText.FOOTNOTE:
						link = delta > 0 && linkTarget != null ?
							new LinkInfo(linkTarget, mark.controlId) : null;
						linkTarget = null;
						break;
				}
			} else if (element == TextElement.EMPTY_LINE || element instanceof ImageElement) {
				if (!line.runs.isEmpty()) {
					closeLine(line, i, base);
					lines.add(line);
				}
				line = new Line(paragraph, i);
				if (element instanceof ImageElement) {
					final Bitmap bitmap = image((ImageElement) element);
					if (bitmap != null) {
						final float scale = Math.min(1f, Math.min(
							(float) width / bitmap.getWidth(),
							(float) Math.max(1, area.height()) / bitmap.getHeight()));
						final float w = bitmap.getWidth() * scale;
						final int h = Math.max(1, (int) (bitmap.getHeight() * scale));
						line.runs.add(new Run(element, i, null, (width - w) / 2, w, 0, 0, link, bitmap, h));
					}
				}
				closeLine(line, i + 1, base);
				lines.add(line);
				line = new Line(paragraph, i + 1);
				x = 0;
				space = false;
			}
		}
		if (!line.runs.isEmpty() || lines.isEmpty()) {
			closeLine(line, elements.size(), base);
			lines.add(line);
		} else {
			lines.get(lines.size() - 1).end = elements.size();
		}
		return lines;
	}

	private Bitmap image(ImageElement element) {
		if (images.containsKey(element.json)) {
			return images.get(element.json);
		}
		Bitmap bitmap = null;
		try (InputStream stream = element.loadImage(context).file.openInputStream()) {
			bitmap = BitmapFactory.decodeStream(stream);
		} catch (Throwable e) {
		}
		images.put(element.json, bitmap);
		return bitmap;
	}

	// ---- pagination

	private TextCursor cursor(int paragraph, int element) {
		return new TextCursor(model, paragraph, element, 0);
	}

	private static int lineIndexAt(List<Line> lines, int element) {
		for (int i = lines.size() - 1; i >= 0; i--) {
			if (lines.get(i).start <= element) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * The page that starts at the line holding the given element. An end of section closes the
	 * page it falls on; the end of text closes the last page.
	 */
	private Page buildPage(int paragraph, int element) {
		final int height = Math.max(1, textArea().height());
		int p = Math.max(0, paragraph);
		int li = -1;
		Page page = null;
		int used = 0;
		for (; p < model.size; p++, li = 0) {
			final byte kind = model.getKind(p);
			if (kind == BookText.END_OF_TEXT) {
				break;
			}
			if (kind == BookText.END_OF_SECTION) {
				if (page != null && !page.lines.isEmpty()) {
					page.end = cursor(p + 1, 0);
					return page;
				}
				continue;
			}
			final List<Line> lines = linesOf(p);
			if (li < 0) {
				li = lineIndexAt(lines, element);
			}
			for (; li < lines.size(); li++) {
				final Line line = lines.get(li);
				if (page == null) {
					page = new Page(cursor(p, line.start));
				}
				if (!page.lines.isEmpty() && used + line.height > height) {
					page.end = cursor(p, line.start);
					return page;
				}
				page.lines.add(line);
				used += line.height;
			}
		}
		if (page == null) {
			page = new Page(cursor(Math.min(Math.max(0, paragraph), model.size), 0));
		}
		page.end = cursor(p, 0);
		return page;
	}

	/**
	 * The start of the page that ends where the given cursor stands, or null at the text's start.
	 */
	private TextCursor previousStart(TextCursor start, int height) {
		int p = start.element;
		int used = 0;
		TextCursor result = null;
		boolean first = true;
		for (; p >= 0; p--) {
			if (p >= model.size) {
				continue;
			}
			final byte kind = model.getKind(p);
			if (kind == BookText.END_OF_SECTION && !first) {
				if (result != null) {
					break;
				}
				continue;
			}
			final List<Line> lines = linesOf(p);
			for (int li = lines.size() - 1; li >= 0; li--) {
				final Line line = lines.get(li);
				if (first && p == start.element && line.start >= start.word) {
					continue;
				}
				if (result != null && used + line.height > height) {
					return result;
				}
				used += line.height;
				result = cursor(p, line.start);
			}
			first = false;
		}
		return result;
	}

	private Page current() {
		if (model == null) {
			return null;
		}
		checkLayout();
		if (current == null) {
			current = buildPage(0, 0);
		}
		return current;
	}

	private Page pageFor(PageDirection direction) {
		final Page page = current();
		if (page == null) {
			return null;
		}
		switch (direction) {
			case next:
				if (next == null && !page.lines.isEmpty()) {
					next = buildPage(page.end.element, page.end.word);
				}
				return next != null && !next.lines.isEmpty() ? next : null;
			case previous:
				if (previous == null) {
					final TextCursor start = previousStart(page.start, Math.max(1, textArea().height()));
					if (start == null) {
						return null;
					}
					previous = buildPage(start.element, start.word);
				}
				return previous;
			default:
				return page;
		}
	}

	private void show(Page page) {
		current = page;
		next = previous = null;
	}

	// ---- content and position

	public void setContent(TextModel model, BookPosition position) {
		this.model = model;
		paragraphLines.clear();
		highlights.clear();
		clearSelection();
		layoutKey = null;
		show(null);
		if (model != null && position != null) {
			jumpTo(position);
		}
	}

	public TextModel getTextModel() {
		return model;
	}

	/**
	 * The current page's start; an empty cursor when there is no text.
	 */
	public TextCursor getCursor() {
		final Page page = current();
		return page != null ? page.start : new TextCursor(null, 0, 0, 0);
	}

	/**
	 * Where the current page ends: the start of the next page.
	 */
	public TextCursor getEndCursor() {
		final Page page = current();
		return page != null ? page.end : new TextCursor(null, 0, 0, 0);
	}

	/**
	 * A cursor at the position in this view's text, or null when it lies outside the text.
	 */
	public TextCursor getCursorFor(BookPosition position) {
		if (model == null || position == null || position.getStartElement() < 0 ||
				position.getStartElement() >= model.size) {
			return null;
		}
		return new TextCursor(model, position.getStartElement(), Math.max(0, position.getStartWord()),
			Math.max(0, position.getStartChar()));
	}

	/**
	 * Shows the page that starts at the line holding the position.
	 */
	public void jumpTo(BookPosition position) {
		if (position != null) {
			moveTo(position.getStartElement(), position.getStartWord(), position.getStartChar());
		}
	}

	public void moveTo(int paragraph, int element, int character) {
		if (model == null) {
			return;
		}
		checkLayout();
		show(buildPage(Math.max(0, Math.min(paragraph, model.size - 1)), Math.max(0, element)));
	}

	/**
	 * Lays out the page in that direction ahead of its painting.
	 */
	public void loadPage(PageDirection direction) {
		pageFor(direction);
	}

	public void beginTurn(PageDirection direction) {
		final Page page = direction == PageDirection.current ? null : pageFor(direction);
		if (page == null) {
			return;
		}
		final Page old = current;
		show(page);
		if (direction == PageDirection.next) {
			previous = old;
		} else {
			next = old;
		}
	}

	/**
	 * True while text is selected (after a translation the page is redrawn with it).
	 */
	public boolean hasSelection() {
		return selection != null;
	}

	/**
	 * True while a selection is being made, so a tap ends it instead of running a tap-zone action.
	 */
	public boolean isSelecting() {
		return activeHit != null;
	}

	// ---- text search: the hits of the last search, each {paragraph, element}, and the one shown

	private final List<int[]> hits = new ArrayList<>();
	private int hit = -1;

	public boolean hasForward() {
		return hit >= 0 && hit < hits.size() - 1;
	}

	public boolean hasBackward() {
		return hit > 0;
	}

	public boolean isMovable(PageDirection direction) {
		return direction == PageDirection.current ? current() != null : pageFor(direction) != null;
	}

	public boolean canScroll(boolean forward) {
		return isMovable(forward ? PageDirection.next : PageDirection.previous);
	}

	/**
	 * Mode 2 scrolls by count lines, and the step size is then the height scrolled; any other mode
	 * turns one page, whatever the count.
	 */
	public void scrollBy(boolean forward, int mode, int count) {
		if (mode != 2) {
			beginTurn(forward ? PageDirection.next : PageDirection.previous);
			return;
		}
		for (int i = 0; i < count; i++) {
			final Page page = current();
			if (page == null) {
				return;
			}
			if (forward) {
				if (page.lines.size() < 2 && pageFor(PageDirection.next) == null) {
					stepSize = 0;
					return;
				}
				final Line first = page.lines.get(0);
				stepSize = first.height;
				show(page.lines.size() > 1 ?
					buildPage(page.lines.get(1).paragraph, page.lines.get(1).start) :
					buildPage(page.end.element, page.end.word));
			} else {
				final TextCursor start = previousStart(page.start, 1);
				if (start == null) {
					stepSize = 0;
					return;
				}
				show(buildPage(start.element, start.word));
				stepSize = current.lines.isEmpty() ? 0 : current.lines.get(0).height;
			}
		}
	}

	public int getStepSize() {
		if (stepSize == 0) {
			final Page page = current();
			return page != null && !page.lines.isEmpty() ? page.lines.get(0).height : 0;
		}
		return stepSize;
	}

	/**
	 * Ends a scroll: the neighbours are laid out again from the new current page.
	 */
	public void commitScroll() {
		next = previous = null;
		stepSize = 0;
	}

	/**
	 * Ends the text search; true when it had hits.
	 */
	public boolean stopScroll() {
		final boolean had = !hits.isEmpty();
		hits.clear();
		hit = -1;
		return had;
	}

	/**
	 * Page turns are animated by the BookView's animation provider, never here.
	 */
	public boolean stopAnimation() {
		return false;
	}

	/**
	 * Shows the page that begins at the next search hit; false when there is none.
	 */
	public boolean stepForward() {
		return hasForward() && showHit(hit + 1);
	}

	public boolean stepBackward() {
		return hasBackward() && showHit(hit - 1);
	}

	private boolean showHit(int index) {
		hit = index;
		moveTo(hits.get(index)[0], hits.get(index)[1], 0);
		return true;
	}

	// ---- page numbers: the book is laid out into pages from its start, at the current layout

	private List<TextCursor> pageStarts;

	public int getStartOffset(PageDirection direction) {
		final Page page = pageFor(direction);
		return page != null ? page.start.getTextOffset() : 0;
	}

	public int getPageLength(PageDirection direction) {
		final Page page = pageFor(direction);
		return page != null ? page.end.getTextOffset() : 0;
	}

	public int getScrollRange() {
		return model != null ? model.getLength(model.size - 1) : 0;
	}

	/**
	 * The starts of the pages met when the book is turned page by page from its start.
	 */
	private List<TextCursor> pageStarts() {
		checkLayout();
		if (pageStarts == null) {
			final List<TextCursor> starts = new ArrayList<>();
			for (Page page = buildPage(0, 0); !page.lines.isEmpty(); page = buildPage(page.end.element, page.end.word)) {
				starts.add(page.start);
			}
			pageStarts = starts;
		}
		return pageStarts;
	}

	/**
	 * A page's number: that of the last of those pages that begins before this page ends.
	 */
	private int pageNumber(Page page) {
		final int index = Collections.binarySearch(pageStarts(), page.end, PageView::compare);
		return Math.max(1, index >= 0 ? index : -index - 1);
	}

	public PagePosition getPagePosition(boolean current) {
		final Page page = current();
		return page == null ? new PagePosition(1, 1) :
			new PagePosition(pageNumber(page), Math.max(1, pageStarts().size()));
	}

	/**
	 * The reading progress the library stores with the book: the current page of the page count.
	 */
	public ReadingProgress getPosition() {
		final PagePosition pages = getPagePosition(true);
		return new ReadingProgress(pages.currentPage, pages.pageCount);
	}

	/**
	 * Goes to the page with that number, counted as getPagePosition counts.
	 */
	public void scrollTo(int page) {
		final List<TextCursor> starts = model != null ? pageStarts() : null;
		if (starts == null || starts.isEmpty()) {
			return;
		}
		final TextCursor start = starts.get(Math.max(1, Math.min(page, starts.size())) - 1);
		moveTo(start.element, start.word, 0);
	}

	/**
	 * The number of the page shown when the view jumps to the paragraph's start.
	 */
	public int findPageIndex(int paragraph, boolean exact) {
		if (model == null) {
			return -1;
		}
		checkLayout();
		return pageNumber(buildPage(paragraph, 0));
	}

	/**
	 * Searches the text (ignoring case) for the words given and returns the number of hits; the
	 * first on or after the current page is shown by refreshState, on the UI thread.
	 */
	public int indexOfAnchor(String text) {
		stopScroll();
		final String pattern = text.trim();
		if (model == null || pattern.isEmpty()) {
			return 0;
		}
		final TextCursor start = current != null ? current.start : null;
		for (TextRange range : model.search(pattern, true)) {
			// The element index of the word the hit begins in.
			final List<TextElement> paragraph = model.getParagraph(range.paragraph);
			int element = 0;
			for (int e = 0; e < paragraph.size(); ++e) {
				if (paragraph.get(e) instanceof WordElement && ((WordElement) paragraph.get(e)).offset <= range.offset) {
					element = e;
				}
			}
			final int p = range.paragraph;
			if (hit == -1 && (start == null || p > start.getParagraphIndex() || p == start.getParagraphIndex() && element >= start.getElementIndex())) {
				hit = hits.size();
			}
			hits.add(new int[] { p, element });
		}
		if (hit == -1 && !hits.isEmpty()) {
			hit = 0;
		}
		return hits.size();
	}

	/**
	 * True when the later position lies on the page that starts at the earlier one's line.
	 */
	public boolean sameBookPage(BookPosition a, BookPosition b) {
		if (model == null || a == null || b == null) {
			return false;
		}
		BookPosition first = a;
		BookPosition second = b;
		if (compare(b, a) < 0) {
			first = b;
			second = a;
		}
		checkLayout();
		final Page page = buildPage(first.getStartElement(), first.getStartWord());
		return compare(second, page.end) < 0;
	}

	public void clearCache() {
		paragraphLines.clear();
		images.clear();
		layoutKey = null;
		if (current != null) {
			current = buildPage(current.start.element, current.start.word);
		}
		next = previous = null;
	}

	/**
	 * Lays the current page out again with the present settings, and shows the search hit if there
	 * is one; false without text.
	 */
	public boolean refreshState() {
		if (model == null) {
			return false;
		}
		clearCache();
		if (hit >= 0) {
			showHit(hit);
		}
		return true;
	}

	private static int compare(BookPosition a, BookPosition b) {
		if (a.getStartElement() != b.getStartElement()) {
			return Integer.compare(a.getStartElement(), b.getStartElement());
		}
		if (a.getStartWord() != b.getStartWord()) {
			return Integer.compare(a.getStartWord(), b.getStartWord());
		}
		return Integer.compare(a.getStartChar(), b.getStartChar());
	}

	// ---- painting

	public String getPageKey(PageDirection direction, int offset) {
		final Page page = pageFor(direction);
		if (page == null) {
			return null;
		}
		return System.identityHashCode(model) + ":" + page.start.element + "." + page.start.word +
			":" + offset + ":" + layoutKey + ":" + highlights.hashCode() + ":" + selection + ":" + readAloudKey();
	}

	/**
	 * Paints the page of that direction moved down by offset px; returns its key, or null when
	 * there is no such page. A PageDrawer also records the painted words in its state.
	 */
	public String renderPage(Canvas canvas, PageDirection direction, PageLayout layout, int offset) {
		final Page page = pageFor(direction);
		if (page == null) {
			return null;
		}
		int color = Color.BLACK;
		if (view != null) {
			layout.drawTo(canvas, view.getPainter());
			color = view.getPainter().getTextColor();
		} else {
			canvas.drawColor(Color.WHITE);
		}
		final Rect area = textArea();
		final Paint fill = new Paint();
		float top = area.top + offset;
		for (Line line : page.lines) {
			final float baseline = top + line.height - (line.height - line.textSize) / 2 - line.textSize * 0.2f;
			for (Run run : line.runs) {
				final RectF box = new RectF(area.left + run.x, top, area.left + run.x + run.width, top + line.height);
				for (Selection range : rangesToPaint()) {
					if (covers(range, line.paragraph, run.index)) {
						fill.setColor(range.getColor());
						canvas.drawRect(box, fill);
					}
				}
				if (run.image != null) {
					canvas.drawBitmap(run.image, null, new RectF(box.left, top, box.right, top + run.height), null);
					continue;
				}
				final Paint paint = paintFor(run.size, run.style);
				paint.setColor(run.link != null ? Color.rgb(0x20, 0x50, 0xC0) : color);
				canvas.drawText(run.text, box.left, baseline, paint);
				if (layout instanceof PageDrawer) {
					((PageDrawer) layout).state.add(run.text, box.left, baseline, run.size, run.style, paint.getColor());
				}
			}
			top += line.height;
		}
		return getPageKey(direction, offset);
	}

	private List<Selection> rangesToPaint() {
		final List<Selection> ranges = new ArrayList<>(highlights);
		final Selection read = readAloud();
		if (read != null) {
			ranges.add(read);
		}
		if (selection != null) {
			ranges.add(selection);
		}
		return ranges;
	}

	/**
	 * The sentence being read aloud, in the main text while the read-aloud highlight is shown.
	 */
	private Selection readAloud() {
		final TtsManager tts = TtsManager.getInstance(context);
		final TextPosition start = tts.highlightStart;
		final TextPosition end = tts.highlightEnd;
		return view != null && view.mainView == this && tts.highlightVisible && start != null && end != null ?
			new Selection(start, end, null) : null;
	}

	private String readAloudKey() {
		final Selection read = readAloud();
		return read != null ? read.start.hashCode() + "-" + read.end.hashCode() : "";
	}

	private static boolean covers(Selection range, int paragraph, int index) {
		final TextPosition at = new TextPosition(paragraph, index, 0);
		return compare(range.start, at) <= 0 && compare(at, range.end) <= 0;
	}

	/**
	 * Frames the selected element on the current page.
	 */
	public void drawOverlay(Canvas canvas, PageDirection direction) {
		if (direction != PageDirection.current || selected == null || selected.bounds == null) {
			return;
		}
		final Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
		canvas.drawRect(selected.bounds, paint);
	}

	// ---- highlights and selection

	public void addHighlight(Selection highlight) {
		if (highlight != null) {
			highlights.add(highlight);
		}
	}

	/**
	 * Removes the highlights of that type; true when there were any.
	 */
	public boolean removeHighlights(Class type) {
		return highlights.removeIf(type::isInstance);
	}

	/**
	 * Brings the highlight's start into view unless the current page shows it already.
	 */
	public void showElement(Selection highlight) {
		final Page page = current();
		if (highlight == null || page == null) {
			return;
		}
		if (compare(highlight.start, page.start) < 0 || compare(highlight.start, page.end) >= 0) {
			jumpTo(highlight.start);
		}
	}

	public Selection getSelection() {
		return selection;
	}

	/**
	 * The selection handle being dragged, or null when no selection is in progress.
	 */
	public ParagraphHit getActiveHit() {
		return activeHit;
	}

	public void clearSelection() {
		selection = null;
		selectionStart = null;
		activeHit = null;
		selected = null;
	}

	public HitElement getSelectedElement() {
		return selected;
	}

	public void select(HitElement element) {
		selected = element;
	}

	/**
	 * Starts a selection at the word under the point, or extends the one in progress to it.
	 */
	public ParagraphHit getParagraphAt(int x, int y) {
		return selectTo(getElementAt(x, y));
	}

	/**
	 * Like getParagraphAt, with the nearest word whose box lies within the squared distance.
	 */
	public ParagraphHit getParagraphNear(int x, int y, float maxDistance2) {
		HitElement best = null;
		float bestDistance = maxDistance2;
		for (HitElement hit : hits()) {
			if (hit.element instanceof ImageEntry) {
				continue;
			}
			final float dx = x < hit.bounds.left ? hit.bounds.left - x : Math.max(0, x - hit.bounds.right);
			final float dy = y < hit.bounds.top ? hit.bounds.top - y : Math.max(0, y - hit.bounds.bottom);
			final float distance = dx * dx + dy * dy;
			if (distance <= bestDistance) {
				bestDistance = distance;
				best = hit;
			}
		}
		return selectTo(best);
	}

	private ParagraphHit selectTo(HitElement hit) {
		if (hit == null || hit.element instanceof ImageEntry) {
			return null;
		}
		final TextPosition at = new TextPosition(hit.paragraph, hit.index, 0);
		if (selectionStart == null || activeHit == null) {
			selectionStart = at;
		}
		final TextPosition start = compare(selectionStart, at) <= 0 ? selectionStart : at;
		final TextPosition end = compare(selectionStart, at) <= 0 ? at : selectionStart;
		selection = new Selection(start, end, textBetween(start, new TextPosition(end.element, end.word + 1, 0)));
		for (HitElement h : hits()) {
			if (covers(selection, h.paragraph, h.index)) {
				selection.rects.add(h.bounds);
			}
		}
		activeHit = new ParagraphHit(hit.paragraph, hit.index, hit.bounds);
		return activeHit;
	}

	/**
	 * Near the bottom of the text area a held selection scrolls forward, near the top back.
	 */
	public ScrollDirection getTouchDirection(ParagraphHit hit, int x, int y) {
		final Rect area = textArea();
		final int line = hit != null && hit.bounds != null ? hit.bounds.height() : layout().fontSize;
		if (y > area.bottom - line) {
			return ScrollDirection.forward;
		}
		if (y < area.top + line) {
			return ScrollDirection.back;
		}
		return ScrollDirection.none;
	}

	/**
	 * The tap zones: the left third of the view turns back, the right third forward.
	 */
	public ScrollDirection getDirectionAt(int x, int y) {
		final int width = view != null ? view.getWidth() : fixedWidth;
		if (x < width / 3) {
			return ScrollDirection.back;
		}
		if (x > width * 2 / 3) {
			return ScrollDirection.forward;
		}
		return ScrollDirection.none;
	}

	public boolean containsPoint(int x, int y) {
		return textArea().contains(x, y);
	}

	// ---- elements under a point

	private List<HitElement> hits() {
		final List<HitElement> hits = new ArrayList<>();
		final Page page = current();
		if (page == null) {
			return hits;
		}
		final Rect area = textArea();
		int top = area.top;
		for (Line line : page.lines) {
			for (Run run : line.runs) {
				hits.add(new HitElement(entry(run, line.paragraph), line.paragraph, run.index, new Rect(
					(int) (area.left + run.x), top, (int) Math.ceil(area.left + run.x + run.width),
					top + line.height), run.link));
			}
			top += line.height;
		}
		return hits;
	}

	/**
	 * What a tap can act on: a link, a word (to translate) or an image.
	 */
	private Span entry(Run run, int paragraph) {
		final FixedPosition position = new FixedPosition(paragraph, run.index, 0);
		if (run.link != null) {
			return new RangeEntry(position, run.link);
		}
		if (run.element instanceof OpdsLinkElement) {
			return new MapEntry(position, (OpdsLinkElement) run.element);
		}
		if (run.element instanceof org.zenvovel.text.TextDatabase.ImageElement) {
			return new ImageEntry(position, new app.selection.ImageElement(
				((org.zenvovel.text.TextDatabase.ImageElement) run.element).loadImage(context)));
		}
		return new TitleEntry(position, new TitleElement(run.text));
	}

	/**
	 * The word or image drawn at the point of the current page, or null.
	 */
	public HitElement getElementAt(int x, int y) {
		for (HitElement hit : hits()) {
			if (hit.bounds.contains(x, y)) {
				return hit;
			}
		}
		return null;
	}

	/**
	 * The element of the current page the keyboard cursor moves to from the selected one: the next
	 * or previous matching element in reading order, or for up and down the nearest matching one
	 * on another line. With nothing selected, the first (leftToRight, down) or last matching one.
	 * Null when none matches.
	 */
	public HitElement findNextElement(app.list.Direction direction, HitElement.Filter filter) {
		final List<HitElement> hits = hits();
		final boolean forward = direction == app.list.Direction.leftToRight || direction == app.list.Direction.down;
		if (!forward) {
			Collections.reverse(hits);
		}
		boolean passed = selected == null;
		for (HitElement hit : hits) {
			if (!passed) {
				passed = hit.paragraph == selected.paragraph && hit.index == selected.index;
				continue;
			}
			if (!filter.matches(hit)) {
				continue;
			}
			if (selected != null && (direction == app.list.Direction.down && hit.bounds.top < selected.bounds.bottom
					|| direction == app.list.Direction.up && hit.bounds.bottom > selected.bounds.top)) {
				continue;
			}
			return hit;
		}
		return null;
	}

	public HitElement findElement(int x, int y, HitElement.Filter filter) {
		final HitElement hit = getElementAt(x, y);
		return hit != null && filter.matches(hit) ? hit : null;
	}

	public HitTarget getHitTargetAt(int x, int y) {
		final HitElement hit = getElementAt(x, y);
		if (hit == null) {
			return HitTarget.nothing;
		}
		if (hit.link != null) {
			return HitTarget.link;
		}
		return hit.element instanceof ImageEntry ? HitTarget.image : HitTarget.word;
	}

	/**
	 * The words from start up to (not including) end, a space at each break and a new line
	 * between paragraphs.
	 */
	String textBetween(TextPosition start, TextPosition end) {
		final StringBuilder text = new StringBuilder();
		if (model == null) {
			return "";
		}
		for (int p = Math.max(0, start.element); p < model.size && p <= end.element; p++) {
			final List<TextElement> elements = model.getParagraph(p);
			final int from = p == start.element ? start.word : 0;
			final int to = p == end.element ? Math.min(end.word, elements.size()) : elements.size();
			boolean space = false;
			if (text.length() > 0 && from < to) {
				text.append('\n');
			}
			for (int i = from; i < to; i++) {
				final TextElement element = elements.get(i);
				if (element instanceof WordElement) {
					if (space && text.length() > 0) {
						text.append(' ');
					}
					text.append(((WordElement) element).text);
					space = false;
				} else if (element == TextElement.SOFT_BREAK || element == TextElement.SPACE_MARK) {
					space = true;
				}
			}
		}
		return text.toString();
	}
}
