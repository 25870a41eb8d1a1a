/*
 * Holds one calendar event read from JSON by Gson, with each field keyed by its serialized name,
 * and turns it into ContentValues for the Android calendar provider's Events table.
 * toContentValues does the conversion. It shifts the start and end of events that are not all day
 * by their time zone offsets, caps open-ended recurrence rules four years after the start, and
 * writes either DURATION or DTEND depending on whether a rule is present. It rewrites mDtstart,
 * mDtend and mRrule in place, so call it once per object. Reminders are carried along but not
 * written by that method.
 */
package com.ixlalor.changeover.plugin.ios.ical;

import android.content.ContentValues;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.text.format.Time;

import base.foundation.backup.plugin.calendar.util.DurationCalculator;
import base.foundation.backup.plugin.calendar.util.InvalidDurationException;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.TimeZone;

public class CalendarEvent {
    @SerializedName("title")
    public String mTitle;
    @SerializedName("description")
    public String mDescription;
    @SerializedName("eventStatus")
    public int mEventStatus;
    @SerializedName("eventLocation")
    public String mEventLocation;
    @SerializedName("rrule")
    public String mRrule;
    /**
     * Without a SerializedName, Gson maps this field from the JSON key "mRdate" itself.
     */
    public String mRdate;
    @SerializedName("duration")
    public String mDuration;
    @SerializedName("dtstart")
    public long mDtstart;
    @SerializedName("dtend")
    public long mDtend;
    @SerializedName("exrule")
    public String mExrule;
    @SerializedName("lastDate")
    public long mLastDate;
    @SerializedName("eventTimeZone")
    public String mEventTimeZone;
    @SerializedName("eventEndTimeZone")
    public String mEventEndTimeZone;
    @SerializedName("allDay")
    public int mAllDay;
    @SerializedName("hasAlarm")
    public int mHasAlarm;
    @SerializedName("exdate")
    public String mExdate;
    @SerializedName("reminders")
    public List<Reminder> mReminders;

    public static final String[] AVAILABLE_IDS = TimeZone.getAvailableIDs();

    public int getAllDay() {
        return mAllDay;
    }

    public String getDescription() {
        return mDescription;
    }

    public long getDtend() {
        return mDtend;
    }

    public long getDtstart() {
        return mDtstart;
    }

    public String getDuration() {
        return mDuration;
    }

    public String getEventEndTimeZone() {
        return mEventEndTimeZone;
    }

    public String getEventLocation() {
        return mEventLocation;
    }

    public int getEventStatus() {
        return mEventStatus;
    }

    public String getEventTimeZone() {
        return mEventTimeZone;
    }

    public String getExdate() {
        return mExdate;
    }

    public String getExrule() {
        return mExrule;
    }

    public int getHasAlarm() {
        return mHasAlarm;
    }

    public long getLastDate() {
        return mLastDate;
    }

    public List<Reminder> getReminders() {
        return mReminders;
    }

