/*
 * Displays a book in an Android reader view with two page views: the main text, and a secondary
 * view for separately named text models reached through links or bookmarks. activeView points at
 * whichever of the two is shown. openBookModel loads text through TextDatabase, and pages are
 * drawn from a BitmapCache whose entries come from getPageBitmapKey. While rendering, the main
 * view's per-page PageState objects are kept in pageStates, and rotatePageCache shifts them on
 * each turn. Page turns and neighbour preloading run in order on one worker thread, while touch
 * input schedules DelayedPageTurn tasks guarded by lock. Most navigation methods end by redrawing
 * and writing the main view's position back to the BookModel.
 */
package app.bookview;

import position.BookPosition;
import app.position.FixedPosition;
import textposition.ModelLabel;
import position.SelectionRange;

import app.selection.CursorWrapper;
import app.selection.HitElement;
import app.selection.HitTarget;
import app.selection.PageDescriber;
import app.selection.PageView;
import app.selection.ScrollDirection;
import app.selection.Selection;
import app.selection.TextCursor;
import app.selection.TextLayout;

import app.config.PagePainter;

import app.list.LifecycleRegistry;
import app.list.LinkMatcher;
import app.list.PageDirection;
import app.list.ScreenInfo;

import app.footer.ModernFooter;
import app.footer.OldStyleFooter;
import app.language.LanguageManager;
import app.statusbar.StatusBar;
import app.style.BaseStyle;
import app.style.StyleLoader;
import app.text.TextSnippet;
import app.toc.ContentsTree;
import toc.TextSpan;

import entry.BookRef;
import entry.MapEntry;
import entry.RangeEntry;
import entry.TextEntry;

import app.render.PagePosition;
import app.render.PageDrawer;
import app.render.PageLayout;
import app.render.PageState;
import app.render.ParagraphHit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Parcelable;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.zenvovel.book.Book;
import org.zenvovel.book.Bookmark;
import org.zenvovel.book.HighlightingStyle;
import org.zenvovel.format.BookException;
import org.zenvovel.format.BookOpeningError;
import org.zenvovel.format.BookOpeningException;
import org.zenvovel.text.BookLoadingInProgressException;
import org.zenvovel.text.TextDatabase;
import org.zenvovel.text.TextDatabase.TextModel;
import org.zenvovel.text.lcp.DRMInfo;
import org.zenvovel.widget.AnimationProvider;
import org.zenvovel.widget.BitmapCache;
import org.zenvovel.widget.Footer;
import org.zenvovel.widget.ReaderView;

/**
 * Subclasses supply the text layout and the BookModel built for a Book. Everything else, including
 * input, caching and bookmarks, is handled here on top of ReaderView.
 */
public abstract class BookView extends ReaderView {
   /**
    * Selects the view whose position getSlotPosition reports. active follows activeView and is
    * also the default branch.
    */
   public static enum PageSlot { main, secondary, active };

   /**
    * Source of text models, link labels and the table of contents for the currently set book.
    * openBookModel sets it.
    */
   private final TextDatabase bookLoader;

   /**
    * A single thread, so page turns and preloads queued by startPageTurn and
    * loadAdjacentPagesAsync run one at a time, in submission order, away from the UI thread.
    */
   private final ExecutorService worker =
      Executors.newSingleThreadExecutor();

   /**
    * Volatile because the worker thread reads it while the UI thread may replace it in
    * openBookModel.
    */
   private volatile BookModel bookModel;
   /**
    * Main-view page states by direction. Rendering in keyFor writes to it, and rotatePageCache
    * changes it on the worker thread, so the map is synchronized.
    */
   private final Map<PageDirection, PageState> pageStates =
           Collections.synchronizedMap(new HashMap<>());

   public final PageView mainView = new PageView(this);
   final PageView secondaryView = new PageView(this);
   /**
    * Only switchToSecondary reassigns this, choosing between mainView and secondaryView.
    */
   public volatile PageView activeView = mainView;

   /**
    * Null means not loaded yet. A plain Object records that loading found no table of contents, so
    * getContentsTree doesn't retry. openBookModel resets it to null.
    */
   private volatile Object contentsTree;
   /**
    * Guards pendingTap in updateTouch and cancelPendingTap.
    */
   private final Object lock = new Object();
   /**
    * Non-null only during a scroll gesture, where it holds the remainder not yet applied as whole
    * steps. While it is set, adjacent pages are not preloaded and bitmaps use createPageLayout
    * instead of createDrawer.
    */
   private volatile Integer scrollOffset;
   /**
    * Difference between the last two offsets passed to setScrollOffset. Its sign chooses the snap
    * threshold in finishScrollGesture.
    */
   private volatile Integer scrollStep;
   /**
    * Set by openLink after a jump inside the main text, so returnFromLink can go back within
    * 120000 ms.
    */
   private volatile PendingPosition pendingRestore;
   /**
    * Footer built for the current scroll setting. getFooter replaces it when the setting changes.
    */
   private StatusBar footerView;

   /**
    * Kept in the order added. runHighlightPlugin and runBookmarkPlugin stop at the first plugin
    * that accepts.
    */
   private final List<HighlightPlugin> plugins = new ArrayList<>();

   public BookView(Context context, AttributeSet attrs) {
      super(context, attrs);

      bookLoader = new TextDatabase(context);
      setupInput();
   }

   /**
    * Enables focus, click and long-click handling, so touch and long-press events reach this view.
    */
   private void setupInput() {
      setFocusableInTouchMode(true);
      setClickable(true);
      setLongClickable(true);
   }

   private void finishPageTurn() {
      onReady();
   }

   /**
    * Runs on the worker thread through startPageTurn. It shifts the cached states, stops the
    * animation and requests a redraw. finishPageTurn is posted so that onReady runs on the view's
    * thread.
    */
   private void turnPage(PageDirection dir) {
      rotatePageCache(dir);
      getAnimationProvider().stop();
      redraw();
      post(() -> finishPageTurn());
   }

