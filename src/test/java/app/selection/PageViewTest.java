/*
 * Builds a small FB2 book in memory and loads its TextModel through the library and TextDatabase.
 * Each test then makes a fresh PageView at 400 by 500 pixels with a chosen font size, and checks
 * paging, jumps, hit-testing and rendering against it. Turning a page changes the view, so tests
 * that need a clean start build a new view.
 */
package app.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.config.ReaderOptions;
import app.list.PageDirection;
import app.position.FixedPosition;
import app.render.PageLayout;
import org.zenvovel.book.Book;
import org.zenvovel.library.ProviderLibrary;
import org.zenvovel.text.TextDatabase;
import org.zenvovel.text.TextDatabase.TextModel;
import org.zenvovel.text.TextDatabase.WordElement;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageViewTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private TextModel model;

	/**
	 * Resets the shared test state, then writes two sections, each with a title and 12 paragraphs,
	 * and loads the model that every test shares.
	 */
	@Before
	public void openBook() throws Exception {
		org.zenvovel.TestState.reset(context);
		final StringBuilder body = new StringBuilder();
		for (int s = 1; s <= 2; s++) {
			// The title has no space, so its only word is "Chapter1", which the tests look for.
			body.append("<section><title><p>Chapter").append(s).append("</p></title>");
			for (int p = 0; p < 12; p++) {
				// Each paragraph is long enough to wrap and has styled words, so lines hold mixed
				// elements.
				body.append("<p>Para").append(s).append('x').append(p)
					.append(" has <emphasis>some</emphasis> <strong>words</strong> in it, enough to fill")
					.append(" more than one line of text on a small page.</p>");
			}
			body.append("</section>");
		}
		final File file = new File(context.getFilesDir(), "pages.fb2");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\">"
				+ "<description><title-info><book-title>Pages</book-title><lang>en</lang></title-info></description>"
				+ "<body>" + body + "</body></FictionBook>").getBytes(StandardCharsets.UTF_8));
		}
		final Book book = ProviderLibrary.getInstance(context).getBookByUri(Uri.fromFile(file));
		final TextDatabase db = new TextDatabase(context);
		db.setBook(book);
		// Failing here stops every test early, before it can fail later on a null model.
		model = db.loadModel(null);
		assertNotNull(model);
	}

	/**
	 * The width and height match the 400 by 500 bitmap in findsTheWordDrawnAtAPoint.
	 */
	private PageView view(int fontSize) {
		final PageView view = new PageView(context, new TextLayout(fontSize, 120), 400, 500);
		view.setContent(model, null);
		return view;
	}

	// Turns the page as the reading view does; false on the first or last page.
	private static boolean step(PageView view, PageDirection direction) {
		if (!view.isMovable(direction)) {
			return false;
		}
		view.beginTurn(direction);
		return true;
	}

	/**
	 * Starts at 1 for the page shown and adds one for each turn that succeeds. The view is left on
	 * the last page, which firstAndLastPages relies on.
	 */
	private static int countPages(PageView view) {
		int pages = 1;
		while (step(view, PageDirection.next)) {
			pages++;
		}
		return pages;
	}

	/** The first word at or after the cursor in its paragraph. */
	private static String wordAt(TextModel model, TextCursor cursor) {
		// Looks from the cursor's word to the end of the paragraph and skips elements that are not
		// words. It returns null when none are left.
		for (Object element : model.getParagraph(cursor.element).subList(cursor.word, model.getParagraph(cursor.element).size())) {
			if (element instanceof WordElement) {
				return ((WordElement) element).text;
			}
		}
		return null;
	}

	/**
	 * The start of page two must equal the end of page one, and turning back must restore the
	 * first cursor exactly.
	 */
	@Test
	public void laysOutSeveralPagesAndTurnsThem() {
		final PageView view = view(20);
		final TextCursor start = view.getCursor();
		// Paragraph 0 is the section's start mark, which takes no line.
		assertEquals("Chapter1", wordAt(model, start));
		final TextCursor end = view.getEndCursor();
		assertTrue(view.isMovable(PageDirection.next));
		view.beginTurn(PageDirection.next);
		assertEquals(end, view.getCursor());
		assertTrue(view.getStartOffset(PageDirection.current) > 0);
		view.beginTurn(PageDirection.previous);
		assertEquals(start, view.getCursor());
		// Uses a new view, because this one has been turned.
		assertTrue(countPages(view(20)) > 3);
	}

	/**
	 * A page laid out backwards from the third page may hold more lines than the page laid out
	 * forwards. So its start is compared by element, then by word, and may come at or before the
	 * second page's start.
	 */
	@Test
	public void previousPageEndsWherePageStarts() {
		final PageView forward = view(20);
		step(forward, PageDirection.next);
		final TextCursor second = forward.getCursor();
		step(forward, PageDirection.next);
		final TextCursor third = forward.getCursor();
		// A fresh view shown at the third page lays out the one before it backwards.
		final PageView view = view(20);
		view.jumpTo(third);
		step(view, PageDirection.previous);
		// It holds at least the second page's lines (more when they leave room) and ends where the third starts.
		final TextCursor start = view.getCursor();
		assertTrue(start.element < second.element || start.element == second.element && start.word <= second.word);
		assertEquals(third, view.getEndCursor());
	}

	/**
	 * The cursor lands on paragraph 7 at word 6 or earlier, because the page that contains the
	 * position starts at or before it. The last check expects paragraph 7 to lie past the first
	 * page at this font size.
	 */
	@Test
	public void jumpShowsThePosition() {
		final PageView view = view(20);
		view.jumpTo(new FixedPosition(7, 6, 0));
		final TextCursor cursor = view.getCursor();
		assertEquals(7, cursor.element);
		assertTrue(cursor.word <= 6);
		assertTrue(view.sameBookPage(cursor, new FixedPosition(7, 6, 0)));
		assertNotNull(wordAt(model, cursor));
		assertTrue(view.isMovable(PageDirection.previous));
	}

	/**
	 * Checks only that the larger size needs more pages; it does not test exact counts.
	 */
	@Test
	public void largerFontGivesMorePages() {
		assertTrue(countPages(view(30)) > countPages(view(20)));
	}

	/**
	 * Draws the page, then tests a point 3 pixels right of the left margin and 15 pixels below the
	 * top margin. That point falls on the first line drawn, the "Chapter1" title.
	 */
	@Test
	public void findsTheWordDrawnAtAPoint() {
		final PageView view = view(20);
		final Bitmap bitmap = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
		assertNotNull(view.renderPage(new Canvas(bitmap), PageDirection.current,
			new PageLayout(context, new PageLayout.PageLayoutSize(400, 500, 400, 500, 0, 0), 0), 0));
		final ReaderOptions options = ReaderOptions.getInstance(context);
		final int x = options.leftMargin.getValue() + 3;
		final int y = options.topMargin.getValue() + 15;
		final HitElement hit = view.getElementAt(x, y);
		assertNotNull(hit);
		assertEquals("Chapter1", ((entry.TitleEntry) hit.element).title);
		assertEquals(HitTarget.word, view.getHitTargetAt(x, y));
		// Scans the hit box for any pixel that is not white, which shows the bounds returned lie
		// over text that was really drawn.
		boolean inked = false;
		for (int i = hit.bounds.left; i < hit.bounds.right; i++) {
			for (int j = hit.bounds.top; j < hit.bounds.bottom; j++) {
				inked |= bitmap.getPixel(i, j) != Color.WHITE;
			}
		}
		assertTrue(inked);
		// The point (1, 499) is in the bottom-left margin, where nothing is drawn, so no element
		// is found.
		assertEquals(null, view.getElementAt(1, 499));
	}

	/**
	 * Page numbers from getPagePosition count from 1. countPages leaves the view on the last page,
	 * where currentPage equals pageCount.
	 */
	@Test
	public void firstAndLastPages() {
		final PageView view = view(20);
		assertFalse(view.isMovable(PageDirection.previous));
		assertFalse(step(view, PageDirection.previous));
		assertEquals(1, view.getPagePosition(true).currentPage);
		countPages(view);
		assertFalse(view.isMovable(PageDirection.next));
		assertFalse(step(view, PageDirection.next));
		assertEquals(view.getPagePosition(true).pageCount, view.getPagePosition(true).currentPage);
		// There is no page after the last one, so rendering the next page returns null.
		assertEquals(null, view.renderPage(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)),
			PageDirection.next, null, 0));
	}
}
