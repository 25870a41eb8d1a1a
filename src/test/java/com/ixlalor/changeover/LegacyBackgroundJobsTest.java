/*
 * Drives three background pieces of the app under Robolectric and checks what each posts or shows.
 * The boot-registration receiver posts its reminder only after the main looper runs. The
 * notification service is started and stopped through its static helpers. The hotspot page
 * switches from its loading layout to the network name and password when a hotspot-state broadcast
 * arrives.
 */
package com.ixlalor.changeover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;

import com.ixlalor.changeover.receiver.BootRegRecevier;
import com.ixlalor.changeover.service.NotificationsService;

import lib.clone.core.ap.ApInfo;
import lib.clone.core.ap.ApManager;
import lib.clone.core.transfer.server.ClientFileServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The older version's background jobs: the registration reminder, the keep-alive service during a
 * transfer, and the other-platform hotspot page.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyBackgroundJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootRegistrationRemindsAnUnusedPhoneToStartANewPhoneTransfer() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        new BootRegRecevier().onReceive(app, new Intent("com.oneplusos.bootreg"));
        // onReceive posts nothing itself; the reminder comes from work queued on the main looper,
        // which idling two seconds of simulated time lets run.
        assertEquals(0, shadowOf(manager).size());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // The reminder uses notification id 1, and its content intent is read back from the
        // PendingIntent shadow to check where tapping it leads.
        Notification reminder = shadowOf(manager).getNotification(1);
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(OPChangeOverSelectPreviousDevice.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isDirectlyExit", false));
    }

    @Test
    public void notificationServiceRunsInTheForegroundWithAFixedNotificationUntilStopped() {
        NotificationsService.startNotificationService(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationsService.class.getName(), started.getComponent().getClassName());

        NotificationsService service = Robolectric.buildService(NotificationsService.class, started).create().get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // A nonzero AND with FLAG_NO_CLEAR means the foreground notification cannot be cleared
        // while the service runs.
        assertNotEquals(0, shown.flags & Notification.FLAG_NO_CLEAR);

        NotificationsService.stopNotificationService(app);
        assertEquals(NotificationsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void otherPlatformHotspotPageShowsNameAndPasswordOnceTheHotspotIsUp() {
        // The hotspot is enabled with a known name and password before the page is built, so the
        // page has them to show once the state broadcast arrives.
        ApManager.getInstance(app).enableAp(true, new ApInfo("Phone_5A3C", "secret-key"));
        OPChangeOverApIphoneActivity page = Robolectric.buildActivity(OPChangeOverApIphoneActivity.class).setup().get();
        assertEquals(View.VISIBLE, page.iphoneLoadingLayout.getVisibility());

        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra(WifiManager.EXTRA_WIFI_STATE, 13));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, page.iphoneLoadingLayout.getVisibility());
        assertEquals(View.VISIBLE, page.apNameTv.getVisibility());
        // Name and password are joined by four spaces in one text view.
        assertEquals("Phone_5A3C    secret-key", page.apNameTv.getText().toString());

        // A second state broadcast with another value, the back press and destroying the
        // ClientFileServer singleton wind the page and the server down at the end of the test.
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra(WifiManager.EXTRA_WIFI_STATE, 11));
        ShadowLooper.idleMainLooper();
        page.onBackPressed();
        ClientFileServer.getInstance().destroy();
    }
}
