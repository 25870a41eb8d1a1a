package calendar

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import com.mediatek.vcalendar.FileOperationHelper
import com.mediatek.vcalendar.VCalStatusChangeOperator
import com.mediatek.vcalendar.component.VCalendar
import com.mediatek.vcalendar.component.VComponentBuilder
import com.oplus.backuprestore.common.utils.LogUtils
import java.io.IOException

class VCalParserHelper @Throws(IOException::class) constructor(
    srcUri: Uri,
    listener: VCalStatusChangeOperator,
    context: Context
) : VCalBaseHelper(listener, context) {
    private var fileHelper: FileOperationHelper = FileOperationHelper(srcUri, context)

    init {
        LogUtils.d(TAG, "VCalParserHelper init")
    }

    override fun getLogTag(): String {
        return TAG
    }

    override fun getEventCount(): Int {
        return fileHelper.getVEventsCount()
    }

    /**
     * totalCount is read first, so the source may be counted here before iteration.
     */
    override fun startParse() {
        isCancelled = false
        listener.vCalOperationStarted(totalCount)
        processedCount = 0

        while (!isCancelled && fileHelper.hasNextVEvent()) {
            val str = fileHelper.getNextVEventString()
            LogUtils.d(TAG, "startParse: ------------------- str  ==$str")

            val values = ContentValues()
            // An event that fails to parse is reported and skipped. processedCount is not
            // increased, so the final count can be lower than totalCount.
            try {
                VComponentBuilder.buildEvent(str).toEventsContentValue(values)
            } catch (e: VComponentBuilder.FormatException) {
                LogUtils.e(TAG, "startParse: VEvent to contentvalues failed. $e")
                listener.vCalOperationExceptionOccured(processedCount, totalCount, 0)
                continue
            }
            // No progress update is sent for the last event; vCalOperationFinished covers it.
            if (fileHelper.hasNextVEvent()) {
                listener.vCalProcessStatusUpdate(processedCount, totalCount)
            }
            queueInsert(values)
            processedCount++
            LogUtils.d(TAG, "currentCnt = $processedCount totalCnt = $totalCount")
        }
        if (!isCancelled) {
            // Finish is reported before the last partial batch is written.
            listener.vCalOperationFinished(processedCount, totalCount, 0)
            flushBatch()
        }
        // Cleared on every exit, including cancel, so the next file starts without old timezones.
        VCalendar.getTimezoneList().clear()
    }

    override fun release() {
        fileHelper.close()
    }

    companion object {
        const val TAG = "VCalParserHelper"
    }
}
