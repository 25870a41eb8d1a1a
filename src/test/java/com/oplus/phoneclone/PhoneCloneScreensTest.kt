package com.oplus.phoneclone

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.plugin.filter.DefaultFilter
import app.plugin.filter.FilterChain
import com.coloros.changeover.plugin.storagefiles.FilesBRPluginService
import com.coloros.changeover.processor.impl.CloneManagerFactory
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.ixlalor.backup.sdk.v2.host.PluginInfo
import com.ixlalor.backuprestore.app.ApplicaitonBRPluginService
import com.ixlalor.backuprestore.app.ApplicationPluginsTest
import com.ixlalor.oneplus.plugins.images.ImageBRPluginService
import com.ixlalor.plugins.SqlProvider
import com.ixlalor.plugins.contacts.ContactsBRService
import com.ixlalor.plugins.contacts.ContactsPluginTest
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.ClickUtils
import com.oplus.foundation.activity.adapter.AbstractDataListAdapter
import com.oplus.phoneclone.activity.PhoneCloneRestActivity
import com.oplus.phoneclone.activity.newphone.PhoneCloneDetailsActivity
import com.oplus.phoneclone.activity.newphone.PhoneCloneReceiveUIActivity
import com.oplus.phoneclone.activity.newphone.QRCodePageTest
import com.oplus.phoneclone.activity.oldphone.PhoneCloneSendUIActivity
import com.oplus.phoneclone.processor.PhoneCloneProcessor
import com.oplus.phoneclone.processor.PhoneCloneTransferTest
import com.oplus.phoneclone.processor.ProcessorFactory
import factory.HandlerFactory
import lib.clone.core.transfer.server.ClientFileServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.util.ReflectionHelpers
import transfer.TransferStateHelper
import java.io.File
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.function.Consumer

