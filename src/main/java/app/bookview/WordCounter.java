package app.bookview;

import position.BookPosition;
import app.selection.PageView;

import java.util.List;

import org.zenvovel.text.TextDatabase.TextElement;
import org.zenvovel.text.TextDatabase.TextModel;
import org.zenvovel.text.TextDatabase.WordElement;

/**
 * Counts the words of the view's text between two positions.
 */
final class WordCounter {
   private final PageView view;
   private BookPosition start;
   private BookPosition end;

   WordCounter(PageView view) {
      this.view = view;
   }

   void setRange(BookPosition start, BookPosition end) {
      this.start = start;
      this.end = end;
   }

   /**
    * Word elements from the start's element to the end's element, both included. Zero with no
    * range or no text.
    */
   int getCount() {
      final TextModel model = view.getTextModel();
      if (model == null || start == null || end == null) {
         return 0;
      }
      int count = 0;
      // Clamped to the last paragraph, so an end past the text counts to its end.
      final int last = Math.min(end.getStartElement(), model.size - 1);
      for (int p = start.getStartElement(); p <= last; p++) {
         final List<TextElement> paragraph = model.getParagraph(p);
         // Word offsets apply only in the first and last paragraphs; those in between count whole.
         final int from = p == start.getStartElement() ? start.getStartWord() : 0;
         final int to = p == end.getStartElement() ?
            Math.min(end.getStartWord(), paragraph.size() - 1) : paragraph.size() - 1;
         // E.g. start word 2 and end word 4 in one paragraph look at elements 2, 3 and 4.
         for (int e = from; e <= to; e++) {
            if (paragraph.get(e) instanceof WordElement) {
               count++;
            }
         }
      }
      return count;
   }
}
