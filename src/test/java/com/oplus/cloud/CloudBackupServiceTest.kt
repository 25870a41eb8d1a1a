/*
 * Plays the cloud app's side against the cloud backup service. Contacts are inserted, and both the
 * contacts plugin service and the cloud service are registered with the shadow application so that
 * a bind by intent reaches their binders. The test then binds, registers a progress callback,
 * starts the process and collects every report until the all-end report arrives. The assertions
 * read the last progress bundle and the last end bundle, and look for the export under the root
 * path the service reported.
 */
package com.oplus.cloud

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import com.heytap.cloud.sdk.backup.IBackupRestore
import com.heytap.cloud.sdk.backup.IBackupRestoreCallback
import com.ixlalor.plugins.contacts.ContactsBRService
import com.ixlalor.plugins.contacts.ContactsPluginTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Collections

/**
 * The cloud app's part, as the README's example plays it: it binds the cloud backup service, asks
 * for a backup of the contacts and gets the progress and the end.
 */
@RunWith(RobolectricTestRunner::class)
class CloudBackupServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Synchronized because the callback adds reports while the test thread reads the list.
     */
    private val reports = Collections.synchronizedList(ArrayList<Pair<String, Bundle>>())
    /**
     * Set from the service's config once it is connected; null until then.
     */
    private var root: String? = null

    /** The README example: binds the service, asks for a backup of the contacts, prints what it gets. */
    private fun backUpContacts(then: (IBackupRestore) -> Unit = {}) {
        val contacts = ContactsPluginTest.contactsProvider()
        ContactsPluginTest.addContact(contacts, null, "Doe", "Jane", "555")
        ContactsPluginTest.addContact(contacts, null, "Roe", "Rick", "777")
        for (service in listOf(ContactsBRService::class.java, CloudBackupService::class.java)) {
            val name = ComponentName(app, service)
            // Each service is set up by Robolectric and its binder handed to the shadow for an
            // intent naming it, so bindService is answered without a system server.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                Intent().setComponent(name), name, Robolectric.setupService(service).onBind(Intent()))
        }
        val intent = Intent().setClassName("com.ixlalor.backuprestore", "com.oplus.cloud.CloudBackupService")
        app.bindService(intent, object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                val service = IBackupRestore.Stub.asInterface(binder)
                service.register(object : IBackupRestoreCallback.Stub() {
                    override fun onProcess(type: String, module: String, progress: Bundle) {
                        println("$type $module $progress")
                        reports.add(type to progress)
                    }
                })
                // The callback is registered before the process starts, so no early report is
                // lost. Then the root path is read, and then the optional extra step runs, such as
                // cancel.
                service.onProcessStart(true, Bundle().apply { putStringArrayList("plugin_ids", arrayListOf("1")) })
                root = service.getConfig("root_path", null).getString("root_path")
                then(service)
            }

            override fun onServiceDisconnected(name: ComponentName) {
            }
        }, Context.BIND_AUTO_CREATE)
        // Waits up to 20 seconds for the all-end report, idling the main looper each round; on
        // timeout it returns and end() then throws.
        val deadline = System.currentTimeMillis() + 20000
        while (reports.none { it.first == ProcessUpdateManager.TYPE_ALL_END } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * The bundle of the last all-end report; throws NoSuchElementException if none arrived.
     */
    private fun end() = reports.last { it.first == ProcessUpdateManager.TYPE_ALL_END }.second

    @Test
    fun boundAsTheReadmeShowsItReportsProgressAndItsEnd() {
        backUpContacts()

        val progress = reports.filter { it.first == ProcessUpdateManager.TYPE_PLUGIN_PROGRESS }.map { it.second }
        // Two contacts were inserted, so the last progress report counts 2 completed.
        assertEquals(2, progress.last().getInt("completedCount"))
        assertTrue(end().getBoolean("is_success"))
        assertEquals(0, end().getInt("is_cancel"))
        // The exported contacts land as a vCard in the Contact folder under the reported root
        // path.
        assertTrue(File(root, "Contact/contact.vcf").isFile)
    }

    @Test
    fun cancelledBackupEndsCancelled() {
        backUpContacts { it.cancel(true) }

        // A cancel right after the start ends the run with is_cancel set to 1.
        assertEquals(1, end().getInt("is_cancel"))
    }
}
