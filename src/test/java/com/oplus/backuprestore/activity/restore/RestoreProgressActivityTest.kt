package com.oplus.backuprestore.activity.restore

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixlalor.backup.sdk.v2.demo.ClockBRPluginService
import com.ixlalor.backup.sdk.v2.host.process.BREngineTest
import com.ixlalor.backuprestore.utils.SDCardUtils
import com.ixlalor.plugins.PluginRun
import com.oplus.backuprestore.R
import com.oplus.backuprestore.activity.adapter.BackupRestoreProgressAdapter
import com.oplus.foundation.activity.view.TransferRecyclerView
import com.oplus.foundation.model.DataItem
import com.oplus.phoneclone.utils.ReceiveBreakRestoreUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The local restore screen restores the chosen type from the chosen backup folder through the
 * plugin engine (here the demo clock plugin service, restoring with a folder plugin) and its
 * progress list follows the plugin to the end; rows whose plugin could not run end as failed. A
 * phone clone receive that broke off is restored the same way by its continue screen.
 */
@RunWith(RobolectricTestRunner::class)
class RestoreProgressActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The demo clock service, restoring with the given plugin class. */
    private fun clockRestoresWith(plugin: String) {
        val demo = ComponentName(app, ClockBRPluginService::class.java)
        app.packageManager.setComponentEnabledSetting(demo, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
        val service = Robolectric.setupService(ClockBRPluginService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(demo, service.onBind(Intent()))
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
        val info = app.packageManager.getServiceInfo(demo, PackageManager.GET_META_DATA)
        info.metaData.putString("restorePlugin", plugin)
        shadowOf(app.packageManager).addOrUpdateService(info)
    }

    private fun item(type: String, title: String) = DataItem(type).apply {
        this.title = title
        maxCount = 2
    }

    /** Restores the items from the folder; returns the list once its adapter has ended, laid out. */
    private fun restore(folderName: String, vararg items: DataItem): TransferRecyclerView =
        restore(restoreIntent(folderName, *items), RestoreProgressActivity::class.java)

    private fun restoreIntent(folderName: String, vararg items: DataItem) = Intent(app, RestoreProgressActivity::class.java)
        .putExtra("send_data_item_bundle", Bundle().apply { putParcelableArrayList("select_data_item_list", arrayListOf(*items)) })
        .putExtra("folderName", folderName)

    /** The screen, started afresh or, with [saved], brought back from the state Android kept. */
    private fun <T : Activity> restore(intent: Intent, screen: Class<T>, saved: Bundle? = null): TransferRecyclerView {
        val activity = Robolectric.buildActivity(screen, intent).let { if (saved == null) it.setup() else it.setup(saved) }.get()
        val list = activity.findViewById<TransferRecyclerView>(R.id.restore_progress_list)
        val adapter = list.adapter as BackupRestoreProgressAdapter
        val deadline = System.currentTimeMillis() + 10000
        while (!adapter.isAllFinished && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(adapter.isAllFinished)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list
    }

    private fun backupFolder(name: String) = File(SDCardUtils.getPersonalDataBackupPath(app), name)

    /** A backup folder holding the clock's two alarms. */
    private fun clockBackup(name: String) {
        val folder = File(backupFolder(name), "Clock")
        assertTrue(folder.mkdirs())
        File(folder, "alarm1").writeText("7:00")
        File(folder, "alarm2").writeText("8:00")
    }

    @Test
    fun restoresChosenTypeFromFolderAndListFollows() {
        clockRestoresWith(BREngineTest.FolderRestorePlugin::class.java.name)
        clockBackup("20261213")

        val list = restore("20261213", item("288", "Clock"))
        val adapter = list.adapter as BackupRestoreProgressAdapter
        assertEquals(1f, adapter.totalProgress, 0.001f)
        // The clock is system data: its row is the system settings group.
        assertEquals(app.getString(R.string.system_preferences),
            list.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun screenBroughtBackAfterItsProcessWasKilledStillRestores() {
        clockRestoresWith(BREngineTest.FolderRestorePlugin::class.java.name)
        clockBackup("20261216")
        val intent = restoreIntent("20261216", item("288", "Clock"))
        // What Android keeps of the screen when its process is killed in the background.
        val saved = Bundle().also { Robolectric.buildActivity(RestoreProgressActivity::class.java, intent).create().saveInstanceState(it) }

        val list = restore(intent, RestoreProgressActivity::class.java, saved)
        assertEquals(1f, (list.adapter as BackupRestoreProgressAdapter).totalProgress, 0.001f)
    }

    @Test
    fun rowOfAPluginThatFailsToLoadEndsAsFailed() {
        clockRestoresWith("com.example.NoSuchPlugin")
        assertTrue(backupFolder("20261214").mkdirs())

        val list = restore("20261214", item("288", "Clock"))
        val group = (list.adapter as BackupRestoreProgressAdapter).getGroupByTitle(app.getString(R.string.system_preferences))!!
        assertEquals(10, group.mainItem.state)
        // The row shows its result icon, the failure one, and the screen that the restore failed.
        assertFalse(group.isCompleteAndSucceeded)
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<ImageView>(R.id.state_img).visibility)
        assertEquals(app.getString(R.string.restore_fail), list.rootView.findViewById<TextView>(R.id.progress_title).text.toString())
    }

    @Test
    fun phoneCloneReceiveThatBrokeOffIsRestoredByItsContinueScreen() {
        clockRestoresWith(BREngineTest.FolderRestorePlugin::class.java.name)
        // What the new phone's transfer kept: the clock's data arrived, then the connection dropped.
        val received = File(app.filesDir, "PhoneClone")
        val clock = File(received, "Clock").apply { mkdirs() }
        File(clock, "alarm1").writeText("7:00")
        ReceiveBreakRestoreUtils.setRestorePath(app, received.path)
        ReceiveBreakRestoreUtils.addRestorePluginType(app, "288", clock.path)
        // Until all was sent there is nothing to go on with.
        assertNull(ReceiveBreakRestoreUtils.buildContinueRestoreIntent(app))
        ReceiveBreakRestoreUtils.setRestorePath(app, received.path)
        ReceiveBreakRestoreUtils.addRestorePluginType(app, "288", clock.path)
        ReceiveBreakRestoreUtils.setSendComplete(app, true)

        val list = restore(ReceiveBreakRestoreUtils.buildContinueRestoreIntent(app)!!, ContinueRestoreProgressActivity::class.java)
        assertEquals(1f, (list.adapter as BackupRestoreProgressAdapter).totalProgress, 0.001f)
    }

    @Test
    fun restoreFromAMissingFolderFails() {
        clockRestoresWith(BREngineTest.FolderRestorePlugin::class.java.name)

        val list = restore("gone", item("288", "Clock"))
        val adapter = list.adapter as BackupRestoreProgressAdapter
        assertEquals(10, adapter.getGroupByTitle(app.getString(R.string.system_preferences))!!.mainItem.state)
    }

    @Test
    fun localRestoreWithFilesChosenEnds() {
        PluginRun.bindServices(app)
        assertTrue(File(backupFolder("20261215"), "StorageFiles").mkdirs())

        val list = restore("20261215", item("560", "Files"))
        val adapter = list.adapter as BackupRestoreProgressAdapter
        assertEquals(10, adapter.getGroupByTitle("Files")!!.mainItem.state)
    }
}
