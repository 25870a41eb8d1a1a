package com.oplus.backuprestore.activity.restore

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.ixlalor.backup.sdk.v2.demo.ClockBRPluginService
import com.ixlalor.backup.sdk.v2.host.process.BREngineTest
import com.ixlalor.backuprestore.utils.SDCardUtils
import com.oplus.backuprestore.R
import com.oplus.backuprestore.activity.adapter.BackupRestoreProgressAdapter
import com.oplus.foundation.activity.view.TransferRecyclerView
import com.oplus.foundation.model.DataItem
import org.junit.Assert.assertEquals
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
 * progress list follows the plugin to the end.
 */
@RunWith(RobolectricTestRunner::class)
class RestoreProgressActivityTest {

    @Test
    fun restoresChosenTypeFromFolderAndListFollows() {
        val app = RuntimeEnvironment.getApplication()
        val demo = ComponentName(app, ClockBRPluginService::class.java)
        app.packageManager.setComponentEnabledSetting(demo, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
        val service = Robolectric.setupService(ClockBRPluginService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(demo, service.onBind(Intent()))
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
        val info = app.packageManager.getServiceInfo(demo, PackageManager.GET_META_DATA)
        info.metaData.putString("restorePlugin", BREngineTest.FolderRestorePlugin::class.java.name)
        shadowOf(app.packageManager).addOrUpdateService(info)
        val folder = File(SDCardUtils.getPersonalDataBackupPath(app), "20261213/Clock")
        assertTrue(folder.mkdirs())
        File(folder, "alarm1").writeText("7:00")
        File(folder, "alarm2").writeText("8:00")

        val clock = DataItem("288").apply { title = "Clock" }
        val intent = Intent(app, RestoreProgressActivity::class.java)
            .putExtra("send_data_item_bundle", Bundle().apply { putParcelableArrayList("select_data_item_list", arrayListOf(clock)) })
            .putExtra("folderName", "20261213")
        val activity = Robolectric.buildActivity(RestoreProgressActivity::class.java, intent).setup().get()

        val list = activity.findViewById<TransferRecyclerView>(R.id.restore_progress_list)
        val adapter = list.adapter as BackupRestoreProgressAdapter
        val deadline = System.currentTimeMillis() + 10000
        while (!adapter.isAllFinished && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(adapter.isAllFinished)
        assertEquals(1f, adapter.totalProgress, 0.001f)
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // The clock is system data: its row is the system settings group.
        assertEquals(activity.getString(R.string.system_preferences),
            list.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())
    }
}
