package org.zenvovel.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import app.intent.IntentAction;
import app.selection.PageDescriber;
import app.selection.PageView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.zenvovel.TestState;
import org.zenvovel.book.Book;
import org.zenvovel.book.BookIntents;

/**
 * Drives the reading screen in tests as the library and the device do.
 */
public final class ReadingScreen {
    // Opens the book with the intent the library sends, and waits until its text is shown and the
    // screen has taken the book (the last step of the load, on another thread).
    public static ActivityController<FBReaderTextActivity> open(Context context, Book book) throws InterruptedException {
        // The intent is built as the library builds it, so the screen reads the book the same way
        // it does in use.
        final Intent intent = IntentAction.VIEW.createIntent(context);
        BookIntents.putBook(intent, book);
        final ActivityController<FBReaderTextActivity> controller =
                Robolectric.buildActivity(FBReaderTextActivity.class, intent).setup();
        final PageView page = controller.get().getReadingView().mainView;
        TestState.waitFor(() -> page.getTextModel() != null && controller.get().hasSearchItem());
        // Runs what the finished load posted back to the main thread before the caller inspects
        // the screen.
        settle();
        return controller;
    }

    /**
     * Advances the main looper's clock by 2 s and runs every task due by then, so delayed posts
     * such as animation frames and hide timers have finished.
     */
    public static void settle() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    // Draws the screen while the page-turn animation plays, as the device does.
    public static void drawWhileTurning(FBReaderTextActivity activity) {
        final View screen = activity.getWindow().getDecorView();
        // The window must already be laid out: Bitmap.createBitmap throws on a width or height of
        // 0.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // 20 steps of 100 ms give 2 s of looper time, with a draw after each, so the turn advances
        // frame by frame as it would on screen.
        for (int i = 0; i < 20; ++i) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
        settle();
    }

    // Taps the screen at the view's centre, as a finger does, once the view is laid out (30 s at
    // most); only a view shown there gets the tap.
    public static void tap(Activity activity, View view) throws InterruptedException {
        // 1500 × 20 ms is the 30 s limit. When it runs out, the tap is sent anyway and may land on
        // nothing.
        for (int i = 0; i < 1500 && (!view.isShown() || view.getWidth() == 0); ++i) {
            Thread.sleep(20);
            settle();
        }
        final int[] at = new int[2];
        view.getLocationInWindow(at);
        final View screen = activity.getWindow().getDecorView();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            // The coordinates are window coordinates, which is what the decor view expects. For
            // example, a view at (40, 100) that is 80 × 20 is tapped at (80, 110).
            final MotionEvent event = MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            screen.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    /**
     * Only the text from the page's cursor to its end cursor is returned, which is what the screen
     * currently shows.
     */
    public static String pageText(FBReaderTextActivity activity) {
        final PageView page = activity.getReadingView().mainView;
        final PageDescriber describer = new PageDescriber(page);
        describer.setRange(page.getCursor(), page.getEndCursor());
        return describer.describe();
    }
}
