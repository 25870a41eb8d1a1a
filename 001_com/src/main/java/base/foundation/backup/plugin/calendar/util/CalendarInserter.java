package base.foundation.backup.plugin.calendar.util;

import android.accounts.Account;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;

import com.ixlalor.changeover.plugin.ios.ical.CalendarEvent;
import com.oplus.backuprestore.common.utils.Logger;

import java.util.List;

/**
 * Inserts imported calendar events with their reminders into the calendar provider.
 */
public class CalendarInserter {
    private static final String TAG = "CalendarInserter";

    private CalendarInserter() {
    }

    /**
     * Inserts each event, then its reminders under the new event id. With an account the rows are
     * written as that account's sync adapter; without one, as an ordinary app. A null list inserts
     * nothing; an event the provider refuses is logged and skipped.
     */
    public static int insertEvents(Context context, List<CalendarEvent> events, Account account) {
        if (events == null) {
            return 0;
        }
        int inserted = 0;
        // Both URIs are built once and used for every event.
        Uri eventsUri = asSyncAdapter(CalendarContract.Events.CONTENT_URI, account);
        Uri remindersUri = asSyncAdapter(CalendarContract.Reminders.CONTENT_URI, account);
        for (CalendarEvent event : events) {
            try {
                Uri uri = context.getContentResolver().insert(eventsUri, event.toContentValues());
                // An event the provider refuses is not counted, and its reminders are not written.
                if (uri == null) {
                    continue;
                }
                inserted++;
                // The new event's id is the last path segment of the returned URI.
                long eventId = ContentUris.parseId(uri);
                List<CalendarEvent.Reminder> reminders = event.getReminders();
                if (reminders == null) {
                    continue;
                }
                for (CalendarEvent.Reminder reminder : reminders) {
                    ContentValues values = new ContentValues();
                    values.put(CalendarContract.Reminders.EVENT_ID, eventId);
                    values.put(CalendarContract.Reminders.MINUTES, reminder.getMinutes());
                    values.put(CalendarContract.Reminders.METHOD, reminder.getMethod());
                    context.getContentResolver().insert(remindersUri, values);
                }
            } catch (Exception e) {
                Logger.w(TAG, "insertEvents, event skipped: " + e);
            }
        }
        Logger.d(TAG, "insertEvents: " + inserted + " of " + events.size());
        return inserted;
    }

    private static Uri asSyncAdapter(Uri uri, Account account) {
        if (account == null) {
            return uri;
        }
        // As a sync adapter, the provider also needs the account name and type on the URI.
        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account.name)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, account.type)
                .build();
    }
}
