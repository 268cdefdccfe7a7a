package com.stfalcon.chatkit.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for chatkit (com.github.stfalcon:chatkit), which is not served: the dates of the lists,
 * hours and minutes for today and day and month before.
 */
public final class DateFormatter {

    /** Formats a date for a row; a null answer lets the row use its default. */
    public interface Formatter {
        String format(Date date);
    }

    private DateFormatter() {
    }

    public static String formatForRow(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        boolean today = day.format(date).equals(day.format(new Date()));
        return new SimpleDateFormat(today ? "HH:mm" : "d MMM", Locale.getDefault()).format(date);
    }
}