   /**
    * When drawFooter reported false, the page position is recomputed and redrawn first. Neighbours
    * are rendered into the cache only when no scroll gesture is in progress.
    */
   private void loadAdjacentPages(boolean found) {
      PageView active = activeView;
      if (!found) {
         active.getPagePosition(true);
         redraw();
      }
      if (scrollOffset == null) {
         prepareView(active, PageDirection.next);
         prepareView(active, PageDirection.previous);
      }
   }

   /**
    * Queues the load behind any page turn already waiting on the worker.
    */
   private void loadAdjacentPagesAsync(boolean found) {
      worker.execute(() -> loadAdjacentPages(found));
   }

   /**
    * Adds a highlight for each bookmark whose label matches the model's name. A bookmark without
    * an end position is first resolved against the view. The view itself is handed to the element
    * only when the model has no name. One redraw follows the whole loop.
    */
   private void addBookmarkHighlights(TextModel model, PageView view,
                                      HashMap<Integer, HighlightingStyle> styles, List<Bookmark> bookmarks) {
      for (Bookmark bm : bookmarks) {
         if (LinkMatcher.safeEquals(model.name, bm.label)) {
            if (bm.getEndPosition() == null) {
               BookmarkResolver.resolve(bm, view);
            }
            view.addHighlight(BookmarkElement.create(
               bm, styles.get(bm.getStyleId()),
               model.name == null ? view : null,
               getBookModel()));
         }
      }
      redraw();
   }

   /**
    * If the cache cannot draw the current page, drawPageContent paints the fallback and no
    * preloading starts. Otherwise the footer is drawn and neighbour loading is queued.
    */
   private void drawPage(Canvas canvas) {
      if (!bitmapCache.drawCached(
              getPageBitmapKey(PageDirection.current),
              canvas, 0, 0, paint)) {
         drawPageContent(canvas);
         return;
      }
      boolean found = drawFooter(canvas, null);
      // post delays the work until after this draw pass. The load itself then runs on the worker.
      post(() -> loadAdjacentPagesAsync(found));
   }

   /**
    * Saves the main position on every turn. Only the main view shifts the cached page states, so a
    * secondary view never touches pageStates. The slot being overwritten must be copied before
    * it is replaced. The emptied slot is filled again when its bitmap is next rendered.
    */
   private synchronized void rotatePageCache(PageDirection dir) {
      activeView.beginTurn(dir);
      BookModel book = getBookModel();
      if (book != null) {
         book.setTextPosition(getSlotPosition(PageSlot.main));
      }
      if (!isMainView()) {
         return;
      }
      switch (dir) {
         // Going back, the old current page becomes next and the old previous becomes current. The
         // previous slot stays empty until its bitmap is rendered.
         case previous:
            pageStates.put(PageDirection.next,
                            pageStates.get(PageDirection.current));
            pageStates.put(PageDirection.current,
                            pageStates.get(PageDirection.previous));
            pageStates.remove(PageDirection.previous);
            break;
         case next:
            // Going forward, old current becomes previous and old next becomes current. For
            // example, with states A, B and C in previous, current and next, the result is B, C
            // and nothing.
            pageStates.put(PageDirection.previous,
                            pageStates.get(PageDirection.current));
            pageStates.put(PageDirection.current,
                            pageStates.get(PageDirection.next));
            pageStates.remove(PageDirection.next);
            break;
         default:
            break;
      }
      PageState page = pageStates.get(PageDirection.current);
      // The new current page's state is stored under the book id, which is where PageState.draw in
      // drawPageContent reads it.
      if (book != null && page != null) {
         page.save(getContext(), book.book.getId());
      }
   }

   public abstract TextLayout getTextLayout();

   /**
    * Loads the page in the given direction, sizes the cache to the current width and main-area
    * height, then fetches or renders its bitmap so it is ready before it is shown.
    */
   private void prepareView(PageView view, PageDirection dir) {
      view.loadPage(dir);
      bitmapCache.resize(getWidth(), getMainAreaHeight());
      bitmapCache.getOrRender(getPageBitmapKey(dir));
   }

   @Override
   public HashMap getPageMap(ContentsTree tree) {
      HashMap map = new HashMap();
      for (TextSpan span : tree.spans) {
         if (span.id == null || span.id == -1) {
            continue;
         }
         map.put(span.id, mainView.findPageIndex(span.id, true));
      }
      return map;
   }

   /**
    * Saves the current position as a recent bookmark with a snippet length of 30. Nothing is saved
    * without a book or outside the main view.
    */
   private void addRecentBookmark() {
      BookModel model = getBookModel();
      if (model == null || !isMainView()) {
         return;
      }
      updateRecentBookmarks(model, createBookmark(30, false));
   }

   /**
    * Records the given cursor, rather than the current page, as a recent bookmark. Null or empty
    * cursors are ignored.
    */
   private void addBookmarkAt(TextCursor position) {
      BookModel model = getBookModel();
      if (model == null || position == null || position.isEmpty()) {
         return;
      }

      updateRecentBookmarks(model, new Bookmark(model.book,
              null, TextSnippet.create(position, 30),
              model.getDefaultStyleId(), false));
   }

   /**
    * An equal bookmark already present is removed first, so re-adding does not duplicate it. After
    * sorting the model's bookmarks with LatestTimestampComparator, every entry from index 3 on is
    * removed. With five bookmarks, the ones at indices 3 and 4 go.
    */
   private void updateRecentBookmarks(BookModel model, Bookmark bookmark) {
      if (bookmark == null) {
         return;
      }
      for (Bookmark bm : model.getBookmarks()) {
         if (bookmark.equals(bm)) {
            model.removeBookmark(bm);
         }
      }
      model.addBookmark(bookmark);
      final int maxCount = 3;
      List<Bookmark> bookmarks =
         new ArrayList<>(model.getBookmarks());
      Collections.sort(bookmarks,
         new Bookmark.LatestTimestampComparator());
      for (int i = maxCount; i < bookmarks.size(); i++) {
         model.removeBookmark(bookmarks.get(i));
      }
   }

