package org.zenvovel.prefs.tapzones;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.zenvovel.TestState;

import r5.Ids;
import tap.TapZones;
import w5.ZoneConfig;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TapZonesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private TapZonesActivity activity;
    private TapZonesView view;

    @Before
    public void start() throws Exception {
        TestState.reset(context);
        activity = Robolectric.buildActivity(TapZonesActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        view = (TapZonesView) activity.findViewById(Ids.z);
    }

    private void tap(float x, float y) {
        final long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    // The items of the popup the last tap opened.
    private ViewGroup popup() {
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    // What the reading screen runs for a tap there, read anew from the store.
    private String readerAction(float x, float y) throws Exception {
        TestState.reset(context);
        return TapZones.getInstance(context).getActionAt(new PointF(x, y), view);
    }

    @Test
    public void addedZoneWithItsActionIsSavedForTheReader() throws Exception {
        final float x = view.getWidth() / 2f, y = view.getHeight() * 0.9f;
        shadowOf(activity).clickMenuItem(Ids.l);
        tap(x, y);
        assertEquals(4, ZoneConfig.get(context).getZones().size());
        tap(x, y);
        // Remove, then the actions in TapZonesView.getActions() order: next page is the fourth item.
        popup().getChildAt(3).performClick();
        assertEquals("nextPage", readerAction(x, view.getHeight() - 1));
        assertEquals("toggleBars", readerAction(x, view.getHeight() / 2f));
    }

    @Test
    public void lastToggleBarsZoneCannotBeRemoved() throws Exception {
        tap(view.getWidth() / 2f, view.getHeight() / 2f);
        assertEquals(1, popup().getChildCount());
        popup().getChildAt(0).performClick();
        assertEquals(ZoneConfig.Predefined.left_to_right.createZones(), ZoneConfig.get(context).getZones());
        assertEquals("toggleBars", readerAction(view.getWidth() / 2f, view.getHeight() / 2f));
    }

    @Test
    public void presetReplacesTheZones() throws Exception {
        shadowOf(activity).clickMenuItem(Ids.x);
        assertEquals(ZoneConfig.Predefined.down.createZones(), ZoneConfig.get(context).getZones());
        assertEquals("nextPage", readerAction(view.getWidth() / 2f, view.getHeight() - 1));
        assertEquals("previousPage", readerAction(view.getWidth() / 2f, 1));
    }
}
