/*
 * Binds the contacts, files, system-config and launcher plugin services into the application
 * through Robolectric so that bindService reaches the real services, seeds a contacts provider,
 * and creates a new-phone and an old-phone processor from ProcessorFactory. The new phone prepares
 * to receive, and the old phone's session is then connected through FileClient to 127.0.0.1. The
 * tests add filters to a processor's FilterChain: ends turns each end of a transfer into a queue
 * entry, and afterBackup changes the data between the old phone's backup and the new phone's
 * restore, so a working restore visibly brings the old state back. send selects plugins by id and
 * starts the transfer; each test then waits on the end queues for up to 30 seconds and inspects
 * completeData.
 */
package com.oplus.phoneclone.processor

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Environment
import android.os.UserHandle
import android.provider.Settings
import android.os.storage.StorageManager
import app.plugin.filter.DefaultFilter
import app.plugin.filter.FilterChain
import com.coloros.changeover.plugin.storagefiles.FilesBRPluginService
import com.ixlalor.backup.sdk.v2.host.PluginInfo
import com.ixlalor.plugins.SqlProvider
import com.ixlalor.plugins.contacts.ContactsBRService
import com.ixlalor.plugins.contacts.ContactsPluginTest
import com.ixlalor.plugins.launcher.OPLauncherBRPluginService
import com.ixlalor.plugins.sysconfig.OPSysConfigBRPluginService
import com.oplus.phoneclone.utils.ReceiveBreakRestoreUtils
import lib.clone.core.transfer.server.ClientFileServer
import lib.common.transfer.core.client.FileClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.StorageVolumeBuilder
import valvilix.LayoutExporterTest
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Both phones' processors in one JVM over loopback: the old phone backs up the chosen plugins and
 * sends them, the new phone restores them through the same plugin services (the home screen with
 * the old phone's versions, which its restore checks).
 */
@RunWith(RobolectricTestRunner::class)
class PhoneCloneTransferTest {

    companion object {
        /** The phone's internal shared storage as the storage service lists it. */
        fun mountInternalStorage(context: Context) {
            // Adds one mounted, non-removable volume rooted at the external storage directory for
            // user 0, the directory where the file test writes report.txt.
            shadowOf(context.getSystemService(StorageManager::class.java)).addStorageVolume(
                StorageVolumeBuilder("internal", Environment.getExternalStorageDirectory(), "Internal storage",
                    UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsRemovable(false).build()
            )
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var provider: SqlProvider
    private lateinit var oldPhone: PhoneCloneProcessor
    private lateinit var newPhone: PhoneCloneProcessor

    /** The EXCEPTION_ID (0 none) each time the processor's transfer ends. */
    private fun ends(processor: PhoneCloneProcessor) = LinkedBlockingQueue<Int>().also { ends ->
        processor.getFilterChain().addFilter("ends", object : DefaultFilter() {
            override fun onStateChanged(next: FilterChain.FilterStage, state: Int, extras: MutableMap<String, Any>, context: Context) {
                // Only state 3 queues an entry; a missing or non-Int EXCEPTION_ID is queued as 0,
                // so a clean end polls as 0.
                if (state == 3) ends.add(extras[FilterChain.ExtraKeys.EXCEPTION_ID] as? Int ?: 0)
            }
        })
    }

    /** Runs [action] on the old phone once it has backed up the plugin [id]. */
    private fun afterBackup(id: String, action: () -> Unit) {
        oldPhone.getFilterChain().addFilter(id, object : DefaultFilter() {
            override fun onPluginStop(next: FilterChain.FilterStage, plugin: PluginInfo, bundle: Bundle, context: Context) {
                // The action runs first, and only for the named plugin; the default filter
                // handling follows in every case.
                if (plugin.uniqueID == id) action()
                super.onPluginStop(next, plugin, bundle, context)
            }
        })
    }

    @Before
    fun connect() {
        // Port 0 makes the OS choose a free port; its number is stored as changeover.port and the
        // socket is closed at once, leaving the port free for the processors.
        ServerSocket(0).use { System.setProperty("changeover.port", it.localPort.toString()) }
        // With this set, bindService calls onServiceConnected at once instead of waiting for a
        // looper pass.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
        listOf(ContactsBRService::class.java, FilesBRPluginService::class.java, OPSysConfigBRPluginService::class.java,
            OPLauncherBRPluginService::class.java).forEach {
            val name = ComponentName(app, it)
            // Each plugin service is created through Robolectric and its binder registered for an
            // intent naming that component, so a bind to it gets the real service's binder.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(name), name,
                Robolectric.setupService(it).onBind(Intent()))
        }
        mountInternalStorage(app)
        // Both phones use this one provider in the same JVM, which is why the contacts test
        // deletes rows after the backup and counts them again after the restore.
        provider = ContactsPluginTest.contactsProvider()
        ContactsPluginTest.addContact(provider, null, "Doe", "Jane", "555")
        ContactsPluginTest.addContact(provider, null, "Roe", "Rick", "777")
        newPhone = ProcessorFactory.create(app, 1)
        oldPhone = ProcessorFactory.create(app, 0)
        // The new phone must be receiving before the old phone's client connects.
        newPhone.prepareReceive()
        FileClient.getInstance().run {
            setSession(oldPhone.session)
            setHost("127.0.0.1")
            connect()
        }
        val deadline = System.currentTimeMillis() + 10000
        // Waits up to 10 seconds, checking every 20 ms; if the old phone never connects, setup
        // does not fail here and the test's later 30-second polls return null instead.
        while (!oldPhone.isConnected() && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    @After
    fun close() {
        // Destroys the shared ClientFileServer and releases both processors so the next test's
        // setup creates fresh ones.
        ClientFileServer.getInstance().destroy()
        ProcessorFactory.release(0)
        ProcessorFactory.release(1)
    }

    private fun send(vararg ids: String) {
        // Only plugins whose uniqueID is among ids are sent; an id the old phone does not list is
        // dropped without an error.
        val plugins = oldPhone.getPluginList().filter { it.uniqueID in ids }.associateBy { it.uniqueID }
        // The files plugin is given a selection of one preview entry titled report.txt, the file
        // the first test creates.
        plugins["560"]?.params = Bundle().apply {
            putParcelableArrayList("preview_selected_list", arrayListOf(Bundle().apply {
                putString("preview_list_item_title", "report.txt")
            }))
        }
        oldPhone.startSend(plugins, mapOf("1" to "Contacts", "560" to "Files"))
    }

    @Test
    fun contactsAndAFileArriveAndAreRestored() {
        val file = File(Environment.getExternalStorageDirectory(), "report.txt").apply { writeText("hello") }
        val oldEnds = ends(oldPhone)
        val newEnds = ends(newPhone)
        // the new phone has none of the contacts yet and its own clock format: both change once
        // the old phone backed them up
        afterBackup("1") { provider.db.execSQL("DELETE FROM data") }
        // The clock format is 24 before the backup and 12 after it, and the restore must bring it
        // back to 24, checked at the end.
        Settings.System.putString(app.contentResolver, Settings.System.TIME_12_24, "24")
        afterBackup("818010") { Settings.System.putString(app.contentResolver, Settings.System.TIME_12_24, "12") }

        send("1", "560", "818010")

        assertEquals(0, oldEnds.poll(30, TimeUnit.SECONDS))
        assertEquals(0, newEnds.poll(30, TimeUnit.SECONDS))
        // Each of the three plugins is expected to end with state 4 on the new phone.
        assertEquals(setOf("1" to 4, "560" to 4, "818010" to 4), newPhone.completeData.getResultItems().map { it.id to it.state }.toSet())
        // Two name rows mean both contacts, deleted after the backup, came back through the
        // restore.
        provider.db.rawQuery("SELECT count(*) FROM data WHERE mimetype LIKE '%/name'", null).use {
            it.moveToFirst()
            assertEquals(2, it.getInt(0))
        }
        // The total counts at least the file's 5 bytes, and the files plugin reports one completed
        // item.
        assertTrue(newPhone.completeData.getTotalSize() >= file.length())
        assertEquals(1, newPhone.completeData.getResultItems().first { it.id == "560" }.completedCount)
        assertEquals("24", Settings.System.getString(app.contentResolver, Settings.System.TIME_12_24))
    }

    @Test
    fun homeScreenArrivesAndIsRestoredWithTheOldPhonesVersions() {
        val launcher = LayoutExporterTest.installLauncher(app, File(app.dataDir.parentFile, "launcher"))
        val newEnds = ends(newPhone)
        // The launcher's favorites are emptied after the backup, so the icons listed afterwards
        // can only have come from the restore.
        afterBackup("818006") { SQLiteDatabase.openDatabase(launcher.path, null, 0).use { it.execSQL("DELETE FROM favorites") } }

        send("818006")

        assertEquals(0, newEnds.poll(30, TimeUnit.SECONDS))
        assertEquals(listOf("Phone & Co@0,4", "Notes@1,1"), LayoutExporterTest.icons(launcher))
    }

    @Test
    fun aRestoreThatFailsKeepsItsBreakPoint() {
        LayoutExporterTest.installLauncher(app, File(app.dataDir.parentFile, "launcher"))
        val newEnds = ends(newPhone)
        // the new phone has no launcher: the home screen's restore fails
        afterBackup("818006") { shadowOf(app.packageManager).removePackage("net.oneplus.launcher") }

        send("818006")

        // The transfer still ends with 0; only the plugin's item is marked STATE_FAILED, and
        // ReceiveBreakRestoreUtils keeps its id in the saved break-point data.
        assertEquals(0, newEnds.poll(30, TimeUnit.SECONDS))
        assertEquals(listOf(PhoneCloneProcessor.STATE_FAILED), newPhone.completeData.getResultItems().map { it.state })
        assertEquals(listOf("818006"), ReceiveBreakRestoreUtils.getReceiveRestoreData(app)?.types)
    }

    @Test
    fun droppedConnectionFailsBothEnds() {
        val oldEnds = ends(oldPhone)
        val newEnds = ends(newPhone)
        // Destroying the server after the contacts backup cuts the link mid-transfer; both ends
        // must then report ERROR_DISCONNECTED, and the one item ends in state 10.
        afterBackup("1") { ClientFileServer.getInstance().destroy() }

        send("1")

        assertEquals(PhoneCloneProcessor.ERROR_DISCONNECTED, oldEnds.poll(30, TimeUnit.SECONDS))
        assertEquals(PhoneCloneProcessor.ERROR_DISCONNECTED, newEnds.poll(30, TimeUnit.SECONDS))
        assertEquals(listOf(10), newPhone.completeData.getResultItems().map { it.state })
    }
}