   /**
    * A null position is ignored. Otherwise the active view jumps and the main position is saved.
    */
   public final void jumpToPosition(BookPosition position) {
      if (position != null) {
         activeView.jumpTo(position);
         redraw();
         BookModel model = getBookModel();
         if (model != null) {
            model.setTextPosition(getSlotPosition(PageSlot.main));
         }
      }
   }

   /**
    * Gives the scrollbar thumb size as page length minus start offset, with a floor of 1 so the
    * extent never reaches zero. For example, length 500 with start 480 gives 20, and length 480
    * with start 480 gives 1. In scroller-as-progress mode the offset counts as 0.
    */
   private int getPageExtent(PageView view, PageDirection dir) {
      int offset = isScrollerAsProgress() ?
        0 : view.getStartOffset(dir);
      return Math.max(1, view.getPageLength(dir) - offset);
   }

   /**
    * In scroller-as-progress mode the offset is always 0, matching getPageExtent.
    */
   private int getPageOffset(PageView view, PageDirection direction) {
      return isScrollerAsProgress() ?
         0 : view.getStartOffset(direction);
   }

   /**
    * With an anchor, the named model is loaded into the secondary view, which becomes active only
    * if the model exists. Otherwise the main view is selected and the method returns false. A null
    * anchor selects the main view and returns true.
    */
   private boolean switchToSecondary(String anchor) {
      hideHint();
      if (anchor != null) {
         TextModel model = bookLoader.findModel(anchor);
         secondaryView.setContent(model, null);
         if (model != null) {
            setBookmarkHighlightings(secondaryView);
            activeView = secondaryView;
            return true;
         }
      }
      activeView = mainView;
      return anchor == null;
   }

   /**
    * The book is installed and redrawn before loading. Loading retries every 50 ms while
    * TextDatabase reports it is still in progress. A null text model clears the main view and
    * throws BookOpeningException. Either way the method finishes with the main view active, the
    * secondary view emptied and the contents cache reset.
    */
   private void openBookModel(BookModel model, BookPosition position) throws BookException {
      hideHint();
      this.bookModel = model;
      redraw();

      if (model != null) {
         bookLoader.setBook(model.book);
         boolean loaded = false;
         while (!loaded) {
            TextModel textModel = null;
            try {
               textModel = bookLoader.loadModel(null);
            } catch (BookLoadingInProgressException e) {
               try {
                  // An interrupted or failed sleep is ignored and polling continues.
                  Thread.sleep(50);
               } catch (Throwable t) {}
               continue;
            }
            loaded = true;
            if (textModel == null) {
               this.bookModel = null;
               mainView.setContent(null, null);
               throw new BookOpeningException(
               new BookOpeningError(-1, null));
            }
            // The book's language is applied before content is set and the first page is rendered.
            LanguageManager.get(getContext())
                           .apply(model.book.getLanguage());
            mainView.setContent(textModel, position);
            setBookmarkHighlightings(mainView);
            prepareView(mainView, PageDirection.current);
         }
      } else {
         bookLoader.setBook(null);
         mainView.setContent(null, null);
      }
      switchToSecondary(null);
      secondaryView.setContent(null, null);
      contentsTree = null;

      redraw();
   }

   private boolean isScrollerAsProgress() {
      switch (getScrollSettings()) {
         case scrollerAsProgress:
            return true;
         default:
            return false;
      }
   }

   /**
    * Null when the view has no cursor or an empty one.
    */
   private FixedPosition getPagePosition(PageView view) {
      final TextCursor cursor = view.getCursor();
      return cursor != null && !cursor.isEmpty() ?
         new FixedPosition(cursor) : null;
   }

   /**
    * Unschedules the delayed turn and forgets it. The lock is re-entrant, so updateTouch can call
    * this while it already holds it.
    */
   private void cancelPendingTap() {
      synchronized (lock) {
         if (pendingTap != null) {
            pendingTap.cancel();
            pendingTap = null;
         }
      }
   }

   protected abstract BookModel createBookModel(Book book);

   /**
    * Removes the view's old bookmark highlights and indexes highlighting styles by styleIndex. New
    * highlights are then added from the callback given to loadBookmarks. Without a book or text
    * model, old highlights are left as they are.
    */
   private void setBookmarkHighlightings(final PageView view) {
      final BookModel fbModel = getBookModel();
      final TextModel model = view.getTextModel();
      if (fbModel == null || model == null) {
         return;
      }

      view.removeHighlights(BookmarkElement.class);

      final HashMap<Integer, HighlightingStyle> styles =
         new HashMap<>();

      for (final HighlightingStyle style :
              fbModel.getHighlightingStyles()) {
         styles.put(style.styleIndex, style);
      }

      fbModel.loadBookmarks(bookmarks -> {
         addBookmarkHighlights(model, view, styles, bookmarks);
      });
   }

   /**
    * At most one pending tap exists. It is cancelled when it belongs to another view, when its
    * direction differs from the new one, or when the direction is none.
    */
   private void updateTouch(Point point, ScrollDirection direction) {
      synchronized (lock) {
         if (pendingTap != null && pendingTap.view != activeView) {
            cancelPendingTap();
         }
         switch (direction) {
            case forward:
               if (pendingTap != null &&
                   !pendingTap.forward) {
                  cancelPendingTap();
               }
               if (pendingTap == null) {
                  pendingTap = new DelayedPageTurn(true, point);
                  break;
               }
               // Same direction: only the start point moves, and the scheduled turn keeps its
               // timing.
               pendingTap.startPoint.set(point.x, point.y);
               break;
            case back:
               if (pendingTap != null &&
                   pendingTap.forward) {
                  cancelPendingTap();
               }
               if (pendingTap == null) {
                  pendingTap = new DelayedPageTurn(false, point);
                  break;
               }
               pendingTap.startPoint.set(point.x, point.y);
               break;
            case none:
               cancelPendingTap();
               break;
            default:
               break;
         }
      }
   }

