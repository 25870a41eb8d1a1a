package transfer

import com.oplus.foundation.model.DataItem
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/**
 * What a phone clone transfer brought: the received bytes and one item per data type with its
 * count, size and end state (4 restored, 10 failed), as the complete page reports them, and the
 * record the transfer's history keeps of it.
 */
class DataTransferData {
    /** The id of the transfer's record (CloneHistoryManager); 0 when none was kept. */
    @Volatile
    var cloneId = 0

    /**
     * Kept atomic so concurrent addSize calls lose no addition.
     */
    private val totalSize = AtomicLong()

    /**
     * Copy-on-write, so the list can be iterated while items are added. getResultItems hands out
     * this live list.
     */
    private val resultItems: MutableList<DataItem> = CopyOnWriteArrayList()

    fun getResultItems(): MutableList<DataItem> = resultItems

    fun getTotalSize(): Long = totalSize.get()

    fun addSize(size: Long) {
        totalSize.addAndGet(size)
    }
}
