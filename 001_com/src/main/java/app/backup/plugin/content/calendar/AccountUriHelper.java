package app.backup.plugin.content.calendar;

import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Builds calendar provider URIs that act as the sync adapter of one account, so rows can be
 * written to that account's calendars.
 */
public class AccountUriHelper {
    private AccountUriHelper() {
    }

    public static Uri buildAccountUri(Uri uri, String accountName, String accountType) {
        // Sync-adapter URIs need the account name and type as well, so all three parameters go
        // onto every URI built here.
        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
                .build();
    }
}
