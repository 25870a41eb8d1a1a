package com.oplus.phoneclone.activity.newphone

import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.IntentUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.bootguide.newphone.viewmodel.QuickSetupNewPhoneViewModel
import com.oplus.phoneclone.activity.base.AbstractPhoneCloneUIActivity
import com.oplus.phoneclone.activity.newphone.viewmodel.PhoneCloneReceiveUIViewModel
import com.oplus.phoneclone.connect.WifiAp
import com.oplus.phoneclone.processor.ProcessorFactory
import kotlinx.coroutines.launch
import lib.clone.core.transfer.server.ClientFileServer
import wifiap.ApConfigInfo
import wifiap.WifiApCallback

/**
 * The new phone's transfer screen: it shows the QR code the old phone scans, then the transfer.
 * Started from the choice of the old phone's type with the extra old_phone_type (0 iPhone, 1
 * other Android phone, 2 same brand). For a same-brand old phone the screen turns the hotspot on
 * itself and has the QR page draw the code once the hotspot is up; for the others the QR page
 * does both. The new phone's processor waits for the old phone meanwhile; the pages move on as
 * the view model's navigation events say.
 */
class PhoneCloneReceiveUIActivity : AbstractPhoneCloneUIActivity() {

    companion object {
        const val TAG = "PhoneCloneReceiveUIActivity"
        const val EXTRA_OLD_PHONE_TYPE = "old_phone_type"
        /**
         * Also the type used when the extra is missing, matching the view model's initial value.
         */
        private const val TYPE_SAME_BRAND = 2
    }

    private val receiveViewModel: PhoneCloneReceiveUIViewModel by viewModels()

    private val quickSetupViewModel: QuickSetupNewPhoneViewModel by viewModels()

    /**
     * Every change of the hotspot's configuration redraws the same-brand code. It is registered
     * only for that type, in onCreate.
     */
    private val apCallback = object : WifiApCallback {
        override fun onApConfigChanged(info: ApConfigInfo?) {
            quickSetupViewModel.refreshQrCode(TYPE_SAME_BRAND)
        }
    }

    override fun getLayoutId() = R.layout.activity_phone_clone_receive_ui

    override fun getNavGraphId() = R.navigation.phone_clone_new_navi_graph

    override fun getViewModel(): PhoneCloneReceiveUIViewModel = receiveViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // The type is set before the pages start collecting it.
        val type = intent.getIntExtra(EXTRA_OLD_PHONE_TYPE, TYPE_SAME_BRAND)
        LogUtils.d(TAG, "onCreate oldPhoneType=$type direct=${IntentUtils.getBooleanExtra(intent, "direct_intent_create_qr_code", false)}")
        receiveViewModel.setOldPhoneType(type)
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate. The processor is created on first use here and is kept by the
        // view model across recreation.
        receiveViewModel.startReceive()
        // The flow has no replay, so only events emitted while this collector runs move the pages.
        lifecycleScope.launch {
            receiveViewModel.getNavigationEvent().collect { action ->
                val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
                // navigate throws when the action doesn't start from the current destination, for
                // example on a repeated event. That is logged, and collection goes on.
                runCatching { host?.navController?.navigate(action) }
                    .onFailure { LogUtils.w(TAG, "navigate $action: $it") }
            }
        }
        if (type == TYPE_SAME_BRAND) {
            WifiAp.getInstance().registerCallback(apCallback)
            WifiAp.getInstance().enableAp(WifiAp.STATE_2G, 1)
        }
    }

    override fun onDestroy() {
        // Unregistered on every destroy, rotations included. A recreated activity registers again
        // and enables the hotspot again in onCreate.
        WifiAp.getInstance().unregisterCallback(apCallback)
        // The file server and processor are released only when leaving for good. Release(1)
        // matches the view model's create(application, 1).
        if (isFinishing) {
            ClientFileServer.getInstance().destroy()
            ProcessorFactory.release(1)
        }
        super.onDestroy()
    }
}
