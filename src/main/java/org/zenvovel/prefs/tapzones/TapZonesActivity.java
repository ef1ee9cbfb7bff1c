/*
 * Hosts TapZonesView and drives it from the options menu: grid toggle, add or stop adding, reset,
 * and five preset layouts. The menu is rebuilt through invalidateOptionsMenu whenever adding
 * changes, so its items always match the view's state.
 */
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

    TapZonesView view = (TapZonesView) Views.find(this, Ids.view);

    // Add and Stop adding are shown one at a time, depending on whether the view is in adding
    // mode.
    MenuItem addItem = menu.findItem(Ids.add);
    addItem.setVisible(!view.adding);

    MenuItem stopAddingItem = menu.findItem(Ids.stopAdding);
    stopAddingItem.setVisible(view.adding);

    MenuItem resetItem = menu.findItem(Ids.reset);
    // Reset is enabled only while the zones differ from those loaded when the view was built.
    resetItem.setEnabled(view.isModified());

    MenuCompat.setGroupDividerEnabled(menu, true);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    TapZonesView view = (TapZonesView) Views.find(this, Ids.view);
    int id = item.getItemId();
    if (id == Ids.grid) {
      view.setGridEnabled(!view.isGridEnabled());
    } else if (id == Ids.add) {
      view.adding = true;
      // Rebuilding the menu swaps Add for Stop adding; the view clears adding by itself after one
      // zone is placed.
      invalidateOptionsMenu();
    } else if (id == Ids.stopAdding) {
      view.adding = false;
      invalidateOptionsMenu();
    } else if (id == Ids.reset) {
      view.resetZones();
    } else if (id == Ids.leftToRight) {
      view.setPredefined(ZoneConfig.Predefined.left_to_right);
    } else if (id == Ids.rightToLeft) {
      view.setPredefined(ZoneConfig.Predefined.right_to_left);
    } else if (id == Ids.down) {
      view.setPredefined(ZoneConfig.Predefined.down);
    } else if (id == Ids.up) {
      view.setPredefined(ZoneConfig.Predefined.up);
    } else if (id == Ids.disabled) {
      view.setPredefined(ZoneConfig.Predefined.disabled);
    }

    // Every item, known or not, is reported as handled.
    return true;
  }
}
