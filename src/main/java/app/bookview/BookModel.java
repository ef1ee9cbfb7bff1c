package app.bookview;

import position.BookPosition;

import android.content.Context;

import java.util.List;

import org.zenvovel.book.Book;
import org.zenvovel.book.Bookmark;
import org.zenvovel.book.HighlightingStyle;

/**
 * The open book as BookView sees it: where reading stands, its bookmarks and highlighting styles.
 */
public abstract class BookModel {
   /**
    * Gets the bookmarks of loadBookmarks one batch at a time.
    */
   public interface Listener {
      /**
       * May be called several times for one loadBookmarks, or not at all.
       */
      void onItems(List<Bookmark> items);
   }

   protected final Context context;
   /**
    * Fixed for the model's life.
    */
   public final Book book;

   protected BookModel(Context context, Book book) {
      this.context = context;
      this.book = book;
   }

   /**
    * Stores where reading stands; called after every move of the main view.
    */
   public abstract void setTextPosition(BookPosition position);

   /**
    * The position a newly opened book starts at; null for its beginning.
    */
   public abstract BookPosition getStoredPosition();

   public abstract List<Bookmark> getBookmarks();

   public abstract void addBookmark(Bookmark bookmark);

   public abstract void removeBookmark(Bookmark bookmark);

   /**
    * Hands all bookmarks of the book to the listener, in batches; it may be called zero times.
    */
   public abstract void loadBookmarks(Listener listener);

   public abstract List<HighlightingStyle> getHighlightingStyles();

   /**
    * The highlighting style id that new bookmarks get.
    */
   public abstract int getDefaultStyleId();

   public abstract boolean isHyperlinkVisited(String link);

   /**
    * Pairs with isHyperlinkVisited for the same link string.
    */
   public abstract void markHyperlinkVisited(String link);
}
