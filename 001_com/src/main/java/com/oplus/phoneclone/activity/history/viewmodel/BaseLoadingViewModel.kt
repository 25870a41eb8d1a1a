package com.oplus.phoneclone.activity.history.viewmodel

import androidx.lifecycle.ViewModel
import com.oplus.backuprestore.common.utils.LogUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withTimeout

/**
 * A page's view model that loads its data in the background: the page shows the loading view,
 * then the content or the failed view, as [loadState] says.
 */
open class BaseLoadingViewModel(private val tag: String) : ViewModel() {

    /**
     * Starts in loading, so a page shows the loading view before any load begins.
     */
    private val _loadState = MutableStateFlow(STATE_LOADING)
    val loadState: StateFlow<Int> = _loadState

    protected fun showLoading() = setState(STATE_LOADING)

    protected fun showContent() = setState(STATE_CONTENT)

    protected fun showFailed() = setState(STATE_FAILED)

    /** Runs [block]; it gives up (TimeoutCancellationException) after [LOAD_TIMEOUT_MS]. */
    protected suspend fun <T> loadWithTimeout(block: suspend () -> T): T = withTimeout(LOAD_TIMEOUT_MS) { block() }

    private fun setState(state: Int) {
        LogUtils.d(tag, "load state $state")
        _loadState.value = state
    }

    companion object {
        const val STATE_LOADING = 0
        const val STATE_CONTENT = 1
        const val STATE_FAILED = 2
        /**
         * 10 seconds.
         */
        const val LOAD_TIMEOUT_MS = 10_000L
    }
}
