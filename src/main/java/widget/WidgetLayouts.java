/*
 * Shows, moves and hides a selection action bar inside the RelativeLayout that holds a ReaderView.
 * showTop and showSides post to the view, find or inflate the bar, wire its five buttons to one
 * listener, lay the bar out and make it visible. hideParent and repositionAbove act only on a bar
 * that is already found and visible. Placement comes from lists of Rects: the bar goes above the
 * selection when there is room, otherwise below, otherwise centered, and in the two-sided layout
 * that result also picks the horizontal side.
 */
package widget;

import app.res.InfoDimensions;
import app.res.InfoViewIds;
import app.res.InfoLayoutIds;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import app.list.Views;

import org.zenvovel.widget.ReaderView;

import java.util.Iterator;
import java.util.List;

public abstract class WidgetLayouts {

  /**
   * The vertical result of placeVertically, which layoutSides maps to a horizontal side.
   */
  private enum Placement {
    top,
    bottom,
    center
  }

  private static View findPopup(View v) {
    ViewParent parent = v.getParent();
    // Only a RelativeLayout parent can take the rules used below; otherwise nothing is shown.
    if (!(parent instanceof RelativeLayout)) return null;
    RelativeLayout container = (RelativeLayout) parent;

    return Views.findOrCreate(
      container,
      InfoViewIds.selectionPanel,
      () -> inflateBar(container)
    );
  }

  private static View inflateBar(RelativeLayout container) {
    // Inflating with the container as root attaches the new bar to it, which is why the bar is
    // then looked up by id.
    View.inflate(container.getContext(), InfoLayoutIds.selectionPanel, container);
    return Views.requireView(container, InfoViewIds.selectionPanel);
  }

  private static View findParentView(View v) {
    ViewParent parent = v.getParent();

    // Nothing is inflated here, so hideParent and repositionAbove have nothing to act on before a
    // show has created the bar.
    if (parent instanceof View) {
      View parentView = (View) parent;
      return Views.find(parentView, InfoViewIds.selectionPanel);
    }

    return null;
  }

  public static void hideParent(View v) {
    View parentView = findParentView(v);
    if (parentView != null && parentView.getVisibility() == View.VISIBLE) {
      // Posted so that the change runs on the view's UI thread.
      parentView.post(() -> hideView(parentView));
    }
  }

  public static void repositionAbove(View view, List rightInfoList) {
    View parentView = findParentView(view);
    if (parentView != null && parentView.getVisibility() == View.VISIBLE) {
      // Only the layout is recomputed here; the buttons keep the listeners from the last show.
      parentView.post(() -> placeAbove(parentView, view, rightInfoList));
    }
  }

  public static void showTop(ReaderView pageView, List infoList, View.OnClickListener listener) {
    pageView.post(() -> placeTop(pageView, listener, infoList));
  }

  public static void showSides(ReaderView pageView, List leftInfoList, List rightInfoList, View.OnClickListener listener) {
    pageView.post(() -> placeSides(pageView, listener, leftInfoList, rightInfoList));
  }

  private static void hideView(View view) {
    view.setVisibility(View.GONE);
  }

  private static void bindButtons(ReaderView pageView, View bar, View.OnClickListener listener) {
    int[] buttonIds = {
      InfoViewIds.copy,
      InfoViewIds.share,
      InfoViewIds.translate,
      InfoViewIds.webSearch,
      InfoViewIds.bookmark
    };

    for (int id : buttonIds) {
      View button = Views.requireView(bar, id);

      // Only copy and share follow the page view's canAnimate; the other buttons' enabled state is
      // left untouched.
      if (id == InfoViewIds.copy || id == InfoViewIds.share) {
        button.setEnabled(pageView.canAnimate());
      }

      // All five buttons share one listener, which receives the clicked button and can tell them
      // apart by id.
      button.setOnClickListener(listener);
    }
  }

  private static void placeAbove(View target, View anchor, List infoList) {
    layoutCentered(target, anchor, infoList);
  }

  private static void placeTop(ReaderView pageView, View.OnClickListener listener, List infoList) {
    View bar = findPopup(pageView);
    if (bar == null) return;

    bindButtons(pageView, bar, listener);

    layoutCentered(bar, pageView, infoList);

    bar.setVisibility(View.VISIBLE);
    bar.requestFocus();
  }

  private static void placeSides(ReaderView pageView, View.OnClickListener listener, List leftInfoList, List rightInfoList) {
    View bar = findPopup(pageView);
    if (bar == null) return;

    bindButtons(pageView, bar, listener);

    layoutSides(bar, pageView, leftInfoList, rightInfoList);

    bar.setVisibility(View.VISIBLE);
    bar.requestFocus();
  }

  private static void layoutCentered(View target, View anchor, List infoList) {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    );

    params.addRule(RelativeLayout.CENTER_HORIZONTAL);

    if (infoList.isEmpty()) {
      // With no rects there is nothing to avoid, so the bar goes to the middle.
      params.addRule(RelativeLayout.CENTER_VERTICAL);
    } else {
      // The vertical span is the union of the rects; for example, tops 300 and 340 with bottoms
      // 360 and 400 give minTop 300 and maxBottom 400.
      int minTop = Integer.MAX_VALUE;
      int maxBottom = Integer.MIN_VALUE;

      Iterator iterator = infoList.iterator();
      while (iterator.hasNext()) {
        Rect r = (Rect) iterator.next();
        minTop = Math.min(minTop, r.top);
        maxBottom = Math.max(maxBottom, r.bottom);
      }

      placeVertically(params, anchor, minTop, maxBottom);
    }

