/*
 * Gives the old-phone prepare screen access to a shared PrepareSendDataHandler, and most methods
 * simply forward to it. The handler's connection, start-state and MTP flows are exposed as
 * conflated shared flows, so a slow collector skips to the latest value. Two values live in
 * SavedStateHandle and survive process recreation: the screen-lock check flag and a resume
 * counter. retryStartProgress polls the connection and then either advances the start state or
 * reports NOT_CONNECTED. Filter calls are handled by DefaultFilter.
 */
package com.oplus.phoneclone.activity.oldphone.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.plugin.filter.DefaultFilter
import app.plugin.filter.FilterMessage
import app.plugin.filter.PluginFilter
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.foundation.activity.viewmodel.AbstractPrepareDataViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.launch
import factory.HandlerFactory

class PhoneClonePrepareDataViewModel(val savedStateHandle: SavedStateHandle) :
    AbstractPrepareDataViewModel(), PluginFilter by DefaultFilter() {
    companion object {
        const val TAG = "PhoneClonePrepareDataViewModel"
        const val CHECK_SYSTEM_SCREEN_LOCK_KEY = "check_system_screen_lock"
        const val RESUME_TIMES_KEY = "resume_times"
        const val STEP_ONE = 1
        const val STEP_TWO = 2
        const val NOT_CONNECTED = 3
        const val RETRY_COUNT = 5
        const val RETRY_DELAY_MS: Long = 400
        const val PROGRESS_TOTAL = 5
    }

    /**
     * Created on first use through HandlerFactory; the result is cast, so whatever the factory
     * returns must be a PrepareSendDataHandler.
     */
    private val handler by lazy {
        HandlerFactory.getOrCreate(1, PrepareSendDataHandler()) as PrepareSendDataHandler
    }

    override fun getSendDataHandler(): PrepareSendDataHandler {
        return handler
    }

    fun isConnected(): Boolean = handler.isConnected()

    fun isReadyToSend(): Boolean = handler.isReadyToSend()

    suspend fun removeCodeBook(): Boolean? = handler.removeCodeBook()

    suspend fun removePrivateData(): Boolean? = handler.removePrivateData()

    fun removeFilter() = handler.removeFilter()

    fun release() {
        handler.release()
    }

    fun moveToStartState(state: StartState = StartState.CHECK_DATA_COVER) {
        handler.handleStartState(state)
    }

    /**
     * Counts calls in saved state and skips the first one: from 0 the counter becomes 1, which is
     * not above STEP_ONE, so nothing is checked; on the next call 1 becomes 2 and the handler
     * checks available size.
     */
    fun checkEnoughSize() {
        LogUtils.i(TAG, "checkEnoughSize:$resumeTimes")
        resumeTimes++
        if (resumeTimes > STEP_ONE) {
            handler.checkEnoughSize()
        }
    }

    fun getTransferMode() = handler.computeTransferMode()

    fun updateShouldTransferCloneData(shouldTransfer: Boolean) {
        handler.updateShouldTransferCloneData(shouldTransfer)
    }

    fun cancelCoverData() {
        handler.cancelCoverData()
    }

    val mtpStateFlow = handler.mtpStateFlow.asSharedFlow().conflate()

    /**
     * Defaults to true when nothing has been saved yet.
     */
    var shouldCheckSystemScreenLock: Boolean
        get() = savedStateHandle.get(CHECK_SYSTEM_SCREEN_LOCK_KEY) ?: true
        set(value) = savedStateHandle.set(CHECK_SYSTEM_SCREEN_LOCK_KEY, value)

    var resumeTimes: Int
        get() = savedStateHandle.get(RESUME_TIMES_KEY) ?: 0
        set(value) = savedStateHandle.set(RESUME_TIMES_KEY, value)

    val connectionStateFlow = handler.connectionStateFlow.asSharedFlow().conflate()

    val startStateFlow = handler.startStateFlow.asSharedFlow().conflate()

    /**
     * Starts with a total of PROGRESS_TOTAL steps and false; resetProgressState replaces it with a
     * fresh instance of the same shape.
     */
    var progressState = ProgressState(PROGRESS_TOTAL, false)

    fun resetProgressState() {
        progressState = ProgressState(PROGRESS_TOTAL, false)
    }

    /**
     * Makes up to RETRY_COUNT checks, each after a RETRY_DELAY_MS wait, which is 5 × 400 ms, about
     * 2000 ms at most. The first connected check moves to CHECK_HIGHER_VERSION. If none succeeds,
     * NOT_CONNECTED is emitted into the handler's flow, which connectionStateFlow relays.
     */
    fun retryStartProgress() {
        LogUtils.i(TAG, "reTryStartProgress ")
        viewModelScope.launch {
            var connected = false
            for (index in 0 until RETRY_COUNT) {
                delay(RETRY_DELAY_MS)
                if (isConnected()) {
                    connected = true
                    moveToStartState(StartState.CHECK_HIGHER_VERSION)
                    break
                } else {
                    LogUtils.w(TAG, "reTryStartProgress not connected!")
                }
            }
            if (!connected) {
                handler.connectionStateFlow.emit(NOT_CONNECTED)
            }
        }
    }

    fun sendFilterMessage(msg: FilterMessage) {
        handler.sendMessage(msg)
    }
}
