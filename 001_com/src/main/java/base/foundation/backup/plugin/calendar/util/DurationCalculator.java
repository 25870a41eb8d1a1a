/*
 * parse reads an optional sign, then a P, then digits each closed by a unit letter. At each unit
 * it adds the number times that unit's length in milliseconds, and it stores the signed total in
 * mMillis. calculateEnd adds mMillis to a start time. Before any successful parse it returns start
 * unchanged, and a parse that throws keeps the previous value.
 */
package base.foundation.backup.plugin.calendar.util;

/**
 * Parses an RFC 2445 duration such as "P1D", "PT1H30M", "-P2W" or "P1DT12H" and adds it to a
 * start time.
 */
public class DurationCalculator {
    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long WEEK = 7 * DAY;

    private long mMillis;

    public void parse(String duration) throws InvalidDurationException {
        if (duration == null) {
            throw new InvalidDurationException("null duration");
        }
        String text = duration.trim().toUpperCase();
        int sign = 1;
        int index = 0;
        if (text.startsWith("-") || text.startsWith("+")) {
            sign = text.charAt(0) == '-' ? -1 : 1;
            index = 1;
        }
        // At least one character must follow P, so "P" and "-P" are rejected.
        if (text.length() <= index + 1 || text.charAt(index) != 'P') {
            throw new InvalidDurationException("not a duration: " + duration);
        }
        long millis = 0;
        // -1 means no digit has been read since the last unit.
        long number = -1;
        for (int i = index + 1; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                number = (number < 0 ? 0 : number * 10) + (c - '0');
                continue;
            }
            // T is skipped wherever it appears, so units are read the same before and after it,
            // and M always counts minutes.
            if (c == 'T') {
                continue;
            }
            if (number < 0) {
                throw new InvalidDurationException("missing number in " + duration);
            }
            switch (c) {
                case 'W':
                    millis += number * WEEK;
                    break;
                case 'D':
                    millis += number * DAY;
                    break;
                case 'H':
                    millis += number * HOUR;
                    break;
                case 'M':
                    millis += number * MINUTE;
                    break;
                case 'S':
                    millis += number * SECOND;
                    break;
                default:
                    throw new InvalidDurationException("unknown unit " + c + " in " + duration);
            }
            number = -1;
        }
        // Digits with no unit after them, as in "PT5", are rejected.
        if (number >= 0) {
            throw new InvalidDurationException("missing unit in " + duration);
        }
        // For example, "-PT1H30M" gives 1 * HOUR + 30 * MINUTE = 5,400,000, which is stored as
        // -5,400,000.
        mMillis = sign * millis;
    }

    /** The end of an event that starts at start and lasts the parsed duration. */
    public long calculateEnd(long start) {
        return start + mMillis;
    }
}
