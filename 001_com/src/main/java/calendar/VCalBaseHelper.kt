package calendar

import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.CalendarContract
import android.text.TextUtils
import com.mediatek.vcalendar.VCalStatusChangeOperator
import com.oplus.backuprestore.common.utils.LogUtils
import java.io.File
import java.io.IOException
import java.util.TimeZone

/**
 * Base for restoring calendar events into the calendar provider. getLogTag is called from this
 * constructor, before subclass fields are set, so overrides must return a constant. Creating the
 * local calendar here means it exists before any event is queued.
 */
abstract class VCalBaseHelper(val listener: VCalStatusChangeOperator, val context: Context) {
    val contentResolver: ContentResolver = context.contentResolver
    protected val pendingOperations = ArrayList<ContentProviderOperation>()
    var isCancelled = false
    var processedCount = 0
    private var totalCountCache: Int? = null

    private val tag: String
        get() = getLogTag()

    init {
        LogUtils.d(tag, "VCalBaseHelper init")
        if (!hasCalendarAccount()) {
            insertCalendar()
        }
    }

    abstract fun getLogTag(): String

    /**
     * Counted once on first read and cached; later reads never rescan the source, even if it
     * changes.
     */
    val totalCount: Int
        get() {
            if (totalCountCache == null) {
                totalCountCache = getEventCount()
            }
            return totalCountCache!!
        }

    abstract fun getEventCount(): Int

    /**
     * Only sets the flag; a running startParse sees it before its next event, and events still in
     * pendingOperations are not flushed.
     */
    fun cancel() {
        isCancelled = true
        listener.vCalOperationCanceled(processedCount, totalCount)
    }

    abstract fun startParse()

    /**
     * The RRULE is normalized before the duplicate check so the check compares the same values
     * that would be inserted. Only rows already in the provider count as duplicates; identical
     * events still waiting in pendingOperations are not seen.
     */
    fun queueInsert(eventValues: ContentValues) {
        LogUtils.d(tag, "eventValues = $eventValues")
        initAtTimeAndPeriod(eventValues)

        if (hasDuplicateEvent(eventValues)) {
            return
        }
        val op = ContentProviderOperation.newInsert(eventsUri).withValues(eventValues).build()
        pendingOperations.add(op)
        // Inserts go out in batches of BATCH_LIMITATION (200). Callers must call flushBatch at the
        // end for the remainder.
        if (pendingOperations.size == BATCH_LIMITATION) {
            flushBatch()
        }
    }

    fun flushBatch() {
        if (pendingOperations.isNotEmpty()) {
            try {
                // A failing batch is logged and dropped as a whole. The finally clears it so it is
                // never retried or added to the next batch.
                contentResolver.applyBatch(CalendarContract.AUTHORITY, pendingOperations)
            } catch (e: Exception) {
                LogUtils.e(tag, "doInert, Exception: $e")
            } finally {
                pendingOperations.clear()
            }
        }
    }

    abstract fun release()

    /**
     * A failed query gives null and counts as no duplicate, so the event is still inserted.
     */
    private fun hasDuplicateEvent(eventValues: ContentValues): Boolean {
        val query = getExistedEventsCursor(eventValues)
        var hasDuplicateEvent = false
        if (query != null) {
            query.use {
                if (it.count > 0) {
                    hasDuplicateEvent = true
                }
            }
        }
        return hasDuplicateEvent
    }