    target.setLayoutParams(params);
  }

  private static void layoutSides(
    View target,
    View anchor,
    List leftInfoList,
    List rightInfoList
  ) {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewGroup.LayoutParams.WRAP_CONTENT
    );

    Resources resources = anchor.getContext().getResources();
    int sideMargin = resources.getDimensionPixelSize(InfoDimensions.sideMargin);
    // This is half the distance from the anchor's centre to the side margin; for example, a width
    // of 1080 and a sideMargin of 40 give (540 - 40) / 2 = 250 px.
    int margin = (anchor.getWidth() / 2 - sideMargin) / 2;

    if (leftInfoList.isEmpty() && rightInfoList.isEmpty()) {

      params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      params.addRule(RelativeLayout.CENTER_VERTICAL);

    } else if (rightInfoList.isEmpty()) {

      // With only left rects, the span comes from them and the bar is pinned to the left edge at
      // that margin.
      int minTop = Integer.MAX_VALUE;
      int maxBottom = Integer.MIN_VALUE;

      Iterator iterator = leftInfoList.iterator();

      while (iterator.hasNext()) {
        Rect r = (Rect) iterator.next();
        minTop = Math.min(minTop, r.top);
        maxBottom = Math.max(maxBottom, r.bottom);
      }

      placeVertically(params, anchor, minTop, maxBottom);
      params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      params.leftMargin = margin;

    } else if (leftInfoList.isEmpty()) {

      // Mirror of the left-only case: right rects give the span and the bar is pinned to the right
      // edge.
      int minTop = Integer.MAX_VALUE;
      int maxBottom = Integer.MIN_VALUE;

      Iterator iterator = rightInfoList.iterator();
      while (iterator.hasNext()) {
        Rect r = (Rect) iterator.next();
        minTop = Math.min(minTop, r.top);
        maxBottom = Math.max(maxBottom, r.bottom);
      }

      placeVertically(params, anchor, minTop, maxBottom);
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      params.rightMargin = margin;

    } else {

      // With both sides present, the span runs from the highest left top to the lowest right
      // bottom, and all other edges are ignored.
      int leftTopSentinel = Integer.MAX_VALUE;
      int rightBottomSentinel = Integer.MIN_VALUE;

      Iterator iterator = leftInfoList.iterator();
      while (iterator.hasNext()) {
        Rect r = (Rect) iterator.next();
        leftTopSentinel = Math.min(leftTopSentinel, r.top);
      }

      iterator = rightInfoList.iterator();
      while (iterator.hasNext()) {
        Rect r2 = (Rect) iterator.next();
        rightBottomSentinel = Math.max(rightBottomSentinel, r2.bottom);
      }

      Placement placement = placeVertically(
        params,
        anchor,
        leftTopSentinel,
        rightBottomSentinel
      );

      // A bar above goes to the left, by the left rects where the span starts; a bar below goes to
      // the right, by the right rects where it ends; a vertically centered bar is centered
      // horizontally too.
      switch (placement) {
        case top:
          params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
          params.leftMargin = margin;
          break;
        case bottom:
          params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          params.rightMargin = margin;
          break;
        default:
          params.addRule(RelativeLayout.CENTER_HORIZONTAL);
          break;
      }
    }

    target.setLayoutParams(params);
  }

  private static Placement placeVertically(
    RelativeLayout.LayoutParams params,
    View anchor,
    int extremeTop,
    int extremeBottom
  ) {
    Resources resources = anchor.getContext().getResources();
    int edgeMargin = resources.getDimensionPixelSize(InfoDimensions.edgeMargin);
    int buttonHeight = resources.getDimensionPixelSize(InfoDimensions.buttonHeight);
    int height = anchor.getHeight();
    // The space above and below the span is measured against the anchor's height, so the rects
    // must be in the anchor's coordinates.
    int topRemaining = extremeTop;
    int bottomRemaining = height - extremeBottom;
    // The room on a side must exceed the button height plus a margin on each side; for example,
    // buttonHeight 120 and edgeMargin 16 need more than 152 px.
    int minimumFit = buttonHeight + edgeMargin * 2;

    boolean fitsTop = topRemaining > minimumFit;
    boolean fitsBottom = bottomRemaining > minimumFit;

    // Above is tried first, so the bar goes below only when the top lacks room.
    if (fitsTop) {

      params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      // This leaves one edgeMargin between the bar's bottom and the span; for example, an
      // extremeTop of 500 gives 500 - 120 - 16 = 364.
      params.topMargin = (extremeTop - buttonHeight) - edgeMargin;
      return Placement.top;

    }

    if (fitsBottom) {

      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      // Mirrors the top case from the parent's bottom; for example, a height of 1800 and an
      // extremeBottom of 1200 leave 600, giving 600 - 120 - 16 = 464.
      params.bottomMargin = (bottomRemaining - buttonHeight) - edgeMargin;
      return Placement.bottom;
    }

    // Neither side has enough room, so the bar is centered vertically.
    params.addRule(RelativeLayout.CENTER_VERTICAL);

    return Placement.center;

  }
}
