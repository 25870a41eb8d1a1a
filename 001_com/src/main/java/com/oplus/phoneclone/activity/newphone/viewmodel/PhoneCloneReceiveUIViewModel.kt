package com.oplus.phoneclone.activity.newphone.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import app.plugin.filter.DefaultFilter
import app.plugin.filter.FilterChain
import app.plugin.filter.PluginFilter
import com.ixlalor.backuprestore.utils.SDCardUtils
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.phoneclone.processor.PhoneCloneProcessor
import com.oplus.phoneclone.processor.ProcessorFactory
import com.oplus.phoneclone.utils.CodeBookUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import transfer.DataTransferData
import java.io.File
import java.util.concurrent.Semaphore

/**
 * State of the new phone's receiving screen: which old phone it waits for (0 iPhone, 1 other
 * Android phone, 2 same brand), the folder the received data goes to, and the transfer its
 * processor runs: the pages move on (navigation event) when the old phone starts sending and when
 * everything is restored.
 */
class PhoneCloneReceiveUIViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "PhoneCloneReceiveUIViewModel"
        const val RECEIVE_FOLDER = "PhoneClone"
        private const val FILTER_NAME = "PhoneCloneReceiveUI"
    }

    /**
     * 2 (same brand), the same value the activity uses when its extra is missing.
     */
    private val _oldPhoneType = MutableStateFlow(2)
    val oldPhoneType: StateFlow<Int> = _oldPhoneType

    /** Released each time the page asked for the hotspot; the connection waits on it. */
    val apLock = Semaphore(0)

    /**
     * No replay. With no collector an event is dropped. The buffer of 8 lets the filter's tryEmit
     * succeed without suspending while the collector is busy.
     */
    private val navigationEvent = MutableSharedFlow<Int>(extraBufferCapacity = 8)

    private val transferProcessor: PhoneCloneProcessor by lazy { ProcessorFactory.create(application, 1) }

    /**
     * Volatile so a write from one thread is seen by readers on another.
     */
    @Volatile
    private var codebookVerified = false

    private val transferFilter = object : DefaultFilter() {
        override fun onStateChanged(next: FilterChain.FilterStage, state: Int, extras: MutableMap<String, Any>, context: Context) {
            LogUtils.i(TAG, "transfer state $state $extras")
            // STARTED moves from the QR page to the progress page.
            if (state == PluginFilter.STATE_STARTED) {
                navigationEvent.tryEmit(R.id.action_qrCodeFragment_to_phoneCloneReceiveProgressFragment)
            } else if (state == PluginFilter.STATE_FINISHED && !extras.containsKey(FilterChain.ExtraKeys.EXCEPTION_ID)) {
                navigationEvent.tryEmit(R.id.action_phoneCloneReceiveProgressFragment_to_phoneCloneCompleteFragment)
            }
            super.onStateChanged(next, state, extras, context)
        }
    }

    fun setOldPhoneType(type: Int) {
        _oldPhoneType.value = type
    }

    /** Makes sure the folder for the received data exists; false when it can't be made. */
    suspend fun migrateFolder(): Boolean = withContext(Dispatchers.IO) {
        // False when there is no internal backup path.
        val base = SDCardUtils.getInternalBackupPath(getApplication()) ?: return@withContext false
        val folder = File(base, RECEIVE_FOLDER)
        // An existing directory counts as ready. A plain file of that name makes mkdirs fail, so
        // the result is false.
        val ready = folder.isDirectory || folder.mkdirs()
        LogUtils.i(TAG, "migrateFolder $folder ready=$ready")
        ready
    }

    /** Waits for the old phone: the processor listens on the transfer port. */
    fun startReceive() {
        // Put before prepareReceive so the first state change already reaches the filter.
        transferProcessor.getFilterChain().putFilter(FILTER_NAME, transferFilter)
        transferProcessor.prepareReceive()
    }

    /** Destinations (navigation actions) the screen moves to. */
    fun getNavigationEvent(): MutableSharedFlow<Int> = navigationEvent

    fun getProcessor(): PhoneCloneProcessor = transferProcessor

    /** What the transfer brought, for the complete page. */
    fun getCompleteData(): DataTransferData? = transferProcessor.completeData

    /** The side's connection to the old phone. */
    fun getConnectManager(): PhoneCloneProcessor = transferProcessor

    /** The items the restore ended with. */
    fun getRestoreResult(): DataTransferData = transferProcessor.completeData

    fun isSupportCodebook(): Boolean = CodeBookUtil.isCodeBookAutoSetLockSupported

    fun isCodebookVerified(): Boolean = codebookVerified

    fun setCodebookVerified(verified: Boolean) {
        codebookVerified = verified
    }

    override fun onCleared() {
        // The processor may outlive this view model, so the filter is removed to stop calls into a
        // cleared one.
        transferProcessor.getFilterChain().remove(FILTER_NAME)
        super.onCleared()
    }
}
