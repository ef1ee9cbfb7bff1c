package app.bookview;

import app.selection.PageView;

import java.util.List;

import org.zenvovel.book.Bookmark;
import org.zenvovel.text.TextDatabase.TextElement;
import org.zenvovel.text.TextDatabase.TextModel;
import org.zenvovel.text.TextDatabase.WordElement;

import position.TextPosition;

/**
 * Finds the end of a bookmark that was stored without one.
 */
final class BookmarkResolver {
   private BookmarkResolver() {
   }

   /**
    * The bookmark's getEndIndex() counts the words it covers, its start word being the first. The
    * end is set after the last of them, or after the text's last word when the text runs out
    * first; a bookmark of zero words ends after its start word. Nothing is set when the view has
    * no text or no word follows the start.
    */
   static void resolve(Bookmark bookmark, PageView view) {
      final TextModel model = view.getTextModel();
      if (model == null) {
         return;
      }
      // A negative count is treated as one word too.
      int left = Math.max(1, bookmark.getEndIndex());
      TextPosition end = null;
      // The start word applies only to the start paragraph; later paragraphs begin at element 0.
      int element = bookmark.getStartWord();
      for (int p = bookmark.getStartElement(); p < model.size && left > 0; p++) {
         final List<TextElement> paragraph = model.getParagraph(p);
         for (int e = element; e < paragraph.size() && left > 0; e++) {
            final TextElement item = paragraph.get(e);
            if (item instanceof WordElement) {
               // Ends after the word's last character; e.g. a five-letter word gives char offset
               // 5.
               end = new TextPosition(p, e, ((WordElement)item).text.length());
               left--;
            }
         }
         element = 0;
      }
      if (end != null) {
         // Only the end changes; the start stays where it was.
         bookmark.setPositions(new TextPosition(bookmark), end);
      }
   }
}
