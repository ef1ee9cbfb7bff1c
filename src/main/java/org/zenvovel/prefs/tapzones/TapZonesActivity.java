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
    TapZonesView wz = (TapZonesView) Views.find(this, Ids.z);

    MenuItem addItem = menu.findItem(Ids.l);
    // Add and stop-adding are never visible together; whoever changes the adding flag must call
    // invalidateOptionsMenu to swap them.
    addItem.setVisible(!wz.adding);

    MenuItem stopAddingItem = menu.findItem(Ids.m);
    stopAddingItem.setVisible(wz.adding);

    MenuItem resetItem = menu.findItem(Ids.u);
    // Reset stays disabled until the zones differ from those loaded when the view was created.
    resetItem.setEnabled(wz.isModified());

    MenuCompat.setGroupDividerEnabled(menu, true);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    TapZonesView wz = (TapZonesView) Views.find(this, Ids.z);
    int id = item.getItemId();
    if (id == Ids.w) {
      wz.setGridEnabled(!wz.isGridEnabled());
    } else if (id == Ids.l) {
      wz.adding = true;
      // Rebuilds the menu so stop-adding replaces add.
      invalidateOptionsMenu();
    } else if (id == Ids.m) {
      wz.adding = false;
      invalidateOptionsMenu();
    } else if (id == Ids.u) {
      wz.resetZones();
    } else if (id == Ids.s) {
      wz.setPredefined(ZoneConfig.Predefined.left_to_right);
    } else if (id == Ids.v) {
      wz.setPredefined(ZoneConfig.Predefined.right_to_left);
    } else if (id == Ids.x) {
      wz.setPredefined(ZoneConfig.Predefined.down);
    } else if (id == Ids.t) {
      wz.setPredefined(ZoneConfig.Predefined.up);
    } else if (id == Ids.p) {
      wz.setPredefined(ZoneConfig.Predefined.disabled);
    }

    return true;
  }
}
