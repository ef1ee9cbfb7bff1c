/*
 * Handles uncaught exceptions for a host activity. It prints the stack trace to standard error and
 * then tries to open a crash screen chosen by the error's type, walking down the cause chain until
 * one opens. If none opens, it starts the bug report screen with the trace text. It then finishes
 * the activity and ends the process.
 */
package org.zenvovel.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.cursor.TypedException;
import app.intent.IntentAction;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

import org.zenvovel.md.HostActivity;
import org.geometerplus.zlibrary.ui.android.error.BugReportActivity;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    protected final HostActivity activity;

    public CrashHandler(HostActivity activity) {
        this.activity = activity;
    }

    // Tries a dedicated crash activity for the error, then for each of its causes.
    private boolean showCrashReport(Throwable error) {
        if (error == null) {
            return false;
        }

        Intent intent = IntentAction.CRASH.createIntent(activity);

        // A TypedException supplies its own type string, and any other error uses its simple class
        // name, so an IOException yields "IOException".
        String type = (error instanceof TypedException)
                ? ((TypedException) error).type
                : error.getClass().getSimpleName();
        // The type is carried as a lowercased URI scheme ("ioexception" in the example), so intent
        // filters can match on the scheme. Locale.ROOT keeps the lowercasing independent of the
        // device language.
        intent.setData(new Uri.Builder().scheme(type.toLowerCase(Locale.ROOT)).build());

        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // The recursion stops when getCause() returns null, which returns false and sends the
            // caller to the bug report fallback.
            return showCrashReport(error.getCause());
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        error.printStackTrace(pw);
        System.err.println(sw);
        // The full trace is kept in sw, so the fallback report carries the same text that went to
        // stderr.
        if (!showCrashReport(error)) {
            Intent intent = new Intent(activity, BugReportActivity.class);
            intent.putExtra("fbreader.stacktrace", sw.toString());
            activity.startActivity(intent);
        }
        // The activity finishes before the process is killed; System.exit is reached only if
        // killProcess has not already ended the process.
        activity.finish();

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
