/*
 * Combines several LicenseCheck sources into one answer: the app is premium when any check is
 * allowed. verify first looks for an already allowed check, then starts the checks whose
 * checkLicense(false) is true. updateLicense, also reached from each check's setState, starts any
 * checks still created. When no check is allowed, in progress or created, a non-cancelable dialog
 * on the UI thread offers two store links, and dismissing it finishes the activity's task.
 */
package license;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import org.zenvovel.md.AlertDialogBuilder;
import org.zenvovel.md.StringResources;

public abstract class LicenseManager {
  private static volatile LicenseManager instance;

  public final Activity activity;
  private ArrayList<LicenseCheck> checks = new ArrayList();

  protected LicenseManager(Activity activity) {
    this.activity = activity;
  }

  /**
   * The app's licence state. Its checks answer without an activity, so it shows no dialog.
   */
  public static LicenseManager getInstance(Context context) {
    if (instance == null) {
      // Built lazily with a null activity and returned to later callers.
      instance = create(null);
    }
    return instance;
  }

  /**
   * Verifies the licence for the activity; without one, the unlicensed dialog ends its task.
   */
  public static void check(Activity activity) {
    create(activity).verify();
  }

  // The device allow-list, then the store's check.
  private static LicenseManager create(Activity activity) {
    // An anonymous subclass, since the class is abstract but needs no overrides.
    final LicenseManager manager = new LicenseManager(activity) {};
    // The device check is null on other devices and addCheck drops it, leaving the store check
    // alone.
    manager.addCheck(DeviceLicenseCheck.create(manager));
    manager.addCheck(new StoreLicenseCheck(manager));
    return manager;
  }

  public boolean isPremium() {
    for (LicenseCheck check : checks) {
      // isAllowed may call checkLicense(true), so this can query every check until one answers
      // yes.
      if (check.isAllowed()) return true;
    }
    return false;
  }

  protected void addCheck(LicenseCheck check) {
    if (check != null) checks.add(check);
  }

  public void verify() {
    if (checks.isEmpty()) return;

    for (LicenseCheck check : checks) {
      // A true answer is cached by isAllowed, so an earlier grant ends verify before anything is
      // started.
      if (check.isAllowed()) {
        Log.d("licensetest", "positive result found in cache for " + check.getClass().getName());
        return;
      }
    }

    for (LicenseCheck check : checks) {
      // Only checks whose checkLicense(false) is true start here; the rest stay created until
      // updateLicense starts them.
      if (check.checkLicense(false)) check.startCheck();
    }

    updateLicense();
  }

  public void cancelChecks() {
    for (LicenseCheck check : checks) {
      check.reset();
    }
  }

  private boolean hasState(LicenseCheck.State state) {
    for (LicenseCheck check : checks) {
      if (check.getState() == state) return true;
    }

    return false;
  }

  synchronized void updateLicense() {
    Log.d("licensetest", "updating");

    // Allowed outranks in progress, which outranks created; the dialog appears only when every
    // check is denied.
    if (hasState(LicenseCheck.State.allowed)) {

      Log.d("licensetest", "allow");

    } else if (hasState(LicenseCheck.State.in_progress)) {

      Log.d("licensetest", "some in progress");

    } else if (hasState(LicenseCheck.State.created)) {

      for (LicenseCheck check : checks) {
        // startCheck sets in_progress before performCheck, so a setState reached from it re-enters
        // this reentrant lock without restarting the check.
        if (check.getState() == LicenseCheck.State.created) check.startCheck();
      }

    } else {
      // Posted to the UI thread, since updateLicense may be called from whatever thread a check
      // uses for setState.
      activity.runOnUiThread(() -> showUnlicensedDialog());
    }
  }

  private void showUnlicensedDialog() {
    LicenseManager manager = this;

    // The dialog is not cancelable, and any dismissal, including the one after a button press,
    // finishes the task through exitApp.
    new AlertDialogBuilder(activity).setTitle(DialogResources.titleRes).setMessage(DialogResources.messageRes).setPositiveButton(StringResources.positiveButton, (DialogInterface dialog, int which) -> {
      manager.openMarket(dialog, which);
    }).setNegativeButton(DialogResources.negativeButtonRes, (DialogInterface dialog, int which) -> {
      manager.openStoresPage(dialog, which);
    }).setCancelable(false).setOnDismissListener((DialogInterface dialog) -> manager.exitApp(dialog)).create().show();
  }

  private void openMarket(DialogInterface dialog, int which) {
    // Opens the store listing for this app's own package through a market URI.
    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(("market://details?id=" + activity.getPackageName()))));
  }

  private void openStoresPage(DialogInterface dialog, int which) {
    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://vendor.example/android/stores")));
  }

  private void exitApp(DialogInterface dialog) {
    activity.finishAffinity();
  }
}
