/*
 * Drives two calendar plugins directly through their lifecycle calls against a calendar provider
 * built from SQL table definitions. The backup tests seed calendars and events and call onCreate,
 * onPrepare, onBackup and onDestroy with arguments rooted at the temporary folder. They then
 * either parse the written XML back into events or expect onDestroy to report failure. The restore
 * test writes a JSON event file into a Calendar folder, runs onPrepare and onRestore, and reads
 * back the events and reminders tables.
 */
package com.ixlalor.backup.thirdPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import app.backup.plugin.content.calendar.CalendarEvent;
import app.backup.plugin.content.calendar.CalendarXmlReader;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener.ProgressConstants.Helper;
import com.ixlalor.changeover.plugin.ios.ical.ICalRestorePlugin;
import com.ixlalor.plugins.PluginRun;
import com.ixlalor.plugins.SqlProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Calendar events backed up to XML and read back; iCloud events restored with reminders. */
@RunWith(RobolectricTestRunner.class)
public class CalendarPluginsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Recreated before each test, so every test starts with empty tables.
     */
    private SqlProvider calendar;

    /** A calendar provider with the tables the calendar plugins read and write. */
    public static SqlProvider calendarProvider() {
        return new SqlProvider(CalendarContract.AUTHORITY,
                "CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT)",
                "CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
                        + " eventLocation TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT, allDay INTEGER,"
                        + " rrule TEXT, rdate TEXT, exrule TEXT, exdate TEXT, eventTimezone TEXT,"
                        + " eventEndTimezone TEXT, hasAlarm INTEGER, eventStatus INTEGER, availability INTEGER,"
                        + " accessLevel INTEGER, lastDate INTEGER, deleted INTEGER DEFAULT 0, _sync_id TEXT,"
                        + " sync_data1 TEXT, hasAttendeeData INTEGER)",
                "CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)")
                .table("calendars", "calendars").table("events", "events").table("reminders", "reminders");
    }

    @Before
    public void setUp() {
        calendar = calendarProvider();
    }

    @Test
    public void backsUpTheLocalCalendarToXml() {
        // Calendar 7 carries the local account type. The second event belongs to calendar 3, which
        // has no row, and the one-event assertion shows that only calendar 7's event is written.
        calendar.db.execSQL("INSERT INTO calendars VALUES (7, 'OnePlusOS', 'LOCAL')");
        // The title holds quotes and angle brackets, which must survive the XML write and read
        // unchanged. The event has a duration and a rule but no dtend.
        calendar.db.execSQL("INSERT INTO events (calendar_id, title, dtstart, duration, rrule, _sync_id)"
                + " VALUES (7, 'Team \"sync\" <weekly>', 1000, 'P1H', 'FREQ=WEEKLY', 'g-1')");
        calendar.db.execSQL("INSERT INTO events (calendar_id, title, dtstart, dtend) VALUES (3, 'other account', 1, 2)");

        ThirdCalendarBackupPlugin plugin = new ThirdCalendarBackupPlugin();
        plugin.onCreate(RuntimeEnvironment.getApplication(), new PluginRun());
        Bundle args = PluginRun.args(PluginRun.config(tmp.getRoot().getPath(), null), tmp.getRoot().getPath());
        plugin.onPrepare(args);
        plugin.onBackup(args);
        plugin.onDestroy(args);

        List<CalendarEvent> events = CalendarXmlReader.readEvents(new File(tmp.getRoot(), "OnePlusCalendar.xml").getPath());
        assertEquals(1, events.size());
        ContentValues values = events.get(0).toContentValues();
        assertEquals("Team \"sync\" <weekly>", values.getAsString(Events.TITLE));
        assertEquals(Long.valueOf(1000), values.getAsLong(Events.DTSTART));
        assertEquals("P1H", values.getAsString(Events.DURATION));
        assertEquals("g-1", values.getAsString(Events._SYNC_ID));
        // No dtend was stored, so the value read back must lack it rather than default to a
        // number.
        assertNull(values.getAsLong(Events.DTEND));
    }

    @Test
    public void aCalendarThatCannotBeWrittenFailsTheBackup() {
        calendar.db.execSQL("INSERT INTO calendars VALUES (7, 'OnePlusOS', 'LOCAL')");
        calendar.db.execSQL("INSERT INTO events (calendar_id, title, dtstart, dtend) VALUES (7, 'Dentist', 1, 2)");
        // A folder where the backup's file goes, so the file cannot be written.
        assertTrue(new File(tmp.getRoot(), "OnePlusCalendar.xml").mkdir());

        ThirdCalendarBackupPlugin plugin = new ThirdCalendarBackupPlugin();
        plugin.onCreate(RuntimeEnvironment.getApplication(), new PluginRun());
        Bundle args = PluginRun.args(PluginRun.config(tmp.getRoot().getPath(), null), tmp.getRoot().getPath());
        plugin.onPrepare(args);
        plugin.onBackup(args);

        // Only the Bundle returned by onDestroy carries the result. onBackup must return normally
        // even though the file cannot be written.
        assertEquals(Helper.BR_RESULT_FAILED, Helper.getBRResult(plugin.onDestroy(args)));
    }

    @Test
    public void restoresICloudEventsWithEndFromDurationAndReminders() throws Exception {
        File folder = tmp.newFolder("Calendar");
        // The first event starts at 3600000 with duration PT1H30M and one reminder. The second has
        // the unparseable duration P1X and an explicit dtend of 5.
        Files.write(new File(folder, "calendar.txt").toPath(), ("[{\"title\":\"Dentist\",\"dtstart\":3600000,"
                + "\"duration\":\"PT1H30M\",\"allDay\":0,\"reminders\":[{\"a\":10,\"b\":1}]},"
                + "{\"title\":\"Bad\",\"dtstart\":0,\"dtend\":5,\"duration\":\"P1X\",\"allDay\":1}]")
                .getBytes(StandardCharsets.UTF_8));

        ICalRestorePlugin plugin = new ICalRestorePlugin();
        plugin.onCreate(RuntimeEnvironment.getApplication(), new PluginRun());
        BREngineConfig config = PluginRun.config(null, tmp.getRoot().getPath());
        Bundle args = PluginRun.args(config, null);
        // onPrepare counts 2 events, one per JSON entry, including the one with the bad duration.
        assertEquals(2, plugin.onPrepare(args).getInt("max_count"));
        plugin.onRestore(args);

        try (Cursor c = calendar.db.rawQuery("SELECT title, dtend, calendar_id FROM events ORDER BY _id", null)) {
            c.moveToFirst();
            assertEquals("Dentist", c.getString(0));
            // The end is start plus duration: 3600000 + 90 × 60000 = 9000000 ms. The event lands
            // in calendar 1.
            assertEquals(3600000L + 90 * 60000L, c.getLong(1));
            assertEquals(1, c.getInt(2));
            c.moveToNext();
            assertEquals("an invalid duration keeps the given end", 5, c.getLong(1));
        }
        // Only the first event had reminders, so there is one row, with minutes 10 matching its
        // entry.
        try (Cursor c = calendar.db.rawQuery("SELECT event_id, minutes FROM reminders", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(10, c.getInt(1));
        }
    }
}
