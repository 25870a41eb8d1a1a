/*
 * Activity that reports its creation and destruction to a lazily created view model and flags the
 * send UI as showing in CloneStateManager between onCreate and onDestroy. The layout and
 * navigation graph it supplies go to its base class.
 */
package com.oplus.phoneclone.activity.oldphone

import android.os.Bundle
import androidx.activity.viewModels
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.CloneStateManager
import com.oplus.backuprestore.common.utils.IntentUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.phoneclone.activity.base.AbstractPhoneCloneUIActivity
import com.oplus.phoneclone.activity.oldphone.viewmodel.PhoneCloneSendUIViewModel

class PhoneCloneSendUIActivity : AbstractPhoneCloneUIActivity() {

    companion object {
        const val TAG = "PhoneCloneSendUIActivity"
    }

    private val viewModelLazy: Lazy<PhoneCloneSendUIViewModel> = viewModels()

    override fun getLayoutId() = R.layout.activity_phone_clone_send_ui

    override fun isShowBackButton() = false

    override fun getNavGraphId(): Int = R.navigation.phone_clone_old_navi_graph

    override fun getViewModel(): PhoneCloneSendUIViewModel = viewModelLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.d(TAG, "onCreate")
        // A missing extra becomes an empty string, so the code is set before onActivityCreated
        // runs.
        getViewModel().setAccountRandomCode(IntentUtils.getStringExtra(intent, "account_random_code") ?: "")
        getViewModel().onActivityCreated()
        CloneStateManager.setSendUIShowing(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is cleared after the view model is told, mirroring onCreate's order.
        getViewModel().onActivityDestroyed()
        CloneStateManager.setSendUIShowing(false)
    }

}
