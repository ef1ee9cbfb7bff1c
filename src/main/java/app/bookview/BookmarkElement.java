package app.bookview;

import app.selection.PageView;
import app.selection.Selection;

import org.zenvovel.book.Bookmark;
import org.zenvovel.book.HighlightingStyle;

import position.BookPosition;
import position.TextPosition;

/**
 * A bookmark's text range as a highlight of a page view, painted in the bookmark's style.
 */
public final class BookmarkElement extends Selection {
   public final Bookmark bookmark;
   public final HighlightingStyle style;

   private BookmarkElement(Bookmark bookmark, HighlightingStyle style) {
      // The range comes from the bookmark as it is now; create resolves a missing end before this
      // runs.
      super(new TextPosition(bookmark), end(bookmark), bookmark.getText());
      this.bookmark = bookmark;
      this.style = style;
   }

   // The start when the bookmark has no end position.
   private static TextPosition end(Bookmark bookmark) {
      final BookPosition end = bookmark.getEndPosition();
      // Without an end, the range is empty and sits at the start.
      return new TextPosition(end != null ? end : bookmark);
   }

   /**
    * A null style is looked up by the bookmark's style id among the model's styles (none when the
    * model is null or has no such style). When a view is given, a bookmark still without an end
    * position has it resolved against that view.
    */
   public static BookmarkElement create(Bookmark bookmark, HighlightingStyle style,
                                        PageView view, BookModel model) {
      if (style == null && model != null) {
         for (HighlightingStyle s : model.getHighlightingStyles()) {
            // The first style with a matching index wins; without a match, style stays null.
            if (s.styleIndex == bookmark.getStyleId()) {
               style = s;
               break;
            }
         }
      }
      // Resolved before construction so that the selection takes the found end.
      if (view != null && bookmark.getEndPosition() == null) {
         BookmarkResolver.resolve(bookmark, view);
      }
      return new BookmarkElement(bookmark, style);
   }

   /**
    * The style's background, half transparent; the default highlight colour without a style.
    */
   @Override
   public int getColor() {
      // Alpha is forced to 0x80; e.g. background 0x336699 gives 0x80336699.
      return style != null ? 0x80000000 | (int) (style.background & 0xFFFFFF) : super.getColor();
   }
}
