/*
 * Tracks a text selection in a paged reader as two spans, start and end, plus the side being
 * dragged. beginSelection sets both ends to the touched span and raises a pending flag that
 * consumePending reads and clears once. selectAt moves the dragged end to the span under or
 * nearest the touch, swaps ends and side when the drag crosses the fixed end, and may scroll the
 * page. The remaining queries map the spans onto a page's hit index for drawing, paging and
 * position bounds.
 */
package app.selection;

import android.graphics.Point;

import app.config.ReaderOptions;
import app.layout.ParagraphHit;
import app.position.BookPosition;
import app.position.TextPosition;
import entry.Span;

class RangeSelector extends HitTarget implements HitTarget.Range {
    private final PageView owner;

    private Span startRange;
    private Span endRange;
    /**
     * Set by beginSelection and cleared by consumePending.
     */
    private volatile boolean pending;

    private ParagraphHit side = null;
    /**
     * Holds the coordinates given to setSide, and stays (-1, -1) until then.
     */
    private final Point point = new Point(-1, -1);

    RangeSelector(final PageView parent) {
        this.owner = parent;
    }

    /**
     * Only y counts: above the first line's top gives back, below the last line's maxY gives
     * forward, and anything else, including a page with no lines, gives none.
     */
    private ScrollDirection directionOf(final Page page, final int x, final int y) {
        final LineArea head = page.hitIndex.firstLine();
        final LineArea tail = page.hitIndex.lastLine();
        if (head != null && y < head.y) {
            return ScrollDirection.back;
        }
        if (tail != null && y > tail.maxY) {
            return ScrollDirection.forward;
        }
        return ScrollDirection.none;
    }

    private void updateRange(final HitElement hit) {
        // With the right end dragged, a span at or after start becomes the new end; a span before
        // start crosses over, the old start becomes the end and the left side is dragged. A null
        // side takes the left branch. For example, start 5, end 9 and a hit at 3 with side right
        // give start 3, end 5, side left.
        if (side == ParagraphHit.right) {
            if (startRange.compareWith(hit.span) <= 0) {
                endRange = hit.span;
            } else {
                endRange = startRange;
                startRange = hit.span;
                side = ParagraphHit.left;
            }
        } else {
            if (endRange.compareWith(hit.span) >= 0) {
                startRange = hit.span;
            } else {
                startRange = endRange;
                endRange = hit.span;
                side = ParagraphHit.right;
            }
        }
    }

    private HitElement findCandidate(final int x, final int y) {
        final HitElement hit = owner.findHit(x, y);
        if (hit != null) {
            return hit;
        }

        // No direct hit: pick the nearest neighbour relative to the fixed end of the selection.
        final HitIndex.NearestHits pair = owner.findNearestHits(x, y, candidate -> true);
        final Span sideMark = side == ParagraphHit.right ? startRange : endRange;

        // The neighbour before the touch wins when it lies at or after the fixed end; otherwise
        // the one after is taken, which may be null.
        if (pair.before != null) {
            if (sideMark.compareWith(pair.before.span) <= 0) {
                return pair.before;
            } else {
                return pair.after;
            }
        }

        // With no neighbour before, the one after is kept only when it lies at or before the fixed
        // end; otherwise pair.before, null here, is returned.
        if (pair.after != null) {
            if (sideMark.compareWith(pair.after.span) >= 0) {
                return pair.after;
            } else {
                return pair.before;
            }
        }

        return null;
    }

    boolean consumePending() {
        if (pending) {
            pending = false;
            return true;
        }
        return false;
    }

    ScrollDirection selectAt(final Page page, final int x, final int y) {
        if (isEmpty()) {
            return ScrollDirection.none;
        }

        final ScrollDirection result = directionOf(page, x, y);

        final HitElement hit = findCandidate(x, y);
        if (hit != null) {
            updateRange(hit);
            // Only with the scroll-on-selection option on does the page scroll toward the dragged
            // end, and only if that end runs past this page's edge; a repaint follows.
            if (ReaderOptions.getInstance(owner.view.getContext()).scrollOnSelection.getValue()) {
                if (side == ParagraphHit.right) {
                    if (canMoveForward(page)) {
                        owner.scrollPage(true, 2, 1);
                        owner.repaint();
                    }
                } else {
                    if (canMoveBack(page)) {
                        owner.scrollPage(false, 2, 1);
                        owner.repaint();
                    }
                }
            }
        }

        return result;
    }

