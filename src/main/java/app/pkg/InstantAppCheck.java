/*
 * Reports whether the app runs as an instant app and caches the answer for one application context
 * under the class lock. When f_2.g() holds it asks the package manager; otherwise it treats a
 * loadable instant-apps runtime class as a yes.
 */
package app.pkg;

import P0.f_2;

import android.content.Context;

public abstract class InstantAppCheck {
    private static Context cachedContext;
    private static Boolean cachedInstant;

    public static synchronized boolean isInstantApp(final Context origin) {
        final Context context = origin.getApplicationContext();
        if (cachedContext != null && cachedInstant != null && cachedContext == context) {
            return cachedInstant;
        }
        // Cleared first, so if the lookup below throws, the cache test above cannot return the old
        // context's answer.
        cachedInstant = null;
        if (f_2.g()) {
            cachedInstant = context.getPackageManager().isInstantApp();
        } else {
            try {
                final ClassLoader loader = origin.getClassLoader();
                loader.loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                cachedInstant = true;
            } catch (ClassNotFoundException ignored) {
                cachedInstant = false;
            }
        }
        cachedContext = context;
        return cachedInstant;
    }
}
