package com.lanravo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the server and the analytics events take them: ISO 8601 in UTC.
 */
public final class DateUtils {

    private static final String PRECISE_UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String ISO_8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private DateUtils() {
    }

    /**
     * The current time in UTC with milliseconds, e.g. "2024-05-01T12:30:45.123Z".
     */
    public static String getPreciseUtcDatetimeAsString() {
        return utcFormat(PRECISE_UTC_FORMAT).format(new Date());
    }

    /**
     * The date in UTC to the second, e.g. "2024-05-01T12:30:45Z".
     */
    public static String formatISO8601Date(Date aDate) {
        return utcFormat(ISO_8601_FORMAT).format(aDate);
    }

    /**
     * SimpleDateFormat is not thread-safe, so each call gets its own.
     */
    private static SimpleDateFormat utcFormat(String aPattern) {
        SimpleDateFormat format = new SimpleDateFormat(aPattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
