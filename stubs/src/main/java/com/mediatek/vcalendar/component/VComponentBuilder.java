// Stands in for the vendor vCalendar library's VComponentBuilder (com.mediatek.vcalendar, which no
// registry serves): parses one VEVENT block into the columns of a calendar provider event.
package com.mediatek.vcalendar.component;

import android.content.ContentValues;
import android.provider.CalendarContract.Events;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class VComponentBuilder {

    /** Thrown for text that is not a VEVENT with a start time. */
    public static class FormatException extends Exception {
        public FormatException(String message) {
            super(message);
        }
    }

    /** A parsed event. */
    public static class VEvent {
        private final ContentValues mValues = new ContentValues();

        /** Copies the event's columns into values. */
        public void toEventsContentValue(ContentValues values) {
            values.putAll(mValues);
        }
    }

    private VComponentBuilder() {
    }

    /**
     * Reads SUMMARY, LOCATION, DESCRIPTION, DTSTART, DTEND, DURATION, RRULE, RDATE, EXDATE and
     * STATUS. A date-only start makes an all-day event in UTC; a start with TZID is read in that
     * zone. The event goes into calendar 1, the local calendar.
     */
    public static VEvent buildEvent(String text) throws FormatException {
        if (text == null || !text.toUpperCase(Locale.ROOT).contains("BEGIN:VEVENT")) {
            throw new FormatException("no VEVENT");
        }
        VEvent event = new VEvent();
        ContentValues values = event.mValues;
        boolean hasStart = false;
        for (String line : text.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String[] params = line.substring(0, colon).split(";");
            String name = params[0].trim().toUpperCase(Locale.ROOT);
            String value = line.substring(colon + 1);
            String tzid = null;
            boolean dateOnly = false;
            for (int i = 1; i < params.length; i++) {
                String param = params[i].toUpperCase(Locale.ROOT);
                if (param.startsWith("TZID=")) {
                    tzid = params[i].substring(5);
                } else if (param.equals("VALUE=DATE")) {
                    dateOnly = true;
                }
            }
            switch (name) {
                case "SUMMARY":
                    values.put(Events.TITLE, unescape(value));
                    break;
                case "LOCATION":
                    values.put(Events.EVENT_LOCATION, unescape(value));
                    break;
                case "DESCRIPTION":
                    values.put(Events.DESCRIPTION, unescape(value));
                    break;
                case "DTSTART":
                case "DTEND": {
                    boolean allDay = dateOnly || value.trim().length() == 8;
                    String zone = allDay ? "UTC" : value.trim().endsWith("Z") ? "UTC" : tzid != null ? tzid
                            : TimeZone.getDefault().getID();
                    long millis = parseTime(value.trim(), zone);
                    if (name.equals("DTSTART")) {
                        hasStart = true;
                        values.put(Events.DTSTART, millis);
                        values.put(Events.ALL_DAY, allDay ? 1 : 0);
                        values.put(Events.EVENT_TIMEZONE, zone);
                    } else {
                        values.put(Events.DTEND, millis);
                    }
                    break;
                }
                case "DURATION":
                    values.put(Events.DURATION, value.trim());
                    break;
                case "RRULE":
                    values.put(Events.RRULE, value.trim());
                    break;
                case "RDATE":
                    values.put(Events.RDATE, value.trim());
                    break;
                case "EXDATE":
                    values.put(Events.EXDATE, value.trim());
                    break;
                case "STATUS":
                    String status = value.trim().toUpperCase(Locale.ROOT);
                    values.put(Events.STATUS, status.equals("CONFIRMED") ? Events.STATUS_CONFIRMED
                            : status.equals("CANCELLED") ? Events.STATUS_CANCELED : Events.STATUS_TENTATIVE);
                    break;
                default:
                    break;
            }
        }
        if (!hasStart) {
            throw new FormatException("VEVENT without DTSTART");
        }
        values.put(Events.CALENDAR_ID, 1);
        return event;
    }

    private static long parseTime(String value, String zone) throws FormatException {
        String pattern = value.length() == 8 ? "yyyyMMdd" : value.endsWith("Z") ? "yyyyMMdd'T'HHmmss'Z'"
                : "yyyyMMdd'T'HHmmss";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone(zone));
        try {
            return format.parse(value).getTime();
        } catch (ParseException e) {
            throw new FormatException("bad time " + value);
        }
    }

    private static String unescape(String value) {
        return value.replace("\\n", "\n").replace("\\N", "\n").replace("\\,", ",").replace("\\;", ";")
                .replace("\\\\", "\\");
    }
}
