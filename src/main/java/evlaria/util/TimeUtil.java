package evlaria.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import evlaria.logging.BringgLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeUtil {

    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String SERVER_DATE_FORMAT_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static volatile Locale deviceLocale = Locale.getDefault();
    private static volatile TimeZone deviceTimeZone = TimeZone.getDefault();

    private TimeUtil() {
    }

    /** Reads the device's locale and time zone again (both may change between shifts). */
    public static void init(@NonNull Context context) {
        deviceLocale = context.getResources().getConfiguration().getLocales().get(0);
        deviceTimeZone = TimeZone.getDefault();
    }

    private static SimpleDateFormat serverFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Epoch milliseconds of a server (UTC, ISO-8601) date text, or 0 when it can't be parsed.
     */
    public static long getTimeFromServerDateString(@Nullable String serverDate) {
        if (serverDate == null || serverDate.isEmpty()) {
            return 0;
        }
        try {
            return serverFormat(SERVER_DATE_FORMAT).parse(serverDate).getTime();
        } catch (ParseException e) {
            try {
                return serverFormat(SERVER_DATE_FORMAT_NO_MILLIS).parse(serverDate).getTime();
            } catch (ParseException e2) {
                BringgLog.error("TimeUtil", "can't parse server date " + serverDate);
                return 0;
            }
        }
    }

    public static String getDateAsServerFormat(long timeMillis) {
        return serverFormat(SERVER_DATE_FORMAT).format(new Date(timeMillis));
    }

    /**
     * The given time (now when null) as day/month/year in the device's time zone.
     */
    public static String getFormatDayMonthYear(@Nullable Long timeMillis) {
        long time = timeMillis != null ? timeMillis : System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", deviceLocale);
        format.setTimeZone(deviceTimeZone);
        return format.format(new Date(time));
    }

    /**
     * True when the two times are at most thresholdMillis apart.
     */
    public static boolean areWithinTimeThreshold(long time1, long time2, long thresholdMillis) {
        return Math.abs(time1 - time2) <= thresholdMillis;
    }
}
