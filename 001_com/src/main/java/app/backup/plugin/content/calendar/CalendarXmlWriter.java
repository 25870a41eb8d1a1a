/*
 * Serializes calendar events into an XML string held in a StringWriter. The calls go in this
 * order: start, then setCount if wanted, then write for each event, then finish, after which
 * getXml returns the whole document. The shared serializer field is null before start, after a
 * failed start and after finish. setCount, write and finish each check that field, so calls
 * outside that window do nothing.
 */
package app.backup.plugin.content.calendar;

import android.util.Xml;

import com.oplus.backuprestore.common.utils.Logger;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Builds the calendar backup XML in memory: a calendar root element carrying the event count,
 * with one event element per event. CalendarXmlReader reads the same layout.
 */
public class CalendarXmlWriter {
    private static final String TAG = "CalendarXmlWriter";
    static final String TAG_ROOT = "calendar";
    /**
     * Shared with CalendarXmlReader, which looks for elements with this name.
     */
    static final String TAG_EVENT = "event";
    static final String ATTR_COUNT = "count";

    private final StringWriter mWriter = new StringWriter();
    private XmlSerializer mSerializer;

    public void start() {
        try {
            mSerializer = Xml.newSerializer();
            mSerializer.setOutput(mWriter);
            mSerializer.startDocument("UTF-8", true);
            mSerializer.startTag(null, TAG_ROOT);
        } catch (IOException e) {
            Logger.error(TAG, "start failed: " + e);
            // Dropping the serializer turns the later calls into no-ops instead of letting them
            // throw.
            mSerializer = null;
        }
    }

    /** Must come right after start, as the count is an attribute of the root element. */
    public void setCount(int count) {
        try {
            if (mSerializer != null) {
                // Once an event has been written, the root's start tag is closed and attribute
                // throws IllegalStateException, which is logged, and the count is dropped.
                mSerializer.attribute(null, ATTR_COUNT, String.valueOf(count));
            }
        } catch (IOException | IllegalStateException e) {
            Logger.error(TAG, "setCount failed: " + e);
        }
    }

    public void write(CalendarEvent event) {
        // A null event is skipped without a log entry.
        if (mSerializer == null || event == null) {
            return;
        }
        try {
            mSerializer.startTag(null, TAG_EVENT);
            attribute("globalId", event.globalId);
            attribute("itemId", event.itemId);
            // Numbers are always written, so a 0 comes back as 0. Text and the boxed times are
            // written only when set, so a null dtend writes no attribute and the reader's default
            // gives null again.
            attribute("calendarId", String.valueOf(event.calendarId));
            attribute("title", event.title);
            attribute("description", event.description);
            attribute("location", event.location);
            attribute("dtstart", String.valueOf(event.dtstart));
            attribute("dtend", event.dtend == null ? null : String.valueOf(event.dtend));
            attribute("duration", event.duration);
            attribute("allDay", String.valueOf(event.allDay));
            attribute("rrule", event.rrule);
            attribute("rdate", event.rdate);
            attribute("exrule", event.exrule);
            attribute("exdate", event.exdate);
            attribute("timezone", event.timezone);
            attribute("endTimezone", event.endTimezone);
            attribute("hasAlarm", String.valueOf(event.hasAlarm));
            attribute("status", String.valueOf(event.status));
            attribute("availability", String.valueOf(event.availability));
            attribute("accessLevel", String.valueOf(event.accessLevel));
            attribute("lastDate", event.lastDate == null ? null : String.valueOf(event.lastDate));
            mSerializer.endTag(null, TAG_EVENT);
        } catch (IOException | IllegalStateException e) {
            Logger.error(TAG, "write failed: " + e);
        }
    }

    private void attribute(String name, String value) throws IOException {
        if (value != null) {
            mSerializer.attribute(null, name, value);
        }
    }

    public void finish() {
        if (mSerializer == null) {
            return;
        }
        try {
            mSerializer.endTag(null, TAG_ROOT);
            mSerializer.endDocument();
        } catch (IOException | IllegalStateException e) {
            Logger.error(TAG, "finish failed: " + e);
        }
        // Cleared even when ending failed, so a second finish, and any later write, does nothing.
        mSerializer = null;
    }

    /** The document written so far; complete once finish has run. */
    public String getXml() {
        return mWriter.toString();
    }
}
