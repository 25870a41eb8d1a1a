package base.foundation.backup.plugin.calendar.util;

/**
 * Thrown by DurationCalculator for text that is not an RFC 2445 duration.
 */
public class InvalidDurationException extends Exception {
    /**
     * A checked exception, so every caller of parse has to handle bad text.
     */
    public InvalidDurationException(String message) {
        super(message);
    }
}
