package com.oplus.backuprestore.activity

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import android.os.Looper
import android.provider.CallLog
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.ixlalor.backuprestore.utils.SDCardUtils
import com.ixlalor.plugins.SqlProvider
import com.ixlalor.plugins.contacts.ContactsBRService
import com.ixlalor.plugins.contacts.ContactsPluginTest
import com.ixlalor.plugins.launcher.OPLauncherBRPluginService
import com.ixlalor.plugins.sysconfig.OPSysConfigBRPluginService
import com.ixlalor.oneplus.plugins.communication.contacts.CallLogBRService
import com.ixlalor.oneplus.plugins.images.ImageBRPluginService
import com.oplus.backuprestore.R
import com.oplus.backuprestore.activity.adapter.BackupRestoreProgressAdapter
import com.oplus.backuprestore.activity.backup.BackupProgressActivity
import com.oplus.backuprestore.activity.restore.RestoreProgressActivity
import com.oplus.foundation.activity.adapter.AbstractDataListAdapter
import com.oplus.foundation.activity.view.TransferRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import valvilix.LayoutExporterTest
import java.io.File

/**
 * Backup & restore from its home: a backup of two contacts, a photo, two calls and the settings
 * leaves a folder the home lists, and restoring that folder brings them back, as it does the home
 * screen's layout; a restore from a folder that is gone ends failed.
 */
@RunWith(RobolectricTestRunner::class)
class BackupRestoreHomeTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun bindPlugin(service: Class<out Service>) {
        val name = ComponentName(app, service)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent().setComponent(name), name, Robolectric.setupService(service).onBind(Intent()))
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    private fun <T : Activity> next(screen: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(screen.name, intent.component?.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    private fun home() = Robolectric.buildActivity(BackupRestoreMainActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    /** The choose-data screen, loaded, with only the given types chosen; its button pressed. */
    private fun choose(types: Set<String>) {
        val prepare = next(BRPrepareDataActivity::class.java)
        val adapter = prepare.findViewById<TransferRecyclerView>(R.id.recycler_view).adapter as AbstractDataListAdapter
        waitFor { adapter.itemCount > 0 }
        adapter.updateSelection(adapter.selectedItems.filter { it.type in types })
        prepare.findViewById<View>(R.id.action_button).performClick()
    }

    private fun contactCount(provider: SqlProvider) =
        provider.db.rawQuery("SELECT count(*) FROM raw_contacts", null).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun backupFromTheHomeIsListedAndRestoresIntoAnEmptiedStore() {
        val contacts = ContactsPluginTest.contactsProvider()
        ContactsPluginTest.addContact(contacts, null, "Doe", "Jane", "555")
        ContactsPluginTest.addContact(contacts, null, "Roe", "Rick", "777")
        val photo = File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg")
        photo.parentFile!!.mkdirs()
        photo.writeBytes(byteArrayOf(1, 2, 3, 4))
        val media = SqlProvider(MediaStore.AUTHORITY, "CREATE TABLE images (_id INTEGER PRIMARY KEY,"
            + " _data TEXT, _size INTEGER)").table("external", "images")
        media.db.execSQL("INSERT INTO images (_data, _size) VALUES (?, 4)", arrayOf(photo.path))
        val calls = SqlProvider(CallLog.AUTHORITY, "CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT,"
            + " date INTEGER, duration INTEGER, type INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT)").table("calls", "calls")
        calls.db.execSQL("INSERT INTO calls (number, date, type) VALUES ('555', 1000, 1), ('777', 2000, 3)")
        Settings.System.putString(app.contentResolver, Settings.System.TIME_12_24, "24")
        listOf(ContactsBRService::class.java, ImageBRPluginService::class.java, CallLogBRService::class.java,
            OPSysConfigBRPluginService::class.java).forEach { bindPlugin(it) }
        val types = setOf("1", "818007", "818002", "818010")

        home().findViewById<View>(R.id.backup_start).performClick()
        choose(types)
        val backup = next(BackupProgressActivity::class.java)
        val title = backup.findViewById<TextView>(R.id.progress_title)
        waitFor { title.text.toString() == app.getString(R.string.op_backup_done) }

        val records = home().findViewById<ListView>(R.id.backup_record_list)
        waitFor { records.adapter != null }
        assertEquals(1, records.adapter.count)
        contacts.db.execSQL("DELETE FROM data")
        contacts.db.execSQL("DELETE FROM raw_contacts")
        assertTrue(photo.delete())
        calls.db.execSQL("DELETE FROM calls")
        Settings.System.putString(app.contentResolver, Settings.System.TIME_12_24, "12")
        records.performItemClick(null, 0, 0)
        choose(types)
        val restore = next(RestoreProgressActivity::class.java)
        val restoreList = restore.findViewById<TransferRecyclerView>(R.id.restore_progress_list).adapter as BackupRestoreProgressAdapter
        waitFor { restoreList.isAllFinished }

        assertEquals(2, contactCount(contacts))
        assertTrue(photo.readBytes().contentEquals(byteArrayOf(1, 2, 3, 4)))
        calls.db.rawQuery("SELECT number, type FROM calls ORDER BY date", null).use {
            assertEquals(2, it.count)
            it.moveToLast()
            assertEquals("777" to 3, it.getString(0) to it.getInt(1))
        }
        waitFor { Settings.System.getString(app.contentResolver, Settings.System.TIME_12_24) == "24" }
        // The backup keeps its calls for the next restore.
        assertTrue(File(SDCardUtils.getPersonalDataBackupPath(app)!!).walk().any { it.name == "OnePlusCallLog.xml" })
    }

    @Test
    fun homeScreenOfTwoIconsComesBackFromABackup() {
        val launcher = LayoutExporterTest.installLauncher(app, File(app.dataDir.parentFile, "launcher"))
        bindPlugin(OPLauncherBRPluginService::class.java)

        home().findViewById<View>(R.id.backup_start).performClick()
        choose(setOf("818006"))
        val title = next(BackupProgressActivity::class.java).findViewById<TextView>(R.id.progress_title)
        waitFor { title.text.toString() == app.getString(R.string.op_backup_done) }
        SQLiteDatabase.openDatabase(launcher.path, null, 0).use { it.execSQL("DELETE FROM favorites") }
        val records = home().findViewById<ListView>(R.id.backup_record_list)
        waitFor { records.adapter != null }
        records.performItemClick(null, 0, 0)
        choose(setOf("818006"))
        val restore = next(RestoreProgressActivity::class.java)
        val restoreList = restore.findViewById<TransferRecyclerView>(R.id.restore_progress_list).adapter as BackupRestoreProgressAdapter
        waitFor { restoreList.isAllFinished }

        assertEquals(listOf("Phone & Co@0,4", "Notes@1,1"), LayoutExporterTest.icons(launcher))
    }

    @Test
    fun restoreOfABackupThatIsGoneEndsWithTheScreensFailure() {
        val backup = File(SDCardUtils.getPersonalDataBackupPath(app), "20261213_090000")
        assertTrue(File(backup, "Contact").mkdirs())
        val records = home().findViewById<ListView>(R.id.backup_record_list)
        waitFor { records.adapter != null }
        assertTrue(backup.deleteRecursively())

        records.performItemClick(null, 0, 0)
        val prepare = next(BRPrepareDataActivity::class.java)
        val failure = prepare.findViewById<TextView>(R.id.empty_view)
        waitFor { failure.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.br_backup_gone), failure.text.toString())
        assertFalse(prepare.findViewById<View>(R.id.action_button).isEnabled)
    }
}
