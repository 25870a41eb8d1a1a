package com.oplus.backuprestore.common.utils

import android.util.Log
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The older screens' logger. Beside logcat it keeps a log file once [startFileLog] has run
 * (LogInitializer does that): entries are buffered and written in batches, and [flush] writes the
 * rest, e.g. on shutdown.
 */
object Logger {

    /**
     * Tag for the overloads that take none.
     */
    private const val DEFAULT_TAG = "BackupRestore"
    /**
     * Entries kept in memory between writes; the 32nd entry triggers a flush.
     */
    private const val BATCH_SIZE = 32

    /**
     * Guards buffer and logFile for entries arriving from any thread.
     */
    private val lock = Any()
    private val buffer = ArrayList<String>()
    private var logFile: File? = null

    /**
     * Read without the lock, so volatile keeps it visible across threads.
     */
    @Volatile
    private var debugEnabled = false

    /** Starts writing entries to [file]; [debuggable] says whether this is a debug build. */
    @JvmStatic
    fun startFileLog(file: File, debuggable: Boolean) {
        debugEnabled = debuggable
        synchronized(lock) {
            // The mkdirs result is not checked. A failed folder shows up as an IOException in
            // flush, which is only logged.
            file.parentFile?.mkdirs()
            logFile = file
        }
    }

    /** True in a debug build of the app. */
    @JvmStatic
    fun isDebugEnabled(): Boolean = debugEnabled

    /** Writes the buffered entries to the log file. */
    @JvmStatic
    fun flush() {
        synchronized(lock) {
            val file = logFile
            // With nothing to write, no file is opened.
            if (file == null || buffer.isEmpty()) {
                buffer.clear()
                return
            }
            try {
                // Appends, so entries from earlier runs are kept. The file is opened and closed on
                // each flush.
                FileWriter(file, true).use { writer -> buffer.forEach { writer.write(it + "\n") } }
            } catch (e: IOException) {
                // Goes to logcat through Log, not record, so a failing log file does not feed
                // entries back into the buffer.
                Log.w(DEFAULT_TAG, "flush log failed: ${e.message}")
            }
            // Entries are dropped after a failed write too, so the buffer cannot keep growing.
            buffer.clear()
        }
    }

    private fun record(level: Char, tag: String?, msg: String?) {
        synchronized(lock) {
            // Before startFileLog, entries go to logcat only.
            if (logFile == null) return
            // Locale.US keeps digits and separators fixed whatever the device language. Entries
            // carry no year.
            val time = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(Date())
            buffer.add("$time $level/$tag: $msg")
            // The flush runs after leaving the lock and takes the lock again, so entries from
            // other threads may join the same batch.
            if (buffer.size < BATCH_SIZE) return
        }
        flush()
    }

    @JvmStatic
    fun verbose(tag: String?, msg: String?) {
        Log.v(tag, msg.toString())
        record('V', tag, msg)
    }

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        Log.d(tag, msg.toString())
        record('D', tag, msg)
    }

    @JvmStatic
    fun d(msg: String?) = d(DEFAULT_TAG, msg)

    @JvmStatic
    fun info(tag: String?, msg: String?) {
        Log.i(tag, msg.toString())
        record('I', tag, msg)
    }

    @JvmStatic
    fun info(msg: String?) = info(DEFAULT_TAG, msg)

    @JvmStatic
    @JvmOverloads
    fun w(tag: String?, msg: String?, tr: Throwable? = null) {
        Log.w(tag, msg.toString(), tr)
        // The file entry gets the stack trace as text after the message.
        record('W', tag, if (tr == null) msg else "$msg\n${Log.getStackTraceString(tr)}")
    }

    @JvmStatic
    @JvmOverloads
    fun error(tag: String?, msg: String?, tr: Throwable? = null) {
        Log.e(tag, msg.toString(), tr)
        record('E', tag, if (tr == null) msg else "$msg\n${Log.getStackTraceString(tr)}")
    }

    @JvmStatic
    fun error(msg: String?) = error(DEFAULT_TAG, msg)

    /** Logs [obj] through its toString at debug level. */
    @JvmStatic
    fun logObject(tag: String?, obj: Any?) = d(tag, obj.toString())

    /** Logs an array or collection one element a line, or any other object as it prints. */
    @JvmStatic
    fun dump(obj: Any?) {
        // A primitive array such as IntArray is not an Array<*>, so it is logged as one object.
        when (obj) {
            is Array<*> -> obj.forEachIndexed { index, item -> d("dump[$index] = $item") }
            is Iterable<*> -> obj.forEachIndexed { index, item -> d("dump[$index] = $item") }
            else -> d("dump = $obj")
        }
    }

    /** Logs the list's size and each element. */
    @JvmStatic
    fun printList(list: List<*>?) {
        // A null list logs size 0 and no elements.
        d("list size = ${list?.size ?: 0}")
        list?.forEachIndexed { index, item -> d("list[$index] = $item") }
    }

    /** Hides the middle of [text], as LogUtils.mask does. */
    @JvmStatic
    fun mask(text: String?): String = LogUtils.mask(text)
}
