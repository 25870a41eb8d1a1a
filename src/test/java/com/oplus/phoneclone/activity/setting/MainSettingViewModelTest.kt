/*
 * Calls MainSettingViewModel.onCheckUpdateClicked with the application context and reads its
 * LiveData. The first test checks every 20 ms for up to 5 seconds, idling the main looper, until
 * the state is NO_UPDATE, and then expects no dialog type to be set. In the second, the active
 * network is cleared through the ConnectivityManager shadow, and the click only shows the
 * network-unavailable toast while the state stays INIT, checked straight after the call.
 */
package com.oplus.phoneclone.activity.setting

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.oplus.backuprestore.R
import com.oplus.phoneclone.update.SelfUpdateManagerCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The settings' update check: this build's update manager has no newer version to offer.
 */
@RunWith(RobolectricTestRunner::class)
class MainSettingViewModelTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun checkingForAnUpdateFindsNone() {
        val model = MainSettingViewModel()
        model.onCheckUpdateClicked(app)
        val deadline = System.currentTimeMillis() + 5_000
        while (model.updateStateLiveData.value != SelfUpdateManagerCompat.UpdateState.NO_UPDATE &&
            System.currentTimeMillis() < deadline
        ) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(SelfUpdateManagerCompat.UpdateState.NO_UPDATE, model.updateStateLiveData.value)
        assertNull(model.dialogType.value)
    }

    @Test
    fun withoutNetworkTheCheckOnlySaysSo() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Clearing the active network info makes the device look offline to any code that asks
        // ConnectivityManager for it.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val model = MainSettingViewModel()
        model.onCheckUpdateClicked(app)
        assertEquals(app.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast())
        assertEquals(SelfUpdateManagerCompat.UpdateState.INIT, model.updateStateLiveData.value)
    }
}
