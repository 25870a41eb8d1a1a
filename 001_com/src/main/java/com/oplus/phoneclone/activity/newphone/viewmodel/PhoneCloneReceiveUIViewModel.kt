package com.oplus.phoneclone.activity.newphone.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.ixlalor.backuprestore.utils.SDCardUtils
import com.oplus.backuprestore.common.utils.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.Semaphore

/**
 * State of the new phone's receiving screen: which old phone it waits for (0 iPhone, 1 other
 * Android phone, 2 same brand) and the folder the received data goes to.
 */
class PhoneCloneReceiveUIViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "PhoneCloneReceiveUIViewModel"
        const val RECEIVE_FOLDER = "PhoneClone"
    }

    private val _oldPhoneType = MutableStateFlow(2)
    val oldPhoneType: StateFlow<Int> = _oldPhoneType

    /** Released each time the page asked for the hotspot; the connection waits on it. */
    val apLock = Semaphore(0)

    fun setOldPhoneType(type: Int) {
        _oldPhoneType.value = type
    }

    /** Makes sure the folder for the received data exists; false when it can't be made. */
    suspend fun migrateFolder(): Boolean = withContext(Dispatchers.IO) {
        val base = SDCardUtils.getInternalBackupPath(getApplication()) ?: return@withContext false
        val folder = File(base, RECEIVE_FOLDER)
        val ready = folder.isDirectory || folder.mkdirs()
        LogUtils.i(TAG, "migrateFolder $folder ready=$ready")
        ready
    }
}
