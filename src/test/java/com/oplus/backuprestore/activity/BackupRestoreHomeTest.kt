/*
 * Runs whole backup and restore flows through the app's screens under Robolectric: home, the
 * choose-data screen, the progress screen, then home again for the listed record. Data is seeded
 * into SqlProvider-backed contacts, media, call log and calendar tables, a file on external
 * storage and system settings; it is removed before the restore and checked afterwards. A click on
 * one screen starts the next, next() consumes that started intent and builds the screen, and
 * waitFor pumps the main looper until background work has moved the UI to the expected state. So
 * the helper calls must follow the order in which screens are started.
 */
package com.oplus.backuprestore.activity

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.os.Environment
import android.os.Looper
import android.provider.CallLog
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.ixlalor.backup.thirdPlugin.CalendarPluginsTest
import com.ixlalor.backuprestore.app.ApplicationPluginsTest
import com.ixlalor.backuprestore.utils.SDCardUtils
import com.ixlalor.plugins.PluginRun
import com.ixlalor.plugins.SqlProvider
import com.ixlalor.plugins.contacts.ContactsPluginTest
import com.oplus.backuprestore.R
import com.oplus.backuprestore.activity.backup.BackupProgressActivity
import com.oplus.backuprestore.activity.restore.RestoreProgressActivity
import com.oplus.foundation.activity.adapter.AbstractDataListAdapter
import com.oplus.foundation.activity.view.TransferRecyclerView
import com.oplus.foundation.model.DataItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.function.Consumer

/**
 * Backup & restore from its home: a backup with the choice the screen offers (only types a local
 * backup runs, each with its count) leaves a folder the home lists, and restoring its contacts,
 * photo, calls, calendar event and settings brings them back; chosen apps are backed up with their data and
 * installed by the restore; a restore from a folder that is gone ends failed.
 */
