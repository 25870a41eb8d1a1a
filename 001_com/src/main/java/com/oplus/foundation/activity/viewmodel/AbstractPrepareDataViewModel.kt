package com.oplus.foundation.activity.viewmodel

import androidx.lifecycle.ViewModel

/**
 * The view model of a page where the data to send (or back up) is chosen; its send handler
 * looks the data up and runs the transfer.
 */
abstract class AbstractPrepareDataViewModel : ViewModel() {
    /**
     * Typed Any, so callers cast it to the handler they expect.
     */
    abstract fun getSendDataHandler(): Any
}