    ParagraphHit getSide() {
        return side;
    }

    Point getPoint() {
        return point;
    }

    /**
     * When the end span is not on this page, the last line is returned only if the end lies on or
     * beyond it, so a selection that continues past the page still reaches its bottom; an end
     * before the page gives null.
     */
    public LineArea getEndItem(final Page page) {
        if (isEmpty()) {
            return null;
        }
        final HitIndex root = page.hitIndex;
        final HitElement hit = root.find(endRange);
        if (hit != null) {
            return hit.lastArea();
        } else {
            final LineArea top = root.lastLine();
            if (top != null && endRange.compareWithLine(top) >= 0) {
                return top;
            }
        }
        return null;
    }

    /**
     * This mirrors getEndItem for startRange: first area, or the first line when startRange is
     * at or before it.
     */
    public LineArea getStartItem(final Page page) {
        if (isEmpty()) {
            return null;
        }
        final HitIndex root = page.hitIndex;
        final HitElement hit = root.find(startRange);
        if (hit != null) {
            return hit.firstArea();
        } else {
            final LineArea top = root.firstLine();
            if (top != null && startRange.compareWithLine(top) <= 0) {
                return top;
            }
        }
        return null;
    }

    boolean canMoveForward(final Page page) {
        if (isEmpty()) return false;
        final LineArea tail = page.hitIndex.lastLine();
        if (tail == null) {
            return false;
        } else {
            // An end beyond the last line allows moving forward; an end on that line allows it
            // only when the line does not close its paragraph.
            final int result = endRange.compareWithLine(tail);
            if (result > 0) {
                return true;
            } else if (result == 0) {
                return !tail.endsParagraph();
            }
        }
        return false;
    }

    boolean canMoveBack(final Page page) {
        if (isEmpty()) return false;
        final LineArea head = page.hitIndex.firstLine();
        if (head == null) {
            return false;
        } else {
            // Mirrors canMoveForward, testing the start against the first line and the paragraph
            // start.
            final int result = startRange.compareWithLine(head);
            if (result < 0) {
                return true;
            } else if (result == 0) {
                return !head.startsParagraph();
            }
        }
        return false;
    }

    boolean isPending() {
        return pending;
    }

    void setSide(final ParagraphHit _side, final int x, final int y) {
        side = _side;
        point.x = x;
        point.y = y;
    }

    @Override
    public long getLastPosition() {
        return owner.lastPosition();
    }

    @Override
    public BookPosition getEndBound() {
        if (isEmpty()) {
            return null;
        }
        // The end offset lies after the last character of a word element, using its length, and is
        // 0 for any other element.
        final TextElement element = owner.getParagraph(endRange.paragraphIndex).getElement(endRange.endIndex);
        return new TextPosition(
                endRange.paragraphIndex,
                endRange.endIndex,
                element instanceof WordElement ? ((WordElement) element).length() : 0
        );
    }

    @Override
    public long getMinPosition() {
        return -1;
    }

    @Override
    public BookPosition getStartBound() {
        if (isEmpty()) {
            return null;
        }
        return new TextPosition(startRange.paragraphIndex, startRange.startIndex, 0);
    }

    @Override
    public boolean isEmpty() {
        // Start alone decides emptiness because every path sets or clears both spans together.
        return startRange == null;
    }

    boolean beginSelection(final int x, final int y) {
        reset();

        final HitElement hit = owner.findHit(x, y);
        if (hit == null) {
            return false;
        }

        startRange = endRange = hit.span;
        pending = true;
        return true;
    }

    void clearState() {
        side = null;
    }

    boolean reset() {
        // An empty selection returns false without touching side; otherwise both spans and side
        // are cleared, while point keeps its last coordinates.
        if (isEmpty()) {
            return false;
        }
        clearState();
        startRange = null;
        endRange = null;
        side = null;
        return true;
    }
}
