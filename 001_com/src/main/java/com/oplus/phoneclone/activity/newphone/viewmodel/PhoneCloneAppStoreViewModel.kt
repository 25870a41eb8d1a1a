/*
 * Keeps the current navigation destination id in SavedStateHandle, so it survives process
 * recreation, and exposes a replaying flow for destination changes.
 */
package com.oplus.phoneclone.activity.newphone.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.oplus.foundation.activity.navigator.NoStacksNavigator
import kotlinx.coroutines.flow.MutableSharedFlow

class PhoneCloneAppStoreViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    /**
     * Replay 1 hands the last destination to a new collector. Extra capacity 1 uses the default
     * suspending overflow.
     */
    var destinationFlow = MutableSharedFlow<Int?>(1, 1)
    var destinationId: Int?
        set(value) {
            savedStateHandle[DESTINATION_KEY] = value
        }
        get() {
            return savedStateHandle[DESTINATION_KEY]
        }
    /**
     * It is held in memory only, unlike destinationId, so it is lost when the process is
     * recreated.
     */
    var navigator: NoStacksNavigator? = null

    companion object {
        const val DESTINATION_KEY = "navi_destination_id"
    }
}
