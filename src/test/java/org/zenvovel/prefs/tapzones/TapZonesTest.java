/*
 * Robolectric tests of the tap-zone editor and of the reading screen that uses its result. Before
 * each test, `start` resets the stored state and builds `TapZonesActivity`, so every test begins
 * from the default zones, which the assertions take to be the three `left_to_right` zones. Each
 * test drives `TapZonesView` with synthetic touches (`tap`, `drag`) or menu clicks. It then checks
 * the zones `ZoneConfig` has saved, or the action `TapZones` reports for a point. The last test
 * opens a real book and checks that a tap on the reading view turns the page.
 */
package org.zenvovel.prefs.tapzones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.zenvovel.app.ReadingScreen;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.zenvovel.TestState;
import org.zenvovel.app.FBReaderTextActivity;
import org.zenvovel.book.Book;
import org.zenvovel.library.ProviderLibrary;

import r5.Ids;
import tap.TapZones;
import w5.Zone;
import w5.ZoneAction;
import w5.ZoneConfig;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TapZonesTest {
    /**
     * The application context is shared by the store, `ZoneConfig` and `TapZones`, so what the
     * editor saves can be read back through it in the same test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private TapZonesActivity activity;
    private TapZonesView view;

    @Before
    public void start() throws Exception {
        // Reset comes before the activity is built so the editor loads the default zones. That is
        // why the tests can count three zones before adding one, and compare against
        // `left_to_right` after a removal.
        TestState.reset(context);
        activity = Robolectric.buildActivity(TapZonesActivity.class).setup().get();
        // Running the main looper lets layout and posted work finish, so the view has its size
        // before tests take fractions of `getWidth()` and `getHeight()`.
        ShadowLooper.idleMainLooper();
        view = (TapZonesView) activity.findViewById(Ids.view);
    }

    private void tap(float x, float y) {
        final long time = SystemClock.uptimeMillis();
        // DOWN and UP fall at the same point 50 ms apart, with meta state 0, so the view sees a
        // short tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling afterwards runs whatever the tap posted, such as showing the popup or saving
        // zones, before the test inspects either.
        ShadowLooper.idleMainLooper();
    }

    // The items of the popup the last tap opened.
    private ViewGroup popup() {
        // This reads the latest popup window the application shadow knows of. Callers pick items
        // by child index, so they depend on the order in which the popup adds them.
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    // What the reading screen runs for a tap there, read anew from the store.
    private String readerAction(float x, float y) throws Exception {
        // Resetting here, before asking `TapZones`, makes the answer come from what was stored,
        // not from what the editor still holds in memory.
        TestState.reset(context);
        return TapZones.getInstance(context).getActionAt(new PointF(x, y), view);
    }

    @Test
    public void addedZoneWithItsActionIsSavedForTheReader() throws Exception {
        // The point is the horizontal middle at 90% of the height, a band that no default zone is
        // centred on, so the tap after Add creates a new zone there.
        final float x = view.getWidth() / 2f, y = view.getHeight() * 0.9f;
        shadowOf(activity).clickMenuItem(Ids.add);
        tap(x, y);
        // Three default zones plus the one just added.
        assertEquals(4, ZoneConfig.get(context).getZones().size());
        // A second tap at the same point hits the new zone and opens its popup instead of adding
        // another zone.
        tap(x, y);
        // Remove, then the actions in TapZonesView.getActions() order: next page is the fourth item.
        popup().getChildAt(3).performClick();
        // The bottom edge now gives the new zone's action, while the centre below still gives
        // `toggleBars`, so the new zone did not take over the middle of the screen.
        assertEquals("nextPage", readerAction(x, view.getHeight() - 1));
        assertEquals("toggleBars", readerAction(x, view.getHeight() / 2f));
    }

    @Test
    public void lastToggleBarsZoneCannotBeRemoved() throws Exception {
        // The centre of the view is the default `toggleBars` zone. Its popup holds a single item,
        // and clicking that item leaves the stored zones equal to the defaults.
        tap(view.getWidth() / 2f, view.getHeight() / 2f);
        assertEquals(1, popup().getChildCount());
        popup().getChildAt(0).performClick();
        assertEquals(ZoneConfig.Predefined.left_to_right.createZones(), ZoneConfig.get(context).getZones());
        assertEquals("toggleBars", readerAction(view.getWidth() / 2f, view.getHeight() / 2f));
    }

    @Test
    public void presetReplacesTheZones() throws Exception {
        // Choosing the `down` preset replaces all zones at once. The reader then maps the bottom
        // edge (height − 1) to `nextPage` and the top (y = 1) to `previousPage`.
        shadowOf(activity).clickMenuItem(Ids.down);
        assertEquals(ZoneConfig.Predefined.down.createZones(), ZoneConfig.get(context).getZones());
        assertEquals("nextPage", readerAction(view.getWidth() / 2f, view.getHeight() - 1));
        assertEquals("previousPage", readerAction(view.getWidth() / 2f, 1));
    }

    // A drag from one point to another in small steps, as a finger moves.
    private void drag(float x0, float y0, float x1, float y1) {
        // All events share one down time. The MOVE events are 10 ms apart and UP comes at 200 ms,
        // so the gesture lasts far longer than a tap.
        final long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; ++i) {
            // Each step lies i/10 of the way along the line. A drag from y0 to y0 + 70 therefore
            // moves 7 px per step and ends exactly at the target before UP.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    // The saved zone with the action (in the stored order of the default zones).
    private static Zone saved(Context context, ZoneAction action) {
        // `getZones()` is cast to `List<Zone>`. The first zone whose action matches is returned,
        // or null if none does. Callers dereference the result, so a missing zone fails the test
        // with an exception.
        for (Zone z : (List<Zone>) ZoneConfig.get(context).getZones()) {
            if (z.action == action) {
                return z;
            }
        }
        return null;
    }

    @Test
    public void aDraggedZoneIsSavedAtItsNewPlace() throws Exception {
        final float w = view.getWidth(), h = view.getHeight();
        // The next-page zone from the middle right to the lower right grid point.
        drag(w * 5 / 6, h / 2, w * 5 / 6, h * 5 / 6);
        final Zone zone = saved(context, ZoneAction.pageForward);
        // Zone points are stored as fractions of the view size, not pixels. That is why the drag
        // target w·5/6 appears here as 5f/6.
        assertEquals(5f / 6, zone.point.x, 0.01f);
        assertEquals(5f / 6, zone.point.y, 0.01f);
        // Moving a zone keeps the count at three: it neither adds a copy nor drops a zone.
        assertEquals(3, ZoneConfig.get(context).getZones().size());
    }

    @Test
    public void aZoneIsAddedAndRemoved() throws Exception {
        // The top middle, one sixth down, where no default zone is centred, so the tap after Add
        // creates a fourth zone.
        final float x = view.getWidth() / 2f, y = view.getHeight() / 6f;
        shadowOf(activity).clickMenuItem(Ids.add);
        tap(x, y);
        assertEquals(4, ZoneConfig.get(context).getZones().size());
        tap(x, y);
        // The first item removes.
        popup().getChildAt(0).performClick();
        // After removal the list equals the freshly created defaults again, in both content and
        // order.
        assertEquals(ZoneConfig.Predefined.left_to_right.createZones(), ZoneConfig.get(context).getZones());
    }

    @Test
    public void aVerticalDragMovesTheZoneByTheFingersWayOnly() throws Exception {
        // Off the grid, no snapping hides a drift.
        shadowOf(activity).clickMenuItem(Ids.grid);
        // The middle of the left third, where the default `pageBack` zone lies.
        final float x = view.getWidth() / 6f, y = view.getHeight() / 2f;
        final Zone before = saved(context, ZoneAction.pageBack);
        // The stored fraction is converted to pixels so it can be compared with the 70 px finger
        // movement. The 1.5 px tolerance allows for rounding between fractions and pixels.
        final float startY = before.point.y * view.getHeight();
        // Steps of 7px straight down: the zone stays within reach of the down point for several
        // moves, where re-selecting it each move would add the offset to its moved place.
        drag(x, y, x, y + 70);
        final Zone after = saved(context, ZoneAction.pageBack);
        assertEquals(before.point.x, after.point.x, 0.001f);
        assertEquals(startY + 70, after.point.y * view.getHeight(), 1.5f);
    }

    @Test
    public void aTapInTheNextPageZoneTurnsThePage() throws Exception {
        // A book is added and opened on the real reading screen, which reads the zones the editor
        // saved.
        final FBReaderTextActivity reader = open(addBook());
        final View reading = reader.getReadingView();
        final String first = ReadingScreen.pageText(reader);
        // The middle right, at the next-page zone's centre of the default zones.
        final float x = reading.getWidth() * 5 / 6f, y = reading.getHeight() / 2f;
        final long time = SystemClock.uptimeMillis();
        reading.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        reading.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A single tap is known once the double-tap timeout passes.
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);
        ReadingScreen.drawWhileTurning(reader);
        // The page text differs after the tap, so the tap ran `nextPage` rather than `toggleBars`
        // or nothing.
        assertNotEquals(first, ReadingScreen.pageText(reader));
    }

    // Helpers after ReadingScreenTest.
    private Book addBook() throws Exception {
        // The bundled FB2 is copied into the app's files directory so the library can register it
        // by a `file:` URI.
        final File file = new File(context.getFilesDir(), "tales.fb2");
        try (FileOutputStream out = new FileOutputStream(file);
             InputStream in = getClass().getResourceAsStream("/books/tales.fb2")) {
            out.write(in.readAllBytes());
        }
        return ProviderLibrary.getInstance(context).getBookByUri(Uri.fromFile(file));
    }

    private FBReaderTextActivity open(Book book) throws InterruptedException {
        // `get()` waits for the reading screen to open, and any `InterruptedException` reaches the
        // test as a failure.
        return ReadingScreen.open(context, book).get();
    }
}