    public String getRrule() {
        return mRrule;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * toContentValues writes this into CALENDAR_ID, so every event converted here goes to calendar
     * ID 1.
     */
    public static int getCalendarId() {
        return 1;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // Null text fields are left out of the values instead of being put as null.
        if (mTitle != null) {
            cv.put(Events.TITLE, mTitle);
        }
        if (mDescription != null) {
            cv.put(Events.DESCRIPTION, mDescription);
        }
        cv.put(Events.STATUS, mEventStatus);
        if (mEventLocation != null) {
            cv.put(Events.EVENT_LOCATION, mEventLocation);
        }
        if (mEventTimeZone != null) {
            cv.put(Events.EVENT_TIMEZONE, mEventTimeZone);
        }
        if (mEventEndTimeZone != null) {
            cv.put(Events.EVENT_END_TIMEZONE, mEventEndTimeZone);
        }

        // Example: with mAllDay 0 and a zone at +1h (offset 3600000), a start of 7200000 becomes
        // 3600000.
        if (mAllDay == 0) {
            // if the calendar event is not all day event, the start time is based on
            // event timezone, so we need to convert it as if its timezone is UTC.
            mDtstart = toUtcMillis(mDtstart, mEventTimeZone);
            // A null, empty or whitespace-only end zone falls back to the event's start zone.
            mDtend = toUtcMillis(mDtend, isBlank(mEventEndTimeZone) ? mEventTimeZone : mEventEndTimeZone);
        }

        cv.put(Events.DTSTART, mDtstart);
        if (!isBlank(mRrule)) {
            // add an 'UNTIL' when 'FREQ' exists, but none of 'YEARLY', 'UNTIL' and 'COUNT' does.
            if (mRrule.contains("FREQ=") && !mRrule.contains("YEARLY")
                    && !mRrule.contains("UNTIL=") && !mRrule.contains("COUNT=")) {
                // The year is bumped on UTC fields, and normalize(true) ignores daylight saving,
                // so the cap lands four calendar years after the converted start.
                Time start = new Time();
                start.timezone = "UTC";
                start.set(mDtstart);
                start.year += 4; // append 48 month from start date.
                start.normalize(true);
                String until = start.format2445();// use 'ISO 8601 basic format' format
                // The new rule holds UNTIL=, so running this again on the same object leaves it
                // unchanged.
                mRrule = mRrule + ";UNTIL=" + until + ";";
            }
            // Example: with no mDuration, dtstart 0 and dtend 5400000, DURATION becomes P5400S;
            // the integer division drops leftover milliseconds.
            cv.put(Events.RRULE, mRrule);
            // The provider wants DURATION for recurring events and DTEND for single ones, so each
            // branch sets only one. When mDuration is null, it is taken from dtend.
            cv.put(Events.DURATION, null != mDuration ? mDuration : "P" + (mDtend - mDtstart) / 1000 + "S");
        } else {
            // calculate dtend from duration.
            if (null != mDuration) {
                // A parsable duration overrides the stored dtend and is counted from the already
                // converted start.
                DurationCalculator calculator = new DurationCalculator();
                try {
                    calculator.parse(mDuration);

                    mDtend = calculator.calculateEnd(mDtstart);
                } catch (InvalidDurationException e) {
                    // keep dtend as it is.
                }
            }

            cv.put(Events.DTEND, mDtend);
        }
        // Numeric columns are always written, even when zero.
        cv.put(Events.ALL_DAY, mAllDay);
        cv.put(Events.HAS_ALARM, mHasAlarm);
        if (mRdate != null) {
            cv.put(Events.RDATE, mRdate);
        }
        if (mExrule != null) {
            cv.put(Events.EXRULE, mExrule);
        }
        if (mExdate != null) {
            cv.put(Events.EXDATE, mExdate);
        }
        cv.put(Events.LAST_DATE, mLastDate);

        // Every event is marked as having attendee data.
        cv.put(Events.HAS_ATTENDEE_DATA, 1);
        cv.put(Events.CALENDAR_ID, getCalendarId());

        return cv;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Title: " + getTitle() + "\n");
        sb.append("AllDay: " + getAllDay() + "\n");
        sb.append("Description: " + getDescription() + "\n");
        sb.append("EventLocation: " + getEventLocation() + "\n");
        sb.append("Rrule: " + getRrule() + "\n");
        sb.append("EventStatus: " + getEventStatus() + "\n");
        sb.append("EventTimeZone: " + getEventTimeZone() + "\n");
        sb.append("EventEndTimeZone: " + getEventEndTimeZone() + "\n");
        sb.append("HasAlarm: " + getHasAlarm() + "\n");

        sb.append("Dtstart: " + getDtstart() + "\n");
        sb.append("Dtend: " + getDtend() + "\n");
        sb.append("Exdate: " + getExdate() + "\n");
        sb.append("Exrule: " + getExrule() + "\n");
        sb.append("Duration: " + getDuration() + "\n");
        sb.append("LastDate: " + getLastDate() + "\n");

        List<Reminder> reminders = getReminders();
        if (reminders != null && !reminders.isEmpty()) {
            for (Reminder reminder : reminders) {
                sb.append("Reminder: " + reminder);
            }
        }
        return sb.toString();
    }

    /**
     * The JSON keys "a" and "b" fill minutes and method.
     */
    final static public class Reminder {
        @SerializedName("a")
        public int minutes;
        @SerializedName("b")
        public int method;

        public int getMethod() {
            return method;
        }

        public int getMinutes() {
            return minutes;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("minutes: " + minutes + ", method" + method);
            return sb.toString();
        }
    }

    /**
     * Treats null, empty and whitespace-only strings as blank.
     */
    public static boolean isBlank(String str) {
        return null == str || str.trim().length() == 0;
    }

    /**
     * Subtracts the zone's offset at that instant, so a +1h zone turns 7200000 into 3600000; a
     * null or empty zone returns millis unchanged, and an unknown ID resolves to GMT with offset
     * 0.
     */
    public static long toUtcMillis(long millis, String timezone) {
        long utcMillis = millis;
        if (!TextUtils.isEmpty(timezone)) {
            TimeZone tz = TimeZone.getTimeZone(timezone);
            utcMillis = millis - tz.getOffset(millis);
        }

        return utcMillis;
    }
}
