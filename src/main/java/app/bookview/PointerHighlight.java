package app.bookview;

import app.selection.Selection;

import entry.Span;

import position.TextPosition;

/**
 * Marks the entry under the pointer: the span's elements in paragraph span.group, start to end.
 */
final class PointerHighlight extends Selection {
   PointerHighlight(Span span) {
      // Both ends are at char 0 of their elements, and the selection has no text.
      super(new TextPosition(span.group, span.start, 0), new TextPosition(span.group, span.end, 0), null);
   }
}
