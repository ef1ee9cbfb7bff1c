package org.zenvovel.prefs.tapzones;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuCompat;

import app.list.Views;

import r5.Ids;
import r5.Layouts;
import r5.Menus;
import r5.Strings;

import org.zenvovel.common.BaseActivity;

import w5.ZoneConfig;

public class TapZonesActivity extends BaseActivity {

  @Override
  protected int layoutId() {
    return Layouts.n;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(Strings.h);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(Menus.b, menu);

    // The view is looked up on every rebuild so the menu always mirrors its current adding flag
    // and modified state.
    TapZonesView view = (TapZonesView) Views.find(this, Ids.z);

    MenuItem addItem = menu.findItem(Ids.l);
    // Add and stop-adding are never visible together; whoever changes the adding flag must call
    // invalidateOptionsMenu to swap them.
    addItem.setVisible(!view.adding);

    MenuItem stopAddingItem = menu.findItem(Ids.m);
    stopAddingItem.setVisible(view.adding);

    MenuItem resetItem = menu.findItem(Ids.u);
    // Reset stays disabled until the zones differ from those loaded when the view was created.
    resetItem.setEnabled(view.isModified());

    MenuCompat.setGroupDividerEnabled(menu, true);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    TapZonesView view = (TapZonesView) Views.find(this, Ids.z);
    int id = item.getItemId();
    if (id == Ids.w) {
      view.setGridEnabled(!view.isGridEnabled());
    } else if (id == Ids.l) {
      view.adding = true;
      // Rebuilds the menu so stop-adding replaces add.
      invalidateOptionsMenu();
    } else if (id == Ids.m) {
      view.adding = false;
      invalidateOptionsMenu();
    } else if (id == Ids.u) {
      view.resetZones();
    } else if (id == Ids.s) {
      view.setPredefined(ZoneConfig.Predefined.left_to_right);
    } else if (id == Ids.v) {
      view.setPredefined(ZoneConfig.Predefined.right_to_left);
    } else if (id == Ids.x) {
      view.setPredefined(ZoneConfig.Predefined.down);
    } else if (id == Ids.t) {
      view.setPredefined(ZoneConfig.Predefined.up);
    } else if (id == Ids.p) {
      view.setPredefined(ZoneConfig.Predefined.disabled);
    }

    return true;
  }
}
