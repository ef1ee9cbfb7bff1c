/*
 * Shows or hides a short text popup laid over a view. The popup is a single InfoView that is
 * looked up by id inside the view's RelativeLayout parent, inflated there on first use, and then
 * given the text. A null text instead hides a popup that is already visible.
 */
package org.zenvovel.extras.info;

import app.res.InfoViewIds;
import app.res.InfoLayoutIds;

import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import app.list.Views;

public abstract class InfoPopups {
  private static InfoView createInfoView(RelativeLayout parent) {
    // Passing parent as root attaches the inflated layout to it, so the id lookup below finds the
    // new view.
    View.inflate(parent.getContext(), InfoLayoutIds.infoViewLayout, parent);
    return (InfoView) Views.requireView(parent, InfoViewIds.infoView);
  }

  private static void hideView(InfoView view) {
    view.setVisibility(View.GONE);
  }

  public static void showInfo(View origView, String infoText, Integer backgroundTransparency) {
    ViewParent parent = origView.getParent();
    if (!(parent instanceof RelativeLayout)) {
      return;
    }
    RelativeLayout parentView = (RelativeLayout) parent;
    if (infoText != null) {
      final InfoView view = (InfoView) Views.findOrCreate(parentView, InfoViewIds.infoView, () -> createInfoView(parentView));
      if (view != null) {
        view.showMessage(infoText, backgroundTransparency);
      }
    } else {
      final InfoView view = (InfoView) Views.find(parentView, InfoViewIds.infoView);
      if (view != null && view.getVisibility() == View.VISIBLE) {
        view.post(() -> hideView(view));
      }
    }
  }
}
