/*
 * Checks that a license check for an unlicensed user shows a dialog that Back cannot close.
 * Dismissing that dialog finishes the activity.
 */
package license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {

    @Test
    public void unlicensedCheckShowsTheDialogThatEndsTheTask() {
        // A bare activity just built has no premium license, which the rest of the test needs.
        final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertFalse(LicenseManager.getInstance(activity).isPremium());

        // Idling the main looper runs the posted work that shows the dialog.
        LicenseManager.check(activity);
        ShadowLooper.idleMainLooper();

        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(DialogResources.messageRes),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Back leaves the dialog open, so the user cannot get around it that way.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // Finishing comes from posted work after the dismiss, so the looper is idled again before
        // the check.
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
