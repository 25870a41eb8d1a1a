/*
 * Copies one calendar provider event row into public fields and builds the values to insert it
 * again. fromCursor reads each column through two helpers that fall back to a default when the
 * cursor lacks the column or holds null in it. toContentValues writes the fields back under the
 * same column names. CalendarXmlReader and CalendarXmlWriter move these same fields to and from
 * the backup XML.
 */
package app.backup.plugin.content.calendar;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract.Events;

/**
 * One calendar event as it is backed up: the event columns read from the calendar provider, and
 * written back as a new event on restore. globalId and itemId are the sync ids used to spot events
 * that are already there.
 */
public class CalendarEvent {
    public String globalId;
    public String itemId;
    public long calendarId;
    public String title;
    public String description;
    public String location;
    public long dtstart;
    /**
     * Boxed so that null can mean there is no end time, which toContentValues then leaves out;
     * lastDate works the same way, while the plain numbers fall back to 0.
     */
    public Long dtend;
    public String duration;
    public int allDay;
    public String rrule;
    public String rdate;
    public String exrule;
    public String exdate;
    public String timezone;
    public String endTimezone;
    public int hasAlarm;
    public int status;
    public int availability;
    public int accessLevel;
    public Long lastDate;

    /** The event at the cursor's current row; columns the cursor lacks stay unset. */
    public static CalendarEvent fromCursor(Cursor cursor) {
        CalendarEvent event = new CalendarEvent();
        event.globalId = string(cursor, Events._SYNC_ID);
        event.itemId = string(cursor, Events.SYNC_DATA1);
        // Plain numeric columns default to 0 when absent or null, so a missing calendar id reads
        // as 0.
        event.calendarId = number(cursor, Events.CALENDAR_ID, 0L);
        event.title = string(cursor, Events.TITLE);
        event.description = string(cursor, Events.DESCRIPTION);
        event.location = string(cursor, Events.EVENT_LOCATION);
        event.dtstart = number(cursor, Events.DTSTART, 0L);
        // A null default keeps an absent end time apart from an end time of 0.
        event.dtend = number(cursor, Events.DTEND, null);
        event.duration = string(cursor, Events.DURATION);
        // The default is 0, not null, so intValue never meets null here; a value beyond int range
        // keeps only its low 32 bits.
        event.allDay = number(cursor, Events.ALL_DAY, 0L).intValue();
        event.rrule = string(cursor, Events.RRULE);
        event.rdate = string(cursor, Events.RDATE);
        event.exrule = string(cursor, Events.EXRULE);
        event.exdate = string(cursor, Events.EXDATE);
        event.timezone = string(cursor, Events.EVENT_TIMEZONE);
        event.endTimezone = string(cursor, Events.EVENT_END_TIMEZONE);
        event.hasAlarm = number(cursor, Events.HAS_ALARM, 0L).intValue();
        event.status = number(cursor, Events.STATUS, 0L).intValue();
        event.availability = number(cursor, Events.AVAILABILITY, 0L).intValue();
        event.accessLevel = number(cursor, Events.ACCESS_LEVEL, 0L).intValue();
        event.lastDate = number(cursor, Events.LAST_DATE, null);
        return event;
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex gives -1 for a column the cursor lacks, and that case is read as null,
        // just like an SQL NULL.
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static Long number(Cursor cursor, String column, Long defaultValue) {
        int index = cursor.getColumnIndex(column);
        // For example, a NULL DTEND with default null gives null, and a NULL ALL_DAY with default
        // 0 gives 0.
        return index < 0 || cursor.isNull(index) ? defaultValue : Long.valueOf(cursor.getLong(index));
    }

    /** The columns of a new event row; unset values are left out. */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Calendar id, start, all-day, alarm, status, availability and access level are always
        // put, as 0 when unset; the text fields and the two boxed times are put only when not
        // null.
        values.put(Events.CALENDAR_ID, calendarId);
        putIfSet(values, Events._SYNC_ID, globalId);
        putIfSet(values, Events.SYNC_DATA1, itemId);
        putIfSet(values, Events.TITLE, title);
        putIfSet(values, Events.DESCRIPTION, description);
        putIfSet(values, Events.EVENT_LOCATION, location);
        values.put(Events.DTSTART, dtstart);
        if (dtend != null) {
            values.put(Events.DTEND, dtend);
        }
        putIfSet(values, Events.DURATION, duration);
        values.put(Events.ALL_DAY, allDay);
        putIfSet(values, Events.RRULE, rrule);
        putIfSet(values, Events.RDATE, rdate);
        putIfSet(values, Events.EXRULE, exrule);
        putIfSet(values, Events.EXDATE, exdate);
        putIfSet(values, Events.EVENT_TIMEZONE, timezone);
        putIfSet(values, Events.EVENT_END_TIMEZONE, endTimezone);
        values.put(Events.HAS_ALARM, hasAlarm);
        values.put(Events.STATUS, status);
        values.put(Events.AVAILABILITY, availability);
        values.put(Events.ACCESS_LEVEL, accessLevel);
        if (lastDate != null) {
            values.put(Events.LAST_DATE, lastDate);
        }
        return values;
    }

    private static void putIfSet(ContentValues values, String key, String value) {
        if (value != null) {
            values.put(key, value);
        }
    }
}
