package org.zenvovel;

import android.content.Context;
import android.net.Uri;

import java.util.function.Supplier;

import org.robolectric.shadows.ShadowLooper;

import org.zenvovel.config.ConfigManager;
import org.zenvovel.library.ProviderLibrary;

/**
 * Robolectric gives each test a new application but keeps static fields: the app's singletons
 * are started anew for each test, and WorkManager is initialized as the platform does when the
 * process starts (Robolectric makes no provider before it is asked for).
 */
public final class TestState {
    /**
     * Each listed class keeps its singleton in a static field named "instance"; clearing it drops
     * the object that refers to the previous test's application. getDeclaredField throws if one of
     * them renames the field.
     */
    public static void reset(Context context) throws Exception {
        for (Class<?> type : new Class<?>[]{ProviderLibrary.class, ConfigManager.class, translation.TranslationPlugin.class,
                app.settings.NavigationSettings.class, settings.AppSettings.class, app.config.ReaderOptions.class}) {
            final java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The styles keep the settings of the test that loaded them.
        app.style.StyleLoader.reload();
        // FileProvider keeps the paths of the first application it served.
        final java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        // getInstance throws IllegalStateException while WorkManager is uninitialized; querying
        // the init provider's authority makes Robolectric create that provider, which initializes
        // it.
        try {
            androidx.work.WorkManager.getInstance(context);
        } catch (IllegalStateException e) {
            context.getContentResolver().query(Uri.parse("content://org.zenvovel.workmanager-init"), null, null, null, null);
        }
    }

    /**
     * Runs the main looper until another thread's result is there (neither null nor false), for at
     * most 30 seconds, as shared machines are slow; returns the last value.
     */
    public static <T> T waitFor(Supplier<T> result) throws InterruptedException {
        final long end = System.currentTimeMillis() + 30000;
        T value;
        // Stops on a value that is neither null nor FALSE, or at the deadline. A timeout still
        // returns the last value, possibly null or FALSE, so callers must check it.
        while (((value = result.get()) == null || Boolean.FALSE.equals(value)) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // The sleep gives the other thread time between looper runs.
            Thread.sleep(20);
        }
        return value;
    }
}