@RunWith(RobolectricTestRunner::class)
class BackupRestoreHomeTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to 20 seconds, idling the main looper to run posted UI work and sleeping 20
        // ms between rounds so that off-main threads can advance. The final assert fails the test
        // if the deadline passed with the condition still false.
        val deadline = System.currentTimeMillis() + 20000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    private fun <T : Activity> next(screen: Class<T>): T {
        // nextStartedActivity removes the intent it returns, so each call takes the next screen
        // started since the last call. The class name check catches a flow that went to a
        // different screen.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(screen.name, intent.component?.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /**
     * A fresh home each time, idled once so that work it posted on creation runs before its views
     * are read.
     */
    private fun home() = Robolectric.buildActivity(BackupRestoreMainActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * The choose-data screen, loaded, with only the offered items that [pick] takes chosen; its
     * button pressed. Returns what it offered.
     */
    private fun choose(pick: (DataItem) -> Boolean = { true }): List<DataItem> {
        val prepare = next(BRPrepareDataActivity::class.java)
        val adapter = prepare.findViewById<TransferRecyclerView>(R.id.recycler_view).adapter as AbstractDataListAdapter
        waitFor { adapter.itemCount > 0 }
        // The items selected once the list has loaded are what the screen offered; the selection
        // is then narrowed to the items pick accepts.
        val offered = adapter.selectedItems
        adapter.updateSelection(offered.filter(pick))
        prepare.findViewById<View>(R.id.action_button).performClick()
        return offered
    }

    /** The restore screen, which ends telling that the restore is complete, with Done. */
    private fun restoreEnds() {
        val restore = next(RestoreProgressActivity::class.java)
        val title = restore.findViewById<TextView>(R.id.progress_title)
        waitFor { title.text.toString() == app.getString(R.string.op_restore_done) }
        assertEquals(View.VISIBLE, restore.findViewById<View>(R.id.progress_text_menu).visibility)
    }

    /**
     * Counts raw_contacts rows straight from the provider's database, closing the cursor through
     * use.
     */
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
        val calendar = CalendarPluginsTest.calendarProvider()
        // The calendar row's id 7 is what the event's calendar_id links to.
        calendar.db.execSQL("INSERT INTO calendars VALUES (7, 'OnePlusOS', 'LOCAL')")
        calendar.db.execSQL("INSERT INTO events (calendar_id, title, dtstart, dtend) VALUES (7, 'Dentist', 1000, 2000)")
        PluginRun.bindServices(app)

        home().findViewById<View>(R.id.backup_start).performClick()
        val offered = choose()
        // No storage files (only a change-over sends them), no cloud calendar import, whose folder
        // is the phone calendar's; each type with its count.
        assertFalse(offered.any { it.type == "560" || it.type == "784" })
        // The type 1 item's subtitle begins with the unit string formatted with 2, for the two
        // contacts added above.
        assertTrue(offered.first { it.type == "1" }.subTitle.startsWith(app.getString(R.string.unit_system, "2")))
        val backup = next(BackupProgressActivity::class.java)
        val title = backup.findViewById<TextView>(R.id.progress_title)
        waitFor { title.text.toString() == app.getString(R.string.op_backup_done) }

        // A new home after the backup; its record list must hold exactly one entry, the folder
        // just written.
        val records = home().findViewById<ListView>(R.id.backup_record_list)
        waitFor { records.adapter != null }
        assertEquals(1, records.adapter.count)
        // Every seeded store is emptied, data before raw_contacts, and the time format is switched
        // to 12, so each check after the restore can only pass on data the restore put back.
        contacts.db.execSQL("DELETE FROM data")
        contacts.db.execSQL("DELETE FROM raw_contacts")
        assertTrue(photo.delete())
        calls.db.execSQL("DELETE FROM calls")
        Settings.System.putString(app.contentResolver, Settings.System.TIME_12_24, "12")
        calendar.db.execSQL("DELETE FROM events")
        // Clicking the first record starts the choose-data screen for that backup.
        records.performItemClick(null, 0, 0)
        // The calendar once: the phone's, which the backup wrote, not the cloud import sharing its folder.
        val restorable = choose { it.type in setOf("1", "818007", "818002", "818010", "818004") }
        assertEquals(listOf("818004"), restorable.filter { it.title == app.getString(R.string.op_type_calendar) }.map { it.type })
        restoreEnds()

        assertEquals(2, contactCount(contacts))
        assertTrue(photo.readBytes().contentEquals(byteArrayOf(1, 2, 3, 4)))
        calls.db.rawQuery("SELECT number, type FROM calls ORDER BY date", null).use {
            assertEquals(2, it.count)
            // Ordered by date, the last row is the 2000 call, number 777 with type 3, so both
            // number and type survived.
            it.moveToLast()
            assertEquals("777" to 3, it.getString(0) to it.getInt(1))
        }
        // The 24 written before the backup must replace the 12 set after it.
        assertEquals("24", Settings.System.getString(app.contentResolver, Settings.System.TIME_12_24))
        calendar.db.rawQuery("SELECT title FROM events", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("Dentist", it.getString(0))
        }
        // The backup keeps its calls for the next restore.
        assertTrue(File(SDCardUtils.getPersonalDataBackupPath(app)!!).walk().any { it.name == "OnePlusCallLog.xml" })
    }

    @Test
    @Config(shadows = [ApplicationPluginsTest.ShadowInstallSession::class, ApplicationPluginsTest.ShadowStorageStats::class])
    fun chosenAppsAreBackedUpWithTheirDataAndInstalledByTheRestore() {
        PluginRun.bindServices(app)
        ApplicationPluginsTest.withHelperApp(app)
        val apps = listOf("com.example.notes", "com.example.todo")
        val installed = app.getDir("installed", 0)
        for (pkg in apps) {
            val apk = File(installed, "$pkg.apk").apply { writeText("apk of $pkg") }
            val info = ApplicationPluginsTest.install(app, pkg, apk, installed, ApplicationInfo.FLAG_ALLOW_BACKUP)
            // Each app's data dir gets files/note.txt holding its package name, so the check at
            // the end can tell the apps' data apart.
            File(info.applicationInfo.dataDir, "files/note.txt").apply { parentFile!!.mkdirs() }.writeText(pkg)
        }

        home().findViewById<View>(R.id.backup_start).performClick()
        choose { it.packageName in apps }
        val backup = next(BackupProgressActivity::class.java)
        val title = backup.findViewById<TextView>(R.id.progress_title)
        waitFor { title.text.toString() == app.getString(R.string.op_backup_done) }

        // The apps lie beside the backups, APK and data; the restore offers them from its list.
        val appFolder = File(File(SDCardUtils.getPersonalDataBackupPath(app)).parentFile, "App")
        for (pkg in apps) {
            assertEquals("apk of $pkg", File(appFolder, "$pkg.apk").readText())
            assertTrue(File(appFolder, "$pkg.tar").length() > 0)
            // Uninstalling each package and deleting its data folder means the final check can
            // only see data the restore reinstalled and unpacked.
            shadowOf(app.packageManager).removePackage(pkg)
            assertTrue(File(installed, "data/$pkg").deleteRecursively())
        }
        // The install shadow's installer now installs a package from the APK the backup wrote,
        // with the same flag, so the restored app lands under the same folder.
        ApplicationPluginsTest.ShadowInstallSession.installer = Consumer { pkg ->
            ApplicationPluginsTest.install(app, pkg, File(appFolder, "$pkg.apk"), installed, ApplicationInfo.FLAG_ALLOW_BACKUP)
        }
        val records = home().findViewById<ListView>(R.id.backup_record_list)
        waitFor { records.adapter != null }
        records.performItemClick(null, 0, 0)
        // Everything offered is chosen; dropping empty package names must leave exactly the two
        // apps, in their order.
        assertEquals(apps, choose().map { it.packageName }.filter { it.isNotEmpty() })
        restoreEnds()

        for (pkg in apps) {
            // Each restored note holds its own package name.
            assertEquals(pkg, File(installed, "data/$pkg/files/note.txt").readText())
        }
    }

    @Test
    fun restoreOfABackupThatIsGoneEndsWithTheScreensFailure() {
        // A backup folder with a Contact subfolder is created before the home loads its list.
        val backup = File(SDCardUtils.getPersonalDataBackupPath(app), "20261213_090000")
        assertTrue(File(backup, "Contact").mkdirs())
        val records = home().findViewById<ListView>(R.id.backup_record_list)
        waitFor { records.adapter != null }
        // The folder is deleted only after the list has loaded, so the record can still be clicked
        // though its folder is gone.
        assertTrue(backup.deleteRecursively())

        records.performItemClick(null, 0, 0)
        val prepare = next(BRPrepareDataActivity::class.java)
        val failure = prepare.findViewById<TextView>(R.id.empty_view)
        // Waits for the empty view to show, then checks that it holds the backup-gone text and
        // that the action button stays disabled.
        waitFor { failure.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.br_backup_gone), failure.text.toString())
        assertFalse(prepare.findViewById<View>(R.id.action_button).isEnabled)
    }
}
