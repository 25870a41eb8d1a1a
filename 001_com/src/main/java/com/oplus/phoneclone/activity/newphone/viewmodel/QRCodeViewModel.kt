package com.oplus.phoneclone.activity.newphone.viewmodel

import android.app.Activity
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.phoneclone.utils.LogoUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Draws the new phone's QR code off the main thread. Both values are paired with the old-phone
 * type the code is for.
 */
class QRCodeViewModel : ViewModel() {

    companion object {
        private const val TAG = "QRCodeViewModel"
    }

    /**
     * Paired with the type, so an observer can skip a code drawn for another type.
     */
    private val _qrCodeBitmap = MutableLiveData<Pair<Int, Bitmap>?>()
    val qrCodeBitmap: LiveData<Pair<Int, Bitmap>?> = _qrCodeBitmap

    private val _loadingState = MutableLiveData<Pair<Int, Boolean>?>()
    val loadingState: LiveData<Pair<Int, Boolean>?> = _loadingState

    /** Shows the loading animation in place of the code until the next code is drawn. */
    fun showLoading(oldPhoneType: Int) {
        _loadingState.value = oldPhoneType to true
    }

    /**
     * Draws [content] as a [size]-pixel code. An empty content (no hotspot yet) keeps the
     * loading state.
     */
    fun updateQrCode(oldPhoneType: Int, content: String, size: Int, activity: Activity?) {
        LogUtils.i(TAG, "updateQrCode type=$oldPhoneType empty=${content.isEmpty()} activity=${activity != null}")
        // The last drawn bitmap stays in qrCodeBitmap; only the loading state changes.
        if (content.isEmpty()) {
            _loadingState.value = oldPhoneType to true
            return
        }
        // Drawn on Default and cancelled when the view model is cleared. postValue is used because
        // this is off the main thread.
        viewModelScope.launch(Dispatchers.Default) {
            val bitmap = runCatching { LogoUtils.createQrCode(content, size) }
                .onFailure { LogUtils.w(TAG, "updateQrCode failed: $it") }
                .getOrNull() ?: return@launch
            _qrCodeBitmap.postValue(oldPhoneType to bitmap)
            _loadingState.postValue(oldPhoneType to false)
        }
    }
}
