/*
 * Pulls event elements out of a calendar backup file, one CalendarEvent per element, taking each
 * field from the attribute CalendarXmlWriter gives it. Missing text attributes become null.
 * Numbers go through a helper that falls back to a default. Counting reads the whole file in the
 * same way.
 */
package app.backup.plugin.content.calendar;

import android.util.Xml;

import com.oplus.backuprestore.common.utils.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the calendar backup XML that CalendarXmlWriter writes.
 */
public class CalendarXmlReader {
    private static final String TAG = "CalendarXmlReader";

    private CalendarXmlReader() {
    }

    /** The number of events in the file; 0 when it is missing or unreadable. */
    public static int countEvents(String fileName) {
        // Parses every event just to count them; the count attribute on the root is not read.
        return readEvents(fileName).size();
    }

    /** The events in file order; an unreadable file gives those read before the error. */
    public static List<CalendarEvent> readEvents(String fileName) {
        List<CalendarEvent> events = new ArrayList<>();
        // try-with-resources closes the file on every path, the error path included.
        try (InputStream in = new FileInputStream(fileName)) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser take the encoding from the XML declaration.
            parser.setInput(in, null);
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Only start tags named event are read; the root, end tags and text are passed
                // over.
                if (type != XmlPullParser.START_TAG || !CalendarXmlWriter.TAG_EVENT.equals(parser.getName())) {
                    continue;
                }
                CalendarEvent event = new CalendarEvent();
                event.globalId = parser.getAttributeValue(null, "globalId");
                event.itemId = parser.getAttributeValue(null, "itemId");
                event.calendarId = number(parser, "calendarId", 0L);
                event.title = parser.getAttributeValue(null, "title");
                event.description = parser.getAttributeValue(null, "description");
                event.location = parser.getAttributeValue(null, "location");
                event.dtstart = number(parser, "dtstart", 0L);
                event.dtend = number(parser, "dtend", null);
                event.duration = parser.getAttributeValue(null, "duration");
                event.allDay = number(parser, "allDay", 0L).intValue();
                event.rrule = parser.getAttributeValue(null, "rrule");
                event.rdate = parser.getAttributeValue(null, "rdate");
                event.exrule = parser.getAttributeValue(null, "exrule");
                event.exdate = parser.getAttributeValue(null, "exdate");
                event.timezone = parser.getAttributeValue(null, "timezone");
                event.endTimezone = parser.getAttributeValue(null, "endTimezone");
                event.hasAlarm = number(parser, "hasAlarm", 0L).intValue();
                event.status = number(parser, "status", 0L).intValue();
                event.availability = number(parser, "availability", 0L).intValue();
                event.accessLevel = number(parser, "accessLevel", 0L).intValue();
                event.lastDate = number(parser, "lastDate", null);
                events.add(event);
            }
        } catch (Exception e) {
            // Any failure, including a missing file, ends reading; the events read so far are kept
            // and returned.
            Logger.w(TAG, "readEvents " + fileName + ": " + e);
        }
        return events;
    }

    private static Long number(XmlPullParser parser, String name, Long defaultValue) {
        String value = parser.getAttributeValue(null, name);
        try {
            // A missing attribute, or one that is not a whole number, gives the default: dtend="x"
            // gives null, and allDay="x" gives 0.
            return value == null ? defaultValue : Long.valueOf(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