/**
 * Both phones' screens in one JVM over loopback: the new phone shows its code, the old phone
 * scans it from the home, connects, opens a group to see its types' counts, chooses contacts, photos,
 * one file and an app and sends them past the panel of what will not be transferred, while the rest
 * screen shows the progress; the new phone receives, restores (installs the app with its data) and
 * reports them, each once, with its record's notice, and a report row opens the transfer's
 * details, which give the same rows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [QRCodePageTest.LocalOnlyHotspotWifiManager::class, ApplicationPluginsTest.ShadowInstallSession::class,
    ApplicationPluginsTest.ShadowStorageStats::class])
class PhoneCloneScreensTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each round advances the main looper 100 ms, so delayed posts also fire, then sleeps 20 ms
     * for the transfer threads. After 30 seconds it fails and names [what].
     */
    private fun idleUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * The fragment the navigation host shows now. The waits reach it through ?.view, so a page not
     * shown yet counts as not ready.
     */
    private fun page(activity: FragmentActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /** "title: subtitle" of each of the list's rows that shows once scrolled to. */
    private fun shownRows(list: RecyclerView, title: Int, subtitle: Int) = (0 until list.adapter!!.itemCount).mapNotNull { i ->
        list.scrollToPosition(i)
        shadowOf(Looper.getMainLooper()).idle()
        // Rows with alpha 0 or without the title view are dropped. Runs of whitespace in a
        // subtitle become one space, so "2\nitems" reads "2 items".
        list.findViewHolderForAdapterPosition(i)?.itemView?.takeIf { it.alpha > 0f && it.findViewById<View>(title) != null }
            ?.let { text(it, title) + ": " + text(it, subtitle).replace(Regex("\\s+"), " ") }
    }

    @Before
    fun setUp() {
        ClickUtils.resetLastClickTime()
        // Clears CloneManagerFactory's static HELPERS map by reflection, so helpers from an
        // earlier test aren't reused.
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(CloneManagerFactory::class.java, "HELPERS").clear()
        // Puts the transfer state back to idle, so this run starts from the beginning.
        TransferStateHelper.getInstance().setState(TransferStateHelper.STATE_IDLE)
        // Finds a free port by opening and closing a socket, then passes it with the loopback host
        // through system properties.
        ServerSocket(0).use { System.setProperty("changeover.port", it.localPort.toString()) }
        System.setProperty("changeover.host", "127.0.0.1")
        PhoneCloneTransferTest.mountInternalStorage(app)
        // This phone's plugin services are the contacts, photos, storage files and apps ones.
        val services = app.packageManager.queryIntentServices(Intent("com.oplus.br.service"), PackageManager.GET_META_DATA)
        val kept = listOf(ContactsBRService::class.java, ImageBRPluginService::class.java, FilesBRPluginService::class.java,
            ApplicaitonBRPluginService::class.java)
        // Every other service that answers the plugin intent is disabled, so only the four kept
        // types show up in the lists.
        services.map { ComponentName(it.serviceInfo.packageName, it.serviceInfo.name) }
            .filter { name -> kept.none { it.name == name.className } }
            .forEach { app.packageManager.setComponentEnabledSetting(it, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0) }
        // Binds complete at once. Each kept component is answered with the binder of a service
        // instance Robolectric sets up.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
        kept.forEach {
            val name = ComponentName(app, it)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(name), name,
                Robolectric.setupService(it).onBind(Intent()))
        }
    }

    @After
    fun tearDown() {
        // Frees the shared file server, processors 0 and 1, and handler 1, which would otherwise
        // carry over into the next test.
        ClientFileServer.getInstance().destroy()
        ProcessorFactory.release(0)
        ProcessorFactory.release(1)
        HandlerFactory.remove(1)
    }

    /** The code the new phone's QR page shows. */
    private fun scanCode(newPhone: Activity): String {
        val image = newPhone.findViewById<ImageView>(R.id.iv_qrcode)
        // Waits until the image holds a bitmap, then copies its pixels into an ARGB array for
        // ZXing. decode throws if it finds no code, which fails the test.
        idleUntil("the QR code") { image.drawable is BitmapDrawable }
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
    }

    @Test
    fun oldPhoneSendsContactsPhotosAFileAndAnAppThatTheNewPhoneRestoresAndReports() {
        // This app is a system app on the phones it comes with; the notes app is the user's.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.flags += ApplicationInfo.FLAG_SYSTEM
        // The helper app, then a notes app installed with backup allowed and a note in its data
        // directory. The note's text is checked after the restore.
        ApplicationPluginsTest.withHelperApp(app)
        val notes = "com.example.notes"
        val apk = File(app.filesDir, "notes.apk").apply { writeText("apk of notes") }
        val note = File(ApplicationPluginsTest.install(app, notes, apk, app.filesDir, ApplicationInfo.FLAG_ALLOW_BACKUP)
            .applicationInfo.dataDir, "files/note.txt").apply { parentFile!!.mkdirs(); writeText("milk") }
        val provider = ContactsPluginTest.contactsProvider()
        // Two contacts. Both the offered row and the report must say "2 items", and the final name
        // count is 2.
        ContactsPluginTest.addContact(provider, null, "Doe", "Jane", "555")
        ContactsPluginTest.addContact(provider, null, "Roe", "Rick", "777")
        File(Environment.getExternalStorageDirectory(), "report.txt").writeText("hello")
        // A minimal images table under the media authority. Each photo gets a row with its path
        // and its 3000-byte size.
        val media = SqlProvider(MediaStore.AUTHORITY, "CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER)")
            .table("external", "images")
        val photos = listOf("a.jpg", "b.jpg").map { File(Environment.getExternalStorageDirectory(), "DCIM/Camera/$it") }
        photos.forEach {
            it.parentFile!!.mkdirs()
            // 3000 zero bytes. At the end only the length is compared.
            it.writeBytes(ByteArray(3000))
            media.db.execSQL("INSERT INTO images (_data, _size) VALUES (?, 3000)", arrayOf(it.path))
        }
        // The new phone is built first with type 2, so its code exists before the old phone scans.
        val newPhone = Robolectric.buildActivity(PhoneCloneReceiveUIActivity::class.java,
            Intent(app, PhoneCloneReceiveUIActivity::class.java).putExtra("old_phone_type", 2)).setup().get()
        val code = scanCode(newPhone)

        // The old phone: home, "This is the old phone", the scan returns the new phone's code.
        val home = Robolectric.buildActivity(PhoneCloneMainActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btn_old).performClick()
        // The capture screen is never built. Its intent is answered directly with RESULT_OK and
        // the decoded code as scan_result, and the home then starts the send screen.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivity, Activity.RESULT_OK, Intent().putExtra("scan_result", code))
        val sendIntent = shadowOf(home).nextStartedActivity
        // The hotspot name has to match the SSID of the LocalOnlyHotspotWifiManager shadow, which
        // came through the code.
        assertEquals(QRCodePageTest.SSID, sendIntent.getStringExtra("apName"))
        val oldPhone = Robolectric.buildActivity(PhoneCloneSendUIActivity::class.java, sendIntent).setup().get()
        // The system joins the hotspot the code names.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Waits until the send screen has asked for a network, then reports network 1 available to
        // every callback.
        idleUntil("the hotspot request") { shadowOf(connectivity).networkCallbacks.isNotEmpty() }
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }

        idleUntil("the choose-data page") { page(oldPhone)?.view?.findViewById<View>(R.id.prepare_data_send) != null }
        val choose = page(oldPhone)!!.requireView()
        val send = choose.findViewById<Button>(R.id.prepare_data_send)
        val list = choose.findViewById<RecyclerView>(R.id.prepare_data_list)
        // Waits for at least three rows before tapping row 0, the group that opens.
        idleUntil("the data list") { (list.adapter?.itemCount ?: 0) >= 3 }
        // Each type in its group; the personal data group opens to its types with their counts.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Each expected row is matched by its start, so anything shown after the count is ignored.
        val offered = shownRows(list, R.id.title, R.id.subtitle)
        listOf("Personal data: 1 items", "Contacts: 2 items", "Photos: 2 items", "Documents: 1 items", "Apps: 1 items")
            .forEach { row -> assertTrue(offered.toString(), offered.any { it.startsWith(row) }) }
        // Nothing chosen yet: Send stays off.
        assertFalse(send.isEnabled)
        (list.adapter as AbstractDataListAdapter).setAllSelected(true)
        // Selecting everything turns Send on.
        assertTrue(send.isEnabled)
        // The new phone has none of the contacts and photos: they go once the old phone has backed
        // them up, the contacts once the rest screen is open.
        val restOpen = CountDownLatch(1)
        // Processor 0 is the sending side. After its plugin stops: for ID "1" the contacts data is
        // deleted, for "818007" the photo files, and for "768" the notes package and its note.
        ProcessorFactory.create(app, 0).getFilterChain().addFilter("wipe", object : DefaultFilter() {
            override fun onPluginStop(next: FilterChain.FilterStage, plugin: PluginInfo, bundle: Bundle, context: Context) {
                // Waits up to 30 seconds for the rest screen. If it never opens, the contacts are
                // not deleted.
                if (plugin.uniqueID == "1" && restOpen.await(30, TimeUnit.SECONDS)) provider.db.execSQL("DELETE FROM data")
                if (plugin.uniqueID == "818007") photos.forEach { it.delete() }
                if (plugin.uniqueID == "768") { shadowOf(app.packageManager).removePackage(notes); note.delete() }
                // The default handling still runs after the deletions.
                super.onPluginStop(next, plugin, bundle, context)
            }
        })
        // Where the receiving side keeps the notes APK. The installer shadow installs from this
        // file, and its text is checked at the end.
        val sentApk = File(PhoneCloneProcessor.receiveRoot(app), "App/$notes.apk")
        ApplicationPluginsTest.ShadowInstallSession.installer = Consumer { pkg ->
            ApplicationPluginsTest.install(app, pkg, sentApk, app.filesDir, ApplicationInfo.FLAG_ALLOW_BACKUP)
        }
        send.performClick()
        // First the panel of what will not be transferred; Start without "I understand" asks again.
        val panel = ShadowDialog.getLatestDialog()
        // The panel has to list at least one thing that won't be transferred.
        assertTrue((panel.findViewById<RecyclerView>(R.id.unSupportRecyclerView).adapter?.itemCount ?: 0) > 0)
        panel.findViewById<View>(R.id.btn_start).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The rest screen, opened while the data moves, shows its progress and closes at the end.
        idleUntil("the sending page") { page(oldPhone)?.view?.findViewById<View>(R.id.transfer_progress_list) != null }
        // Built only once the sending page is up. The latch opens next, so contacts are deleted
        // while this screen shows progress.
        val rest = Robolectric.buildActivity(PhoneCloneRestActivity::class.java).setup().get()
        restOpen.countDown()

        idleUntil("the report") { page(newPhone)?.view?.findViewById<View>(R.id.complete_summary) != null }
        idleUntil("the rest screen's end") { rest.isFinishing }
        // The rest screen finishes itself and has to show 100% by then.
        assertEquals("100%", text(rest.window.decorView, R.id.head_progress_num))
        val report = page(newPhone)!!.requireView()
        val rows = report.findViewById<RecyclerView>(R.id.phone_clone_complete_item_list)
        // Waits for at least two bound children before reading, so the adapter is filled.
        // shownRows then scrolls through every row.
        idleUntil("the report rows") { rows.childCount >= 2 }
        val shown = shownRows(rows, R.id.report_item_title, R.id.report_item_summary)
        // Exactly four type rows. The group row offered on the old phone is not among them.
        assertEquals(4, shown.size)
        listOf("Contacts: 2 items", "Photos: 2 items", "Documents: 1 items", "Apps: 1 items")
            .forEach { row -> assertTrue(shown.toString(), shown.any { it.startsWith(row) }) }
        // A row opens the transfer's details: the same rows.
        rows.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Built from the intent the tap started, since Robolectric doesn't launch it.
        val details = Robolectric.buildActivity(PhoneCloneDetailsActivity::class.java, shadowOf(newPhone).nextStartedActivity).setup().get()
        // Both lists are sorted, so only the same rows are required, not the same order.
        assertEquals(shown.sorted(), shownRows(details.findViewById(R.id.details_recycler_view), R.id.title, R.id.subtitle).sorted())
        // Below the rows, this transfer's record: its notice that all went through.
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        // Scrolling to the last row binds the record that holds the notice list. At least one
        // notice is required.
        idleUntil("the record's notices") { (rows.findViewById<RecyclerView>(R.id.history_notice_list)?.adapter?.itemCount ?: 0) >= 1 }
        // Both phones use the same provider in this JVM. Two name rows after the sender deleted
        // all data rows mean both contacts were restored.
        provider.db.rawQuery("SELECT count(*) FROM data WHERE mimetype LIKE '%/name'", null).use {
            it.moveToFirst()
            assertEquals(2, it.getInt(0))
        }
        // The photo files were deleted after their backup, so full-size files here came from the
        // transfer.
        assertTrue(photos.all { it.length() == 3000L })
        assertEquals("apk of notes", sentApk.readText())
        assertEquals("milk", note.readText())
        // The old phone's progress title reaching the send-done string is the last thing waited
        // for.
        idleUntil("the old phone's end") { text(page(oldPhone)!!.requireView(), R.id.transfer_progress_title) == app.getString(R.string.phone_clone_send_done) }
    }
}
