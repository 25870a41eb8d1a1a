/*
 * Seeds BigSizeDataHolder's app lists before each test, can install a package under the market
 * package name from ConstantCompat, and launches PhoneCloneAppStoreActivity with a verify_from
 * extra that chooses which page opens. A market page counts as opened when an activity shows up in
 * the application's queue of started activities; marketPageOpened polls that queue while idling
 * the looper, so a launch that arrives some time after the click is still caught. The tests cover
 * ticking and confirming with the result handed back, navigation from the iPhone-apps page to the
 * necessary-apps page, and the result when no market is installed.
 */
package com.oplus.phoneclone.activity.newphone

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.oplus.backuprestore.R
import com.oplus.backuprestore.compat.constant.ConstantCompat
import com.oplus.foundation.utils.BigSizeDataHolder
import com.oplus.phoneclone.activity.newphone.fragment.NecessaryAppFragment
import market.AppSizeInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The new phone's app store pages after a transfer: the market's recommended apps and the
 * iPhone's apps, each opening the market by intent.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneCloneAppStoreActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val market = ConstantCompat.getInstance().marketPackage

    @Before
    fun setUp() {
        // The holder is shared across tests, so it is cleared first; the necessary list holds
        // Notes then Maps, which puts them at adapter positions 0 and 1.
        BigSizeDataHolder.clearAppLists()
        BigSizeDataHolder.setNecessaryAppList(
            listOf(AppSizeInfo("com.example.notes", "Notes", null, 2_000_000), AppSizeInfo("com.example.maps", "Maps", null, 5_000_000))
        )
    }

    /**
     * Registers a package under the market's name with the shadow package manager; without it the
     * activity takes the path checked in the last test.
     */
    private fun installMarket() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = market
            applicationInfo = ApplicationInfo().apply { packageName = market }
        })
    }

    private fun launch(verifyFrom: Int): PhoneCloneAppStoreActivity {
        val intent = Intent(app, PhoneCloneAppStoreActivity::class.java).putExtra("verify_from", verifyFrom)
        val activity = Robolectric.buildActivity(PhoneCloneAppStoreActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Polls every 20 ms for up to 5 seconds, idling the main looper each time, and returns the
     * first activity started from the application; nextStartedActivity removes what it returns, so
     * a later call sees the next launch.
     */
    private fun marketPageOpened(): Intent {
        val deadline = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { return it }
        }
        throw AssertionError("the market was not opened")
    }

    @Test
    fun tickedNecessaryAppsOpenInTheMarket() {
        installMarket()
        val activity = launch(1)
        val list = activity.findViewById<RecyclerView>(R.id.app_store_list)
        assertEquals(2, list.adapter!!.itemCount)
        // Position 1 is Maps; its row is a CheckBox whose label begins with the app name.
        val maps = list.findViewHolderForAdapterPosition(1)!!.itemView as CheckBox
        assertTrue(maps.text.startsWith("Maps"))
        // After this click only Notes is opened, so the click leaves Maps unticked.
        maps.performClick()

        activity.findViewById<View>(R.id.app_store_positive).performClick()
        val opened = marketPageOpened()
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("market://details?id=com.example.notes", opened.dataString)
        assertEquals(market, opened.`package`)
        // The short wait gives a second market launch time to appear; none does, so only the
        // ticked app was opened.
        Thread.sleep(100)
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(activity.isFinishing)
        // After opening the market the activity is expected to finish with result code 100 and
        // necessary_app_entry set to true.
        assertEquals(100, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("necessary_app_entry", false))
    }

    @Test
    fun iPhoneAppsComeFirstThenTheNecessaryApps() {
        installMarket()
        // Each inner list is a name followed by a package, giving the iPhone page a single Notes
        // row.
        BigSizeDataHolder.updateFilteredAppLists(listOf(listOf("Notes", "com.example.notes")))
        val activity = launch(2)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_container) as NavHostFragment
        // With verify_from 2 the nav host starts at the iPhone-apps destination.
        assertEquals(R.id.appUpdateIOSFragment, host.navController.currentDestination?.id)

        val row = activity.findViewById<RecyclerView>(R.id.app_store_list).findViewHolderForAdapterPosition(0)!!.itemView as TextView
        assertEquals("Notes", row.text)
        // Tapping a row on this page opens its market page directly, with no confirm step.
        row.performClick()
        assertEquals("market://details?id=com.example.notes", shadowOf(app).nextStartedActivity.dataString)

        // The positive button moves to the necessary-apps fragment inside the same activity
        // instead of finishing it.
        activity.findViewById<View>(R.id.app_store_positive).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.necessaryAppFragment, host.navController.currentDestination?.id)
        assertTrue(host.childFragmentManager.findFragmentById(R.id.nav_host_fragment_container) is NecessaryAppFragment)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun withoutTheMarketThePageGoesBack() {
        // With no market package installed, setup alone finishes the activity with result 100 and
        // should_go_to_complete_page set.
        val activity = launch(1)
        assertTrue(activity.isFinishing)
        assertEquals(100, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("should_go_to_complete_page", false))
    }
}
