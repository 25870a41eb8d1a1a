package transfer

import com.oplus.foundation.model.DataItem
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * What a phone clone transfer brought: the received bytes and one item per data type with its
 * count and end state (4 restored, 10 failed), as the complete page reports them.
 */
class DataTransferData {
    private val totalSize = AtomicLong()

    private val resultItems: MutableList<DataItem> = CopyOnWriteArrayList()

    fun getResultItems(): MutableList<DataItem> = resultItems

    fun getTotalSize(): Long = totalSize.get()

    fun addSize(size: Long) {
        totalSize.addAndGet(size)
    }
}
