/*
 * Turns a millisecond timestamp or a Calendar into display text, picking fixed DateUtils flags by
 * how recent the date is: today, yesterday, this year or another year. The TimeDisplay preferences
 * decide only whether the last two cases show the time.
 */
package app.filechooser.util;

import android.content.Context;
import android.text.format.DateUtils;

import app.filechooser.prefs.DisplayPrefs;

import group.pals.android.lib.ui.filechooser.R;

import java.util.Calendar;

public abstract class DateFormatter {
    public static String formatTimestamp(Context context, long value, DisplayPrefs.TimeDisplay opts) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(value);

        return formatCalendarDate(context, cal, opts);
    }

    public static String formatCalendarDate(Context context, Calendar day, DisplayPrefs.TimeDisplay opts) {
        Calendar lastDay = Calendar.getInstance();
        // One day before now; comparing both year and day-of-year lets yesterday match across a
        // year boundary.
        lastDay.add(Calendar.DAY_OF_YEAR, -1);

        if (DateUtils.isToday(day.getTimeInMillis())) {
            return DateUtils.formatDateTime(context, day.getTimeInMillis(), 65);
        } else if ((day.get(Calendar.YEAR) == lastDay.get(Calendar.YEAR)) && (day.get(Calendar.DAY_OF_YEAR) == lastDay.get(Calendar.DAY_OF_YEAR))) {
            // Puts the localized yesterday string before the same format used for today.
            return String.format("%s, %s", context.getString(R.string.afc_yesterday), DateUtils.formatDateTime(context, day.getTimeInMillis(), 65));
        } else if ((day.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR))) {
            // A null opts is reached only for dates other than today and yesterday, and then
            // throws NullPointerException.
            if (opts.showTimeForThisYear()) {
                return DateUtils.formatDateTime(context, day.getTimeInMillis(), 65625);
            } else {
                return DateUtils.formatDateTime(context, day.getTimeInMillis(), 65560);
            }
        } else {
            if (opts.showTimeForOtherYears()) {
                return DateUtils.formatDateTime(context, day.getTimeInMillis(), 65629);
            } else {
                return DateUtils.formatDateTime(context, day.getTimeInMillis(), 65564);
            }
        }
    }
}
