package com.oplus.phoneclone.rest

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.foundation.activity.viewmodel.PercentTitle
import kotlinx.coroutines.flow.MutableSharedFlow
import u6.RestInfo
import u6.RestInfoListener
import w4.TitleProvider

/**
 * Carries a running transfer's progress to the rest screen (PhoneCloneRestActivity): the transfer
 * sends each change, the screen collects them while it is started and first gets the latest piece
 * of each type.
 */
class RestScreenManager private constructor() {

    private class Event(val event: Int, val infos: Array<RestInfo?>)

    /**
     * The latest piece per type, in the order types first came. Guarded by its own lock.
     */
    private val latest = LinkedHashMap<String, RestInfo>()
    /**
     * No replay: a collector gets only events sent after it subscribes. Without a collector, or
     * with 16 events waiting, tryEmit drops the event.
     */
    private val events = MutableSharedFlow<Event>(extraBufferCapacity = EVENT_BUFFER)

    /** Shows the pieces to [listener] while [owner] is started; returns when [owner] is destroyed. */
    suspend fun collectRestInfo(listener: RestInfoListener, owner: LifecycleOwner) {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // The screen first gets the stored pieces, then the live ones.
            val current = synchronized(latest) { latest.values.toTypedArray<RestInfo?>() }
            if (current.isNotEmpty()) {
                listener.onRestInfoUpdate(EVENT_UPDATE, *current)
            }
            events.collect { listener.onRestInfoUpdate(it.event, *it.infos) }
        }
    }

    /** Sends a new piece of [type]; a null [visible] shows the view. */
    fun sendRestInfo(type: String, title: TitleProvider?, data: Any?, visible: Boolean?) {
        val info = RestInfo(type, title, data, visible ?: true)
        synchronized(latest) { latest[type] = info }
        events.tryEmit(Event(EVENT_UPDATE, arrayOf(info)))
    }

    /** Sends a transfer's progress, from 0 to 1, as the percent the rest screen shows. */
    fun sendProgress(progress: Float) {
        // Truncated, so 0.375 becomes 37.
        val percent = (progress * 100).toInt()
        sendRestInfo("percent", PercentTitle(percent.toString()), percent, null)
    }

    /** Closes the rest screen: the transfer ended, its pieces are no longer shown. */
    fun endRestScreen() {
        LogUtils.d(TAG, "endRestScreen")
        release()
        // The pieces are forgotten first, so a screen started later does not show them. END
        // carries no pieces.
        events.tryEmit(Event(EVENT_END, emptyArray()))
    }

    /** Forgets the pieces sent so far, when the rest screen closes. */
    fun release() {
        synchronized(latest) { latest.clear() }
    }

    companion object {
        private const val TAG = "RestScreenManager"
        private const val EVENT_BUFFER = 16
        const val EVENT_UPDATE = 1
        const val EVENT_END = 3

        @JvmStatic
        val instance by lazy { RestScreenManager() }
    }
}