   /**
    * A null label means the main text: the current position is saved as a recent bookmark and the
    * main view is restored. A label whose model cannot be found aborts the call. shouldJump moves
    * the page to the bookmark; otherwise the bookmark is only shown as an element.
    */
   public void applyBookmark(Bookmark bookmark, boolean shouldJump) {
      String anchor = bookmark.label;
      if (anchor == null) {
         addRecentBookmark();
         resetToMainView();
      } else if (!switchToSecondary(anchor)) {
         return;
      }

      if (shouldJump) {
         activeView.jumpTo(bookmark);
      } else {
         activeView.showElement(BookmarkElement.create(
            bookmark, null, anchor == null ? mainView : null,
            getBookModel()));
      }
      redraw();

      BookModel model = getBookModel();
      if (model != null) {
         model.setTextPosition(getSlotPosition(PageSlot.main));
      }
   }

   @Override
   public final PagePosition createPagePosition() {
      return activeView.getPagePosition(true);
   }

   public final void setScrollPosition(int pos) {
      activeView.scrollTo(pos);
      redraw();

      BookModel model = getBookModel();
      if (model != null) {
         model.setTextPosition(getSlotPosition(PageSlot.main));
      }
   }

   /**
    * The scheduled DelayedPageTurn, or null when none is scheduled. Accessed under lock.
    */
   private DelayedPageTurn pendingTap;

   @Override
   public void onBookmark(Bookmark bookmark) {
      applyBookmark(bookmark, true);
   }

   public FixedPosition getSlotPosition(PageSlot slot) {
      switch (slot) {
         default:
         case active:
            return getPagePosition(activeView);
         case main:
            return getPagePosition(mainView);
         case secondary:
            return getPagePosition(secondaryView);
      }
   }

   /**
    * Uses getPageCount, the main cursor's paragraph index adjusted at the end, as the lookup key
    * in spanAt. Returns null without a table of contents or a cursor.
    */
   public TextSpan getCurrentChapter() {
      ContentsTree tree = getContentsTree();
      if (tree == null) {
         return null;
      }
      Integer id = getPageCount();
      return id == null ? null : tree.spanAt(id);
   }

   /**
    * The style named "Base" is loaded again on each call.
    */
   public StyleLoader getStyleLoader() {
      return StyleLoader.load(getContext(), "Base");
   }

   public final boolean canScrollPrevious() {
      return activeView.isSelecting();
   }

   /**
    * Cancels any pending tap and scrolling. Returns true, after a redraw, only when the active
    * view has a selection.
    */
   public final boolean canScrollNext() {
      cancelPendingTap();
      stopScroll();
      if (activeView.hasSelection()) {
         redraw();
         return true;
      }
      return false;
   }

   /**
    * Takes the active view, scroll offset and direction at call time, so the key and its rendering
    * refer to the same view even if activeView changes later. Without a scroll gesture,
    * createDrawer is used; during one, createPageLayout draws at the stored offset.
    */
   @Override
   public BitmapCache.CacheableItem
   getPageBitmapKey(PageDirection direction) {
      PageView view = activeView;
      Integer currentOffset = scrollOffset;
      int offset = currentOffset != null ? currentOffset : 0;
      final PageDirection snapshotDirection = direction;
      return new BitmapCache.CacheableItem() {
         @Override
         public String keyFor(Bitmap bitmap) {
            PageLayout layout = currentOffset == null
               ? createDrawer() : createPageLayout();
            String key = view.renderPage(new Canvas(bitmap),
               snapshotDirection, layout, offset);
            // Only PageDrawer layouts from the main view record page state. The current page's
            // state is also saved under the book id.
            if (view == mainView && key != null && layout instanceof PageDrawer) {
               pageStates.put(snapshotDirection,
                                                 ((PageDrawer)layout).state);
               BookModel book = getBookModel();
               if (book != null && snapshotDirection == PageDirection.current) {
                  ((PageDrawer)layout).state.save(getContext(),
                                                    book.book.getId());
               }
            }
            return key;
         }
         @Override
         public void render(Canvas canvas) {
            view.drawOverlay(canvas, snapshotDirection);
         }
         @Override
         public String getKey() {
            // The offset is part of the key, so each scrolled rendering is cached apart from the
            // unscrolled page.
            return view.getPageKey(snapshotDirection, offset);
         }
      };
   }

   public boolean isSamePage(BookPosition a, BookPosition b) {
      return mainView.sameBookPage(a, b);
   }

   /**
    * Refused while the view already has an active hit. A point inside the view stops scrolling and
    * may schedule a tap turn, and returns true even when no paragraph was hit.
    */
   public boolean startSelectionAt(Point point) {
      if (activeView.getActiveHit() != null) {
         return false;
      }
      if (activeView.containsPoint(point.x, point.y)) {
         stopScroll();
         ParagraphHit hit = activeView.getParagraphAt(
            point.x, point.y);
         if (hit != null) {
            updateTouch(point,
               activeView.getTouchDirection(hit, point.x, point.y));
         }
         redraw();
         return true;
      }
      return false;
   }

   public final boolean isMainView() {
      return activeView == mainView;
   }

   /**
    * Returns false when the position cannot be mapped to a cursor. In the main view, a cursor
    * different from the current one is stored as a recent bookmark before the main position is
    * saved.
    */
   public boolean jumpToCursor(BookPosition position) {
      final TextCursor cursor = activeView.getCursorFor(position);
      if (cursor == null) {
         return false;
      }
      if (isMainView() && !cursor.equals(
              mainView.getCursor())) {
         addBookmarkAt(cursor);
      }
      BookModel book = getBookModel();
      if (book != null) {
         book.setTextPosition(getSlotPosition(PageSlot.main));
      }
      redraw();
      return true;
   }

   /**
    * Returns false when the main view is active and already at the position. Otherwise the current
    * spot is saved as a recent bookmark, the main view jumps and becomes active, and the new
    * position is stored.
    */
   public boolean setMainPosition(BookPosition position) {
      if (isMainView() &&
              position.equals(mainView.getCursor())) {
         return false;
      }
      addRecentBookmark();
      mainView.jumpTo(position);
      resetToMainView();
      redraw();
      BookModel book = getBookModel();
      if (book != null) {
         book.setTextPosition(getSlotPosition(PageSlot.main));
      }
      return true;
   }