    /**
     * Matches non-deleted events in any calendar with the same title, location, all-day flag,
     * start, description, and either end time or recurrence rule. Empty and null text are treated
     * alike. Single quotes are doubled because values go straight into the SQL literal, e.g.
     * O'Hare becomes 'O''Hare'.
     */
    private fun getExistedEventsCursor(eventValues: ContentValues): Cursor? {
        val selection = StringBuilder()
        selection.append(CalendarContract.Events.DELETED).append(EQUALS).append("0").append(AND)

        var title = eventValues.getAsString(CalendarContract.Events.TITLE)
        if (TextUtils.isEmpty(title)) {
            selection.append(LEFT_BRACE).append(CalendarContract.Events.TITLE).append(EQUALS)
                .append(EMPTY).append(OR).append(CalendarContract.Events.TITLE).append(IS_NULL)
                .append(RIGHT_BRACE)
        } else {
            if (title.contains("'")) {
                title = title.replace("'".toRegex(), "''")
            }
            selection.append(CalendarContract.Events.TITLE).append(EQUALS).append("'").append(title)
                .append("'")
        }
        selection.append(AND)

        var eventLocation = eventValues.getAsString(CalendarContract.Events.EVENT_LOCATION)
        if (TextUtils.isEmpty(eventLocation)) {
            selection.append(LEFT_BRACE).append(CalendarContract.Events.EVENT_LOCATION)
                .append(EQUALS).append(EMPTY).append(OR).append(CalendarContract.Events.EVENT_LOCATION)
                .append(IS_NULL).append(RIGHT_BRACE)
        } else {
            if (eventLocation.contains("'")) {
                eventLocation = eventLocation.replace("'".toRegex(), "''")
            }
            selection.append(CalendarContract.Events.EVENT_LOCATION).append(EQUALS).append("'")
                .append(eventLocation).append("'")
        }
        selection.append(AND).append(CalendarContract.Events.ALL_DAY).append(EQUALS)
        val allDay = eventValues.getAsInteger(CalendarContract.Events.ALL_DAY)
        // A missing ALL_DAY value matches as 0.
        if (allDay != null && allDay.toInt() != 0) {
            selection.append(1)
        } else {
            selection.append(0)
        }
        selection.append(AND).append(CalendarContract.Events.DTSTART).append(EQUALS)
        val dtStart = eventValues.getAsLong(CalendarContract.Events.DTSTART)
        // A missing DTSTART makes this cast throw, outside the try below, so the exception leaves
        // queueInsert. The same applies to DTEND for non-recurring events.
        selection.append(dtStart as Long)

        selection.append(AND)

        val rrule = eventValues.getAsString(CalendarContract.Events.RRULE)
        // Recurring events are matched by rule instead of end time.
        if (TextUtils.isEmpty(rrule)) {
            selection.append(CalendarContract.Events.DTEND).append(EQUALS)
            val dtEnd = eventValues.getAsLong(CalendarContract.Events.DTEND)
            selection.append(dtEnd as Long)
        } else {
            selection.append(CalendarContract.Events.RRULE).append(EQUALS).append("'")
                .append(rrule.replace("'", "''"))
                .append("'")
        }

        selection.append(AND)

        var description = eventValues.getAsString(CalendarContract.Events.DESCRIPTION)
        if (TextUtils.isEmpty(description)) {
            selection.append(LEFT_BRACE).append(CalendarContract.Events.DESCRIPTION)
                .append(EQUALS).append(EMPTY).append(OR)
                .append(CalendarContract.Events.DESCRIPTION).append(IS_NULL).append(RIGHT_BRACE)
        } else {
            if (description.contains("'")) {
                description = description.replace("'".toRegex(), "''")
            }
            selection.append(CalendarContract.Events.DESCRIPTION).append(EQUALS).append("'")
                .append(description).append("'")
        }

        val selectionResult = selection.toString()
        LogUtils.d(tag, "Selection:$selectionResult")

        val cursor: Cursor? = try {
            contentResolver.query(
                CalendarContract.Events.CONTENT_URI,
                arrayOf(CalendarContract.Events._ID),
                selectionResult, null, null
            )
        } catch (e: Exception) {
            LogUtils.e(tag, "getExistedEventsCursor:$e")
            null
        }

        return cursor
    }

    /**
     * Checks whether the local calendar account already exists.
     */
    fun hasCalendarAccount(): Boolean {
        // Any returned row counts as present. A null cursor counts as absent.
        val cursor = context.contentResolver.query(calendarsUri, null, null, null, null)
        LogUtils.d(tag, "cursor = $cursor")
        var exist = true
        if (cursor == null || cursor.count == 0) {
            exist = false
        }
        cursor?.close()
        return exist
    }

