/*
 * Static formatters for sanction times. formatDate prints an epoch-millisecond instant in the
 * server's default time zone. formatDuration spells out a length in days, hours, minutes and
 * seconds.
 */
package fr.renmevan.banext.utils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public final class TimeUtil {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")
            .withZone(ZoneId.systemDefault());

    private TimeUtil() {}

    public static String formatDate(long millis) {
        return DATE.format(Instant.ofEpochMilli(millis));
    }

    /**
     * French units, largest first; units at zero are left out, so 90 minutes gives "1h 30min".
     */
    public static String formatDuration(long millis) {
        // Milliseconds below a whole second are dropped, and negative input counts as zero. For
        // example, 90 061 000 ms is 90 061 s, which gives 1j 1h 1min 1s. Input under one second
        // gives 0s, not an empty string.
        long seconds = Math.max(0, millis / 1000);
        StringBuilder text = new StringBuilder();
        append(text, seconds / 86400, "j");
        append(text, seconds / 3600 % 24, "h");
        append(text, seconds / 60 % 60, "min");
        append(text, seconds % 60, "s");
        return text.length() == 0 ? "0s" : text.toString();
    }

    private static void append(StringBuilder text, long amount, String unit) {
        if (amount == 0) return;
        if (text.length() > 0) text.append(' ');
        text.append(amount).append(unit);
    }
}