   /**
    * Any earlier pendingRestore is dropped first. A label in the main text (model null) jumps
    * there, and a restore point is kept only when the jump happened from the main view. Other
    * labels open their model in the secondary view at the label's paragraph.
    */
   public void openLink(String label) {
      ModelLabel target = bookLoader.getLabel(label);
      if (target != null) {
         pendingRestore = null;
         if (target.model == null) {
            FixedPosition position = new FixedPosition(
                    target.paragraph, 0, 0);
            boolean wasMain = isMainView();
            if (setMainPosition(position) && wasMain) {
               pendingRestore = new PendingPosition(position);
            }
         } else {
            switchToSecondary(target.model);
            secondaryView.moveTo(
               target.paragraph, 0, 0);
            redraw();
         }
      }
   }

   /**
    * The old pointer highlight is removed first. A redraw happens only when a highlight was added
    * or removed.
    */
   @Override
   public void onPointer(Point point) {
      boolean removed = activeView.removeHighlights(
         PointerHighlight.class);
      HitElement hit = activeView.findElement(point.x, point.y,
         HitElement.ofTypes(RangeEntry.class,
                            MapEntry.class,
                            TextEntry.class));
      if (hit != null) {
         activeView.addHighlight(
            new PointerHighlight(hit.element));
         redraw();
      } else if (removed) {
         redraw();
      }
   }

   /**
    * Walks the spans in order and stops at the first one that starts after the position and lies
    * on the same page. Returns the span before last, last, and that next span. For example, with
    * spans 3, 10 and 20, start element 12, and span 20 on the same page, the result is 3, 10 and
    * 20. If no span matches, next is null.
    */
   public ContentsTree.BookmarkNeighbors findBookmarkNeighbors(
                                        BookPosition position) {
      if (position == null) {
         return null;
      }

      ContentsTree tree = getContentsTree();
      if (tree == null || !tree.spans.hasChildren()) {
         return null;
      }

      TextSpan previous = null;
      TextSpan next = null;
      TextSpan last = null;
      for (TextSpan span : tree.spans) {
         if (span.id == null || span.id == -1) {
            continue;
         }
         if (span.id > position.getStartElement() &&
             isSamePage(position, new FixedPosition(
                            span.id, 0, 0))) {
            next = span;
            break;
         }
         previous = last;
         last = span;
      }
      return new ContentsTree.BookmarkNeighbors(previous, last, next);
   }

   /**
    * Loads once per book. Null is returned without a book or when loading produced no
    * ContentsTree.
    */
   @Override
   public final ContentsTree getContentsTree() {
      BookModel model = getBookModel();
      if (model == null) {
         return null;
      }
      if (contentsTree == null) {
         contentsTree = bookLoader.getToc();
         if (contentsTree == null) {
            contentsTree = new Object();
         }
      }
      return contentsTree instanceof ContentsTree ?
         (ContentsTree)contentsTree : null;
   }

   /**
    * Used when a highlight is already active: the touch feeds the delayed-turn logic instead of
    * starting a selection.
    */
   public boolean startTouchOnHighlight(Point point) {
      ParagraphHit hit = activeView.getActiveHit();
      if (hit != null) {
         updateTouch(point, activeView.getTouchDirection(
            hit, point.x, point.y));
         redraw();
         return true;
      }
      return false;
   }

   /**
    * Wraps the bookmark in a BookRef and runs the first BookRef plugin that applies to it.
    */
   public boolean runBookmarkPlugin(Bookmark bookmark) {
      if (bookmark == null) {
         return false;
      }
      BookRef ref = new BookRef(bookmark);
      for (HighlightPlugin plugin :
            getPluginsFor(BookRef.class)) {
         if (plugin.appliesTo(ref)) {
            plugin.run(ref, null);
            return true;
         }
      }
      return false;
   }