    /**
     * Inserts the local calendar account into the calendar provider.
     */
    fun insertCalendar() {
        val timeZone = TimeZone.getDefault()
        val calendarlet = ContentValues()
        calendarlet.put(CalendarContract.Calendars.OWNER_ACCOUNT, "oneplus")
        calendarlet.put(CalendarContract.Calendars.NAME, "com.ixlalor.calendar")
        calendarlet.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
        calendarlet.put(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
        calendarlet.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_DISPLAY_NAME)
        calendarlet.put(CalendarContract.Calendars.VISIBLE, 1)
        calendarlet.put(CalendarContract.Calendars.CALENDAR_COLOR, -9206951)
        // 700 is CalendarContract's owner access level.
        calendarlet.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, 700)
        calendarlet.put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        calendarlet.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.id)
        calendarlet.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0)
        LogUtils.i(tag, "calendarUri = $calendarsUri")
        // A failed insert is only logged. Restores still proceed, and the next helper retries
        // because no calendar row exists.
        try {
            context.contentResolver.insert(calendarsUri, calendarlet)
        } catch (e: Exception) {
            LogUtils.e(tag, "calendar database is un normal!!!")
        }

    }

    /**
     * fix twice WKST issue
     */
    private fun initAtTimeAndPeriod(eventValues: ContentValues) {
        try {
            val rruleStr = eventValues.getAsString(CalendarContract.Events.RRULE)
            if (TextUtils.isEmpty(rruleStr)) {
                return
            }
            val rruleList = rruleStr.split(";".toRegex()).toTypedArray()
            //wkst appear twice in in dest rrule
            if (rruleList.count { it.contains(WKST_TOKEN) } == 2) {
                val newRrule = rruleStr.substring(0, rruleStr.indexOf(WKST_TOKEN) - 1)
                eventValues.put(CalendarContract.Events.RRULE, newRrule)
            }
        } catch (e: Exception) {
            LogUtils.d(tag, "removeTwiceWKST:$e")
        }

    }

    companion object {
        private const val AND = " AND "
        private const val EQUALS = "="
        private const val OR = " OR "
        private const val LEFT_BRACE = "("
        private const val RIGHT_BRACE = ")"
        private const val IS_NULL = " IS NULL"
        private const val EMPTY = "''"
        private const val BATCH_LIMITATION = 200

        const val ACCOUNT_NAME = "OnePlusOS"
        const val ACCOUNT_TYPE = "LOCAL"
        const val CALENDAR_DISPLAY_NAME = "OnePlus"
        const val WKST_TOKEN = "WKST"

        val calendarsUri: Uri =
            buildSyncUri(CalendarContract.Calendars.CONTENT_URI, ACCOUNT_NAME, ACCOUNT_TYPE)
        val eventsUri: Uri =
            buildSyncUri(CalendarContract.Events.CONTENT_URI, ACCOUNT_NAME, ACCOUNT_TYPE)

        /**
         * Calendars can only be inserted by a sync adapter, so the caller flag and account are
         * passed as query parameters.
         */
        private fun buildSyncUri(uri: Uri, account: String, accountType: String): Uri =
            uri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType).build()

        /**
         * A calendar.vcs file in path takes precedence; otherwise events are read from the XML
         * export in the same folder.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun createHelper(path: String, listener: VCalStatusChangeOperator, context: Context): VCalBaseHelper {
            val vCalFile = path + File.separator + "calendar.vcs"
            return if (File(vCalFile).exists()) {
                // Encoding with "/" allowed keeps path separators and escapes spaces and other
                // characters.
                VCalParserHelper(Uri.parse("file://" + Uri.encode(vCalFile, "/"))!!, listener, context)
            } else {
                XmlCalendarHelper(path, listener, context)
            }
        }
    }
}
