/*
 * Starts OPChangeOverSuccessActivity through its own static starter and checks its title. It then
 * triggers the success animation by hand and waits until the pending settings have been applied
 * and cleared. The checks confirm that two standard settings were written, that the remaining
 * entry was broadcast for restore, and that the done button leads back to the main screen.
 */
package com.ixlalor.changeover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.ixlalor.backuprestore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.media.SettingsHelper;

import java.time.Duration;

/**
 * The screen shown when a change-over restore has finished, and the settings it applies then.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeOverSuccessTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void finishedRestoreShowsImportSuccessAndAppliesTheOldPhonesSettingsOnce() throws InterruptedException {
        // A plain activity is enough to start from, since the starter only needs a context to
        // launch from.
        Activity progress = Robolectric.buildActivity(Activity.class).setup().get();
        OPChangeOverSuccessActivity.startSuccessActivity(progress, false, true);
        Intent started = shadowOf(progress).getNextStartedActivity();
        // The pending settings are set before the page is built, so they are in place when its
        // animation ends.
        SettingsHelper.setPendingSettings("{\"auto_time\":0,\"time_12_24\":\"24\",\"oem_font_mode\":2}");
        OPChangeOverSuccessActivity page = Robolectric.buildActivity(OPChangeOverSuccessActivity.class, started).setup().get();
        assertEquals(app.getString(R.string.op_notify_import_success), page.successTitle.getText().toString());

        // The settings are applied once the success animation has played (the shown window's
        // views are told they are visible, which Robolectric leaves out).
        page.iconAnimation.onVisibilityAggregated(true);
        long deadline = System.currentTimeMillis() + 10000;
        // An empty pending string means the settings were applied. idleFor moves the main looper's
        // clock 100 ms per turn, so delayed tasks such as the animation's end get to run.
        while (!"".equals(SettingsHelper.getPendingSettings()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The default of 1 is the opposite of the stored 0, so passing shows the value really was
        // written.
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1));
        assertEquals("24", Settings.System.getString(app.getContentResolver(), Settings.System.TIME_12_24));
        // The last broadcast sent is the restore broadcast; its content carries oem_font_mode, the
        // entry that is not written here as a standard setting.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.ixlalor.backuprestore.remote.restore", sent.getAction());
        assertTrue(sent.getStringExtra("content"), sent.getStringExtra("content").contains("oem_font_mode"));
        // Pending settings are cleared once applied, so a later pass finds nothing left to apply.
        assertEquals("", SettingsHelper.getPendingSettings());

        page.doneButton.performClick();
        assertEquals(OPChangeOverMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
