/*
 * Turns destination ids from the view model into navigation calls, records the id as current, then
 * puts the invalid value back into the flow.
 */
package com.oplus.phoneclone.activity.newphone

import com.oplus.backuprestore.common.extension.DeviceInfoUtils
import com.oplus.backuprestore.common.utils.LogUtils as AppLog
import com.oplus.foundation.utils.safeNavigate
import kotlinx.coroutines.flow.FlowCollector

class NaviDestinationCollector(private val activity: PhoneCloneAccountReceiveActivity) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        handleNaviDestination(value)
    }

    private suspend fun handleNaviDestination(naviDestinationId: Int) {
        AppLog.d("PhoneCloneAccountReceiveActivity", "intDataObserve naviDestinationId:$naviDestinationId")
        // Only positive ids navigate; zero and negative values, which include whatever is emitted
        // as the reset, are only logged.
        if (naviDestinationId > 0) {
            // A null controller skips navigation, but the destination id is still recorded below.
            activity.navController?.let {
                it.safeNavigate(naviDestinationId)
            }
            activity.viewModel.currentDestinationId = naviDestinationId
            // Resets the flow after navigating, so the handled id is not left in it as the last
            // value.
            activity.viewModel.naviDestinationFlow.emit(DeviceInfoUtils.getInvalidValue())
        }
    }
}
