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
    return Layouts.activity;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(Strings.title);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(Menus.tapZones, menu);

    // The view is looked up on every rebuild so the menu always mirrors its current adding flag
    // and modified state.
    TapZonesView wz = (TapZonesView) Views.find(this, Ids.view);

    MenuItem addItem = menu.findItem(Ids.add);
    // Add and stop-adding are never visible together; whoever changes the adding flag must call
    // invalidateOptionsMenu to swap them.
    addItem.setVisible(!wz.adding);

    MenuItem stopAddingItem = menu.findItem(Ids.stopAdding);
    stopAddingItem.setVisible(wz.adding);

    MenuItem resetItem = menu.findItem(Ids.reset);
    // Reset stays disabled until the zones differ from those loaded when the view was created.
    resetItem.setEnabled(wz.isModified());

    MenuCompat.setGroupDividerEnabled(menu, true);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    TapZonesView wz = (TapZonesView) Views.find(this, Ids.view);
    int id = item.getItemId();
    if (id == Ids.grid) {
      wz.setGridEnabled(!wz.isGridEnabled());
    } else if (id == Ids.add) {
      wz.adding = true;
      // Rebuilds the menu so stop-adding replaces add.
      invalidateOptionsMenu();
    } else if (id == Ids.stopAdding) {
      wz.adding = false;
      invalidateOptionsMenu();
    } else if (id == Ids.reset) {
      wz.resetZones();
    } else if (id == Ids.leftToRight) {
      wz.setPredefined(ZoneConfig.Predefined.left_to_right);
    } else if (id == Ids.rightToLeft) {
      wz.setPredefined(ZoneConfig.Predefined.right_to_left);
    } else if (id == Ids.down) {
      wz.setPredefined(ZoneConfig.Predefined.down);
    } else if (id == Ids.up) {
      wz.setPredefined(ZoneConfig.Predefined.up);
    } else if (id == Ids.disabled) {
      wz.setPredefined(ZoneConfig.Predefined.disabled);
    }

    return true;
  }
}
