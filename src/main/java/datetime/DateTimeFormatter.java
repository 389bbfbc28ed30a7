package datetime;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times of the journey planner: the forms its server request takes (yyyy-MM-dd, HH:mm)
 * and the times shown to the user in the device's 12/24-hour style.
 */
public final class DateTimeFormatter {

    private DateTimeFormatter() {
    }

    /** The request's date, e.g. "2025-03-14". */
    public static String formatDate(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(calendar.getTime());
    }

    /** The request's time, e.g. "09:05". */
    public static String formatTime(Calendar calendar) {
        return new SimpleDateFormat("HH:mm", Locale.UK).format(calendar.getTime());
    }

    /** A time as the user reads it, e.g. "09:05" or "9:05 AM". */
    public static String formatTimeText(Calendar calendar, Context context) {
        return format(calendar.getTime(), context);
    }

    /** A time as the user reads it; "" when there is none. */
    public static String format(Date date, Context context) {
        if (date == null) {
            return "";
        }
        return DateFormat.getTimeFormat(context).format(date);
    }

    /** Midnight at the start of today, local time. */
    public static long getTodayMillis() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }
}
