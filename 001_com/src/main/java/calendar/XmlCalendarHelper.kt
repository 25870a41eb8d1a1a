package calendar

import android.content.Context
import app.backup.plugin.content.calendar.CalendarEvent as CalendarAgenda
import app.backup.plugin.content.calendar.CalendarXmlReader
import com.mediatek.vcalendar.VCalStatusChangeOperator
import com.oplus.backuprestore.common.utils.LogUtils
import java.io.File

class XmlCalendarHelper(srcPath: String, listener: VCalStatusChangeOperator, context: Context) :
    VCalBaseHelper(listener, context) {
    private var xmlPath = srcPath + File.separator + "OnePlusCalendar.xml"

    override fun getLogTag(): String {
        return TAG
    }

    override fun getEventCount(): Int {
        return CalendarXmlReader.countEvents(xmlPath)
    }

    override fun startParse() {
        isCancelled = false
        listener.vCalOperationStarted(totalCount)
        processedCount = 0
        // All events are loaded into memory before the loop.
        val list: List<CalendarAgenda> = CalendarXmlReader.readEvents(xmlPath)
        LogUtils.d(TAG, "startParse $xmlPath")
        list.forEach {
            if (isCancelled) {
                LogUtils.i(TAG, "Cancel !!!")
                // Returns from startParse itself, so neither finish nor flushBatch runs and queued
                // events are dropped.
                return
            }
            val contentValues = it.toContentValues()
            listener.vCalProcessStatusUpdate(processedCount, totalCount)
            // Throws if an event gives no values.
            queueInsert(contentValues!!)
            processedCount++
            LogUtils.d(TAG, "currentCnt = $processedCount totalCnt = $totalCount")
        }
        if (!isCancelled) {
            listener.vCalOperationFinished(processedCount, totalCount, 0)
            flushBatch()
        }
    }

    /**
     * No field here holds an open resource.
     */
    override fun release() {

    }

    companion object {
        const val TAG = "OneplusCalendarHelper"
    }
}