   public boolean runHighlightPlugin(HitElement hit) {
      if (hit != null && hit.element != null) {
         for (HighlightPlugin plugin : plugins) {
            if (plugin.runIfApplicable(hit)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Matches pluginType by equality against the given classes, so subclasses of a listed class do
    * not match.
    */
   public List<HighlightPlugin> getPluginsFor(Class... types) {
      List classes = Arrays.asList(types);
      ArrayList<HighlightPlugin> list = new ArrayList<>();
      for (HighlightPlugin plugin : plugins) {
         if (classes.contains(plugin.pluginType)) {
            list.add(plugin);
         }
      }
      return list;
   }

   public int getPageIndexOf(int paragraph) {
      return activeView.findPageIndex(paragraph, true);
   }

   public final void addPlugin(HighlightPlugin plugin) {
      plugins.add(plugin);
   }

   /**
    * The bookmark takes the active view's model name as its label, so a selection in the secondary
    * view is tied to that model.
    */
   public Bookmark addBookmarkFromSelection(Selection selection) {
      BookModel model = getBookModel();
      if (model == null || selection == null) {
         return null;
      }
      Bookmark selectedBookmark = new Bookmark(model.book,
                                               activeView.getTextModel().name, selection,
                                               model.getDefaultStyleId(), true);
      model.addBookmark(selectedBookmark);
      return selectedBookmark;
   }

   /**
    * Returns false when nothing is active. After clearing, the selection highlight is refreshed if
    * words still count as selected.
    */
   public boolean clearSelection() {
      if (activeView.getActiveHit() == null) {
         return false;
      }

      cancelPendingTap();
      activeView.clearSelection();
      redraw();

      if (getCountOfSelectedWords() > 0) {
         updateSelectionHighlight();
      }
      return true;
   }

   public void refreshBookmarks() {
      setBookmarkHighlightings(mainView);
      setBookmarkHighlightings(secondaryView);
      redraw();
   }

   @Override
   public final Book getBook() {
      BookModel book = getBookModel();
      return book != null ? book.book : null;
   }

   public final void stepScrollForward() {
      if (activeView.stepForward()) {
         BookModel model = getBookModel();
         if (model != null) {
            model.setTextPosition(getSlotPosition(PageSlot.main));
         }
         redraw();
      }
   }

   /**
    * True only when the secondary view was active and the main view has been restored.
    */
   public final boolean resetToMainView() {
      return !isMainView() && switchToSecondary(null);
   }

   // While a page turn animates, the values blend the current and the target page.
   @Override
   protected int computeVerticalScrollExtent() {
      if (!isScrollbarVisible()) {
         return 0;
      }
      PageView view = activeView;
      AnimationProvider animator = getAnimationProvider();
      if (animator.getMovement() != AnimationProvider.Movement.noMovement) {
         int from = getPageExtent(view, PageDirection.current);
         int to = getPageExtent(view, animator.getTargetDirection());
         int progress = animator.getProgress();
         // Blends linearly by percent. For example, from 20 to 40 at progress 25 gives (20*75 +
         // 40*25)/100 = 25.
         return (from * (100 - progress) + to * progress) / 100;
      }
      return getPageExtent(view, PageDirection.current);
   }

   @Override
   protected int computeVerticalScrollOffset() {
      if (!isScrollbarVisible()) {
         return 0;
      }
      PageView view = activeView;
      AnimationProvider animator = getAnimationProvider();
      if (animator.getMovement() != AnimationProvider.Movement.noMovement) {
         int from = getPageOffset(view, PageDirection.current);
         int to = getPageOffset(view, animator.getTargetDirection());
         int progress = animator.getProgress();
         return (from * (100 - progress) + to * progress) / 100;
      }
      return getPageOffset(view, PageDirection.current);
   }

   @Override
   protected int computeVerticalScrollRange() {
      if (!isScrollbarVisible()) {
         return 0;
      }
      return activeView.getScrollRange();
   }

   /**
    * The drag point is set only when the page under the finger can move.
    */
   public void startDrag(Point point) {
      AnimationProvider animator = getAnimationProvider();
      if (canMove(animator.getPageAt(point.x, point.y))) {
         animator.setDragPoint(point.x, point.y);
         redraw();
      }
   }

   @Override
   public void draw(Canvas canvas) {
      // The layout editor preview draws nothing.
      if (isInEditMode()) {
         return;
      }
      super.draw(canvas);
   }

   @Override
   public void removePointerHighlight() {
      if (activeView.removeHighlights(PointerHighlight.class)) {
         redraw();
      }
   }

   public BaseStyle getBaseStyle() {
      return getStyleLoader().baseStyle;
   }

   /**
    * The pending tap is cancelled first, so it cannot turn a page while the turn animation and
    * scroll are being stopped.
    */
   @Override
   public void hideHint() {
      super.hideHint();
      cancelPendingTap();
      stopPageTurn();
      finishScroll();
   }

   public final void stepScrollBackward() {
      if (activeView.stepBackward()) {
         BookModel model = getBookModel();
         if (model != null) {
            model.setTextPosition(getSlotPosition(PageSlot.main));
         }
         redraw();
      }
   }

   public final int getIndexOfAnchor(String anchor) {
      return activeView.indexOfAnchor(anchor);
   }

   /**
    * Counts words between the active view's selection start and end. With no selection the count
    * is 0.
    */
   public int getCountOfSelectedWords() {
      SelectionRange range = activeView.getSelection();
      if (range == null) {
         return 0;
      }
      WordCounter counter = new WordCounter(activeView);
      counter.setRange(range.start, range.end);
      return counter.getCount();
   }

   /**
    * Keeps the footer matching the scroll setting. A footer of the right type is reused. Otherwise
    * the old footer's refresh task is unscheduled before a new footer is created and its task
    * scheduled at 15000. Other settings remove the footer entirely.
    */
   @Override
   public Footer getFooter() {
      StatusBar current = this.footerView;
      switch (getScrollSettings()) {
         case footer:
         {
            if (current instanceof ModernFooter) {
               break;
            }
            if (current != null) {
               LifecycleRegistry.getInstance().unschedule(current.refreshTask);
            }
            StatusBar created = new ModernFooter(this);
            LifecycleRegistry.getInstance().schedule(created.refreshTask, 15000);
            this.footerView = created;
            break;
         }
         case footerOldStyle:
         {
            if (current instanceof OldStyleFooter) {
               break;
            }
            if (current != null) {
               LifecycleRegistry.getInstance().unschedule(current.refreshTask);
            }
            StatusBar created = new OldStyleFooter(this);
            LifecycleRegistry.getInstance().schedule(created.refreshTask, 15000);
            this.footerView = created;
            break;
         }
         default:
            if (current != null) {
               LifecycleRegistry.getInstance().unschedule(current.refreshTask);
               this.footerView = null;
            }
            break;
      }
      return this.footerView;
   }

   @Deprecated
   public String getSelectedText() {
      Selection selection = activeView.getSelection();
      return selection != null ? selection.getText() : null;
   }

   /**
    * Returns true, after a redraw, only when an animation was actually stopped.
    */
   public final boolean stopPageTurn() {
      cancelPendingTap();
      stopScroll();
      if (activeView.stopAnimation()) {
         redraw();
         return true;
      }
      return false;
   }

   public final boolean canScrollForward() {
      return activeView.hasForward();
   }

   public final boolean canScrollBackward() {
      return activeView.hasBackward();
   }

   public final boolean canMove(PageDirection direction) {
      return activeView.isMovable(direction);
   }

   /**
    * The search gets the square of a quarter of the tap radius. With a tap radius of 40, that is
    * 10 * 10 = 100. A miss returns false without touching the scroll.
    */
   public boolean handleTapWord(Point point) {
      final float r = ScreenInfo.getInstance(getContext())
                                .getTapRadius() / 4;
      ParagraphHit hit = activeView.getParagraphNear(point.x, point.y, r * r);
      if (hit == null) {
         return false;
      }
      stopScroll();
      updateTouch(point, activeView.getTouchDirection(hit, point.x, point.y));
      redraw();
      return true;
   }

   public Selection getSelection() {
      return activeView.getSelection();
   }

   /**
    * Returns true only when the active view had a scroll to stop.
    */
   public final boolean finishScroll() {
      stopScrollGesture();
      if (activeView.stopScroll()) {
         redraw();
         return true;
      }
      return false;
   }

   /**
    * Opens at the given position; setBook opens at the model's stored position instead.
    */
   public void openBook(Book book, BookPosition position)
                 throws BookException {
      openBookModel(book != null ? createBookModel(book) : null, position);
   }

   /**
    * Paragraph index of the main cursor, plus one at the end of the paragraph. For example,
    * paragraph 7 at its end gives 8. Null without a cursor.
    */
   @Override
   public Integer getPageCount() {
      TextCursor cursor = mainView.getCursor();
      if (cursor == null) {
         return null;
      }
      return cursor.getParagraphIndex() + (cursor.isAtEnd() ? 1 : 0);
   }

   /**
    * Drops both views' caches and every page state. onSizeChanged calls this when the width
    * changes.
    */
   public void clearPageCache() {
      mainView.clearCache();
      secondaryView.clearCache();
      pageStates.clear();
   }

   // Whole scroll steps are applied to the view; only the remainder is kept as offset.
   public int setScrollOffset(int offset) {
      PageView view = activeView;
      // When the view cannot scroll in that direction, the offset is returned unchanged and not
      // stored.
      if (!view.canScroll(offset < 0)) {
         return offset;
      }

      Integer currentOffset = scrollOffset;
      int old = currentOffset != null ? currentOffset : 0;
      if (offset != old) {
         scrollStep = offset - old;
         // Forward: whole steps are applied until the offset is no longer positive, so the
         // remainder ends at zero or below. For example, 250 with step 100 scrolls three times and
         // leaves -50. A step size of zero or less ends the loop.
         if (offset > 0) {
            while (offset > 0) {
               view.scrollBy(false, 2, 1);
               int size = view.getStepSize();
               if (size <= 0) {
                  break;
               }
               offset -= size;
            }
         } else if (offset < old) {
            int size = view.getStepSize();
            while (size > 0 && offset < -size) {
               view.scrollBy(true, 2, 1);
               offset += size;
               size = view.getStepSize();
            }
         }
         scrollOffset = offset;
         redraw();
      }
      return offset;
   }

   public final BookModel getBookModel() {
      return bookModel;
   }

   /**
    * Fallback when the cache has no bitmap. The background layout is painted, then the book's
    * saved PageState is drawn unless DRM info says the book is not readable.
    */
   @Override
   protected void drawPageContent(Canvas canvas) {
      PageLayout layout = new PageLayout(getContext(),
              new PageLayout.PageLayoutSize(
                      getWidth(), getHeight(), getWidth(), getHeight(), 0, 0), 0);
      PagePainter painter = getPainter();
      layout.drawTo(canvas, painter);
      BookModel book = getBookModel();
      if (book != null) {
         DRMInfo info = DRMInfo.info(book.book, null);
         if (info == null || info.isBookReadable) {
            layout.setScreenSize(painter.screen.getSize());
            PageState.draw(getContext(), book.book.getId(), canvas, layout);
         }
      }
   }

   /**
    * Uses the active view's cursor and model name, with a snippet of length len. Null without a
    * book or a non-empty cursor.
    */
   public Bookmark createBookmark(int len, boolean snippet) {
      final BookModel model = getBookModel();
      final PageView view = activeView;
      final TextCursor end = view.getCursor();
      if (model == null || end == null || end.isEmpty()) {
         return null;
      }
      return new Bookmark(model.book, view.getTextModel().name,
              TextSnippet.create(end, len), model.getDefaultStyleId(), snippet);
   }

   public final void refreshPageState() {
      if (activeView.refreshState()) {
         BookModel book = getBookModel();
         if (book != null) {
            book.setTextPosition(getSlotPosition(PageSlot.main));
         }
         redraw();
      }
   }

   /**
    * Animation is refused only when DRM info exists and reports zero characters left to copy.
    */
   @Override
   public boolean canAnimate() {
      DRMInfo info = DRMInfo.info(getBook(), null);
      return info == null || info.charsLeftToCopy != 0;
   }

   public final HitTarget getHitTarget(Point point) {
      return activeView.getHitTargetAt(point.x, point.y);
   }

   public final HitElement getElementAt(Point point) {
      return activeView.getElementAt(point.x, point.y);
   }

   /**
    * A release over a page that cannot move resets the animation instead of completing it.
    */
   public void endDrag(Point point) {
      AnimationProvider animator = getAnimationProvider();
      if (!canMove(animator.getPageAt(point.x, point.y))) {
         animator.reset();
         return;
      }
      animator.releaseAt(point.x, point.y);
   }

   public void startPageAnimation(PageDirection direction) {
      // current is not a turn target, and blocked directions are ignored.
      if (direction != PageDirection.current && canMove(direction)) {
         getAnimationProvider().setPage(direction);
      }
   }

   /**
    * Leaving the secondary view counts as the return. Otherwise the restore point must be under
    * 120000 ms old and the main cursor still at the link target. The first of the model's
    * bookmarks is then removed and applied. The finally block clears the restore point on every
    * path, so only one attempt is made.
    */
   @Override
   public boolean returnFromLink() {
      try {
         if (resetToMainView()) {
            redraw();
            return true;
         }

         PendingPosition pending = pendingRestore;
         if (pending == null ||
             (pending.timestamp + 120000 <
               System.currentTimeMillis())) {
            return false;
         }
         if (!pending.position.equals(mainView.getCursor())) {
            return false;
         }

         BookModel book = getBookModel();
         if (book == null) {
            return false;
         }
         List<Bookmark> bookmarks =
            book.getBookmarks();
         if (bookmarks.isEmpty()) {
            return false;
         }
         Bookmark mark =
            bookmarks.get(0);
         book.removeBookmark(mark);
         applyBookmark(mark, true);
         return true;
      } finally {
         pendingRestore = null;
      }
   }

   @Override
   protected void onDraw(Canvas canvas) {
      // The cache is resized before drawing so bitmaps match the current view size.
      bitmapCache.resize(getWidth(), getMainAreaHeight());
      AnimationProvider animator = getAnimationProvider();
      if (animator.getMovement() !=
          AnimationProvider.Movement.noMovement) {
         drawAnimatedPage(canvas);
         drawFooter(canvas, animator);
      } else {
         drawPage(canvas);
         onReady();
      }
   }

   /**
    * Reopens the saved book and position, then activates the main view, or the secondary view with
    * its anchor and position. A BookException ends the restore without a redraw.
    */
   @Override
   protected void onRestoreInstanceState(Parcelable state) {
      if (isInEditMode()) {
         return;
      }
      SavedState savedState = (SavedState)state;
      super.onRestoreInstanceState(savedState.getSuperState());
      try {
         openBook(savedState.getBook(), savedState.position);

         if (savedState.isMain) {
            switchToSecondary(null);
         } else {
            switchToSecondary(savedState.anchor);
            secondaryView.jumpTo(savedState.secondaryPosition);
         }
         redraw();
      } catch (BookException e) {
      }
   }

   @Override
   protected Parcelable onSaveInstanceState() {
      return isInEditMode() ? null :
         new SavedState(super.onSaveInstanceState(), this);
   }

   @Override
   protected void onSizeChanged(int w, int h, int ow, int oh) {
      super.onSizeChanged(w, h, ow, oh);
      // Only a width change clears the cache; a height change keeps it.
      if (ow != w) {
         clearPageCache();
      }
   }

   /**
    * Only acts during a gesture. The turn is completed with one more scrollBy(true, 2, 1) when the
    * remainder passes a threshold: 90% of a step when scrollStep is positive, otherwise 10%. With
    * step 100, that is beyond 90 or beyond 10. Then the scroll is committed, the gesture state
    * cleared and the main position stored.
    */
   public void finishScrollGesture() {
      if (scrollOffset != null) {
         final PageView view = activeView;
         int definedStep = view.getStepSize();
         if (scrollStep != null && definedStep >= 0) {
            boolean canScroll = view.isMovable(PageDirection.next);
            if (canScroll) {
               if (scrollStep > 0) {
                  if (Math.abs(scrollOffset) > 9 * definedStep / 10) {
                     view.scrollBy(true, 2, 1);
                  }
               } else {
                  if (Math.abs(scrollOffset) > definedStep / 10) {
                     view.scrollBy(true, 2, 1);
                  }
               }
            }
         }
         view.commitScroll();
         scrollOffset = null;
         scrollStep = null;
         redraw();
         BookModel model = getBookModel();
         if (model != null) {
            model.setTextPosition(getSlotPosition(PageSlot.main));
         }
      }
   }

   public void setBook(Book book) throws BookException {
      BookModel model = book != null ? createBookModel(book) : null;
      openBookModel(model, model != null ? model.getStoredPosition() : null);
   }

   public void startTapAnimation(Point point) {
      getAnimationProvider().onTouchDown(point.x, point.y);
   }

   /**
    * Queued on the worker, so the turn runs after any preload already waiting there.
    */
   @Override
   public void startPageTurn(PageDirection direction) {
      worker.execute(() -> turnPage(direction));
   }

   /**
    * A 140-length snippet is used when it is complete; otherwise a 100-length snippet is returned
    * instead. Null when the label or its model is missing.
    */
   public TextSnippet getLinkPreview(String label) {
      ModelLabel target = bookLoader.getLabel(label);
      if (target == null) {
         return null;
      }
      TextModel model = bookLoader.findModel(target.model);
      if (model == null) {
         return null;
      }
      TextCursor cursor = new TextCursor(new CursorWrapper(model, target.paragraph));
      TextSnippet preview = TextSnippet.create(cursor, 140);
      if (preview.complete) {
         return preview;
      }
      return TextSnippet.create(cursor, 100);
   }

   /**
    * Describes the text between the main view's start and end cursors. Any failure gives an empty
    * string.
    */
   public String getContentDescription() {
      try {
         PageDescriber describer = new PageDescriber(activeView);
         describer.setRange(mainView.getCursor(), mainView.getEndCursor());
         return describer.describe();
      } catch (Throwable t) {
         return "";
      }
   }

   /**
    * Records when the position was taken, so returnFromLink can ignore it after 120000 ms.
    */
   private static class PendingPosition {
      final BookPosition position;
      final long timestamp;

      PendingPosition(BookPosition position) {
         this.position = position;
         this.timestamp = System.currentTimeMillis();
      }
   }

   /**
    * Scheduled with delay 400 as soon as it is built. It records the view active at that moment,
    * so updateTouch can cancel it when another view becomes active.
    */
   private class DelayedPageTurn implements Runnable {
      private final PageView view = activeView;
      private final boolean forward;
      private final Point startPoint;

      private void cancel() {
         LifecycleRegistry.getInstance().unschedule(this);
      }

      @Override
      public void run() {
         // Nothing happens when the page cannot move in this tap's direction.
         if (!view.isMovable(forward ?
                PageDirection.next: PageDirection.previous)) {
            return;
         }
         view.scrollBy(forward, 2, 1);
         view.commitScroll();
         // The registry runs this turn again every 400 ms, and feeding the touch back through
         // updateTouch keeps it only while the point is in a turning zone. Pages therefore keep
         // turning while the same point is held, until something cancels the tap.
         updateTouch(startPoint,
            view.getDirectionAt(startPoint.x, startPoint.y));
         redraw();
      }

      private DelayedPageTurn(boolean forward, Point startPoint) {
         this.forward = forward;
         // The point is copied, so later changes to the caller's Point do not move this tap.
         this.startPoint = new Point(startPoint);
         LifecycleRegistry.getInstance().schedule(this, 400);
      }
   }
}
