/*
 * Saves and restores BookView's state through a Parcel. The constructor that takes the view
 * captures the book as a serialized string, plus the main and secondary positions. writeToParcel
 * writes these fields, and CREATOR rebuilds them with the Parcel constructor. Each position
 * travels as a presence flag followed by three ints, and comes back as a FixedPosition.
 */
package app.bookview;

import position.BookPosition;
import app.position.FixedPosition;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import org.zenvovel.book.Book;
import org.zenvovel.book.BookConverters;
import org.zenvovel.text.TextDatabase.TextModel;

/**
 * BookView's instance state: the book, the main position, and whether the secondary view (with
 * its model name and position) was shown.
 */
public class SavedState extends View.BaseSavedState {
   private final String book;
   final BookPosition position;
   final boolean isMain;
   final String anchor;
   final BookPosition secondaryPosition;

   SavedState(Parcelable superState, BookView view) {
      super(superState);
      book = BookConverters.serializeBook(view.getBook());
      position = view.getSlotPosition(BookView.PageSlot.main);
      isMain = view.isMainView();
      final TextModel model = view.secondaryView.getTextModel();
      // This is null when the secondary view holds no text model.
      anchor = model != null ? model.name : null;
      secondaryPosition = view.getSlotPosition(BookView.PageSlot.secondary);
   }

   /**
    * Fields are read in exactly the order writeToParcel writes them; changing one order without
    * the other misaligns every later field.
    */
   private SavedState(Parcel in) {
      super(in);
      book = in.readString();
      position = readPosition(in);
      isMain = in.readInt() != 0;
      anchor = in.readString();
      secondaryPosition = readPosition(in);
   }

   /**
    * Null when no book was open.
    */
   Book getBook() {
      return BookConverters.deserializeBook(book);
   }

   /**
    * A 0 flag means no position. Otherwise element, word and char follow: for example 1, 4, 2, 0
    * gives element 4, word 2, char 0.
    */
   private static BookPosition readPosition(Parcel in) {
      if (in.readInt() == 0) {
         return null;
      }
      return new FixedPosition(in.readInt(), in.readInt(), in.readInt());
   }

   /**
    * Only the start element, word and char are kept.
    */
   private static void writePosition(Parcel out, BookPosition position) {
      if (position == null) {
         out.writeInt(0);
         return;
      }
      out.writeInt(1);
      out.writeInt(position.getStartElement());
      out.writeInt(position.getStartWord());
      out.writeInt(position.getStartChar());
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      out.writeString(book);
      writePosition(out, position);
      out.writeInt(isMain ? 1 : 0);
      out.writeString(anchor);
      writePosition(out, secondaryPosition);
   }

   public static final Parcelable.Creator<SavedState> CREATOR =
      new Parcelable.Creator<SavedState>() {
         @Override
         public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
         }

         @Override
         public SavedState[] newArray(int size) {
            return new SavedState[size];
         }
      };
}
