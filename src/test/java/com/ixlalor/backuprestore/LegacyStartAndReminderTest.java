/*
 * Exercises two start-up paths under Robolectric. The boot test builds BootActivity and expects a
 * hadShow flag in the package-named preferences, a start of the change-over main activity, and the
 * boot activity finishing. The reminder test sets the setup-wizard status to no-try, creates
 * ShowNoticeService and expects a notification that opens BootActivity. It then sends dismissals
 * to the cancel receiver and checks the stored count and the scheduled alarms. Finally it sets
 * hadShow and expects the service to post nothing.
 */
package com.ixlalor.backuprestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import backup.foundation.base.utils.PrefUtils;

import com.ixlalor.backuprestore.activity.BootActivity;
import com.ixlalor.backuprestore.receiver.ShowNoticeCancelReceiver;
import com.ixlalor.backuprestore.service.ShowNoticeService;
import com.ixlalor.changeover.OPChangeOverMainActivity;
import com.ixlalor.oneplus.utils.CheckUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The older app's start (boot trampoline) and its post-setup reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyStartAndReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootActivityRecordsTheVisitAndOpensTheChangeOverHome() {
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();

        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("hadShow", false));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(OPChangeOverMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(boot.isFinishing());
    }

    @Test
    public void reminderShowsUntilTheMainScreenWasOpenedAndIsResentAfterDismissals() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        CheckUtils.setChangeOverFromSetupWizardStatus(app, CheckUtils.CHANGEOVER_FROM_SETUP_WIZARD_STATUS_NO_TRY);
        Robolectric.buildService(ShowNoticeService.class).create();
        // The test expects the notice to be posted with the notify icon's resource ID as its
        // notification ID.
        Notification notice = shadowOf(manager).getNotification(R.drawable.ic_oneplus_br_notify_icon);
        assertNotNull(notice);
        assertEquals(BootActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

        // Dismissing it schedules a resend 8 hours later; the third dismissal no longer does.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        new ShowNoticeCancelReceiver().onReceive(app, new Intent("com.ixlalor.backuprestore.notification.cancelled"));
        // The count is read with a default of 1; after one dismissal the stored value is 2.
        assertEquals(2, PrefUtils.getInt(app, "canceled_times_pref_key", 1));
        assertNotNull(alarms.peekNextScheduledAlarm());
        // Clearing the shadow's alarm list makes the later size check count only alarms scheduled
        // from this point on.
        alarms.getScheduledAlarms().clear();
        new ShowNoticeCancelReceiver().onReceive(app, new Intent());
        new ShowNoticeCancelReceiver().onReceive(app, new Intent());
        // Two more dismissals leave the count at 3, not 4, and add one alarm between them, so only
        // one of the two schedules a resend.
        assertEquals(3, PrefUtils.getInt(app, "canceled_times_pref_key", 1));
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Once the main screen was opened, the service posts nothing.
        manager.cancelAll();
        // commit writes synchronously, so the service created next reads hadShow as true.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("hadShow", true).commit();
        Robolectric.buildService(ShowNoticeService.class).create();
        assertNull(shadowOf(manager).getNotification(R.drawable.ic_oneplus_br_notify_icon));
    }
}
