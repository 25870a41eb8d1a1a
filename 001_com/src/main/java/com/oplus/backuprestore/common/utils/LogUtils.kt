package com.oplus.backuprestore.common.utils

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's logger: d/i/w/e/v filtered by the app's log level, *Force variants that always log,
 * and *Path/logBundle variants for text that names the user's files, logged only at verbose level.
 */
object LogUtils {

    /** Tag whose loggable level (log.tag.BackupRestore) sets the app's log level. */
    private const val LEVEL_TAG = "BackupRestore"
    /**
     * Characters left visible at each end by mask.
     */
    private const val MASK_KEEP = 2

    /**
     * Volatile, so a level set by loadLogLevel on one thread is seen by logging calls on others.
     */
    @Volatile
    private var logLevel = readLogLevel()
    /**
     * Copy-on-write, so a listener may be added while loadLogLevel iterates, without
     * ConcurrentModificationException.
     */
    private val levelListeners = CopyOnWriteArrayList<(Int) -> Unit>()

    /**
     * The lowest level at which the tag is loggable. With log.tag.BackupRestore set to D, DEBUG is
     * first, so v() and the *Path calls stay silent. Nothing loggable gives ASSERT.
     */
    private fun readLogLevel(): Int =
        (Log.VERBOSE..Log.ASSERT).firstOrNull { Log.isLoggable(LEVEL_TAG, it) } ?: Log.ASSERT

    /**
     * Android levels rise from VERBOSE to ASSERT, so a message passes when its level is at least
     * the current one.
     */
    private fun enabled(level: Int) = logLevel <= level

    /**
     * Registers [listener] for the log level; it gets the current level at once and each new one.
     */
    @JvmStatic
    fun addLogLevelListener(listener: (Int) -> Unit) {
        levelListeners.add(listener)
        // The listener gets the current level on the caller's thread, right after registering.
        listener(logLevel)
    }

    /**
     * Reads the log level again, tells the listeners when it changed, and hands it to [onLoaded].
     */
    @JvmStatic
    fun loadLogLevel(onLoaded: (Int) -> Unit) {
        val level = readLogLevel()
        // Listeners hear only of a change, but onLoaded always runs.
        if (level != logLevel) {
            logLevel = level
            levelListeners.forEach { it(level) }
        }
        onLoaded(level)
    }

    @JvmStatic
    fun v(tag: String?, msg: String?) {
        if (enabled(Log.VERBOSE)) Log.v(tag, msg.toString())
    }

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        if (enabled(Log.DEBUG)) Log.d(tag, msg.toString())
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        if (enabled(Log.INFO)) Log.i(tag, msg.toString())
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String?, msg: String?, tr: Throwable? = null) {
        if (enabled(Log.WARN)) Log.w(tag, msg.toString(), tr)
    }

    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, msg: String?, tr: Throwable? = null) {
        if (enabled(Log.ERROR)) Log.e(tag, msg.toString(), tr)
    }

    /**
     * The *Force variants skip the level check.
     */
    @JvmStatic
    fun debugForce(tag: String?, msg: String?) {
        Log.d(tag, msg.toString())
    }

    @JvmStatic
    fun infoForce(tag: String?, msg: String?) {
        Log.i(tag, msg.toString())
    }

    @JvmStatic
    fun warnForce(tag: String?, msg: String?) {
        Log.w(tag, msg.toString())
    }

    @JvmStatic
    fun errorForce(tag: String?, msg: String?) {
        Log.e(tag, msg.toString())
    }

    /** For messages holding file paths: logged at debug level, only when verbose logging is on. */
    @JvmStatic
    fun debugPath(tag: String?, msg: String?) {
        // Written at debug level but gated on VERBOSE, so path text appears only with verbose
        // logging.
        if (enabled(Log.VERBOSE)) Log.d(tag, msg.toString())
    }

    /** For messages holding file paths: logged at info level, only when verbose logging is on. */
    @JvmStatic
    fun infoPath(tag: String?, msg: String?) {
        if (enabled(Log.VERBOSE)) Log.i(tag, msg.toString())
    }

    /** For messages holding a plugin's bundle, which can carry user data. */
    @JvmStatic
    fun logBundle(tag: String?, msg: String?) {
        if (enabled(Log.VERBOSE)) Log.d(tag, msg.toString())
    }

    /**
     * Hides all but the first and last [MASK_KEEP] characters, e.g. "HomeWifi5G" -> "Ho******5G".
     */
    @JvmStatic
    fun mask(text: String?): String {
        // Null and empty both give "", so the result is never null.
        if (text.isNullOrEmpty()) return ""
        // Short text is fully hidden, e.g. "abcd" -> "****", since keeping 2 at each end would
        // show all of it.
        if (text.length <= 2 * MASK_KEEP) return "*".repeat(text.length)
        return text.take(MASK_KEEP) + "*".repeat(text.length - 2 * MASK_KEEP) + text.takeLast(MASK_KEEP)
    }

    /** The stack frames as text, one "at ..." line each, for appending to a log message. */
    @JvmStatic
    fun formatStackTrace(tag: String?, stackTrace: Array<StackTraceElement>?): String =
        stackTrace?.joinToString(separator = "\n") { "\tat $it" }.orEmpty()
}
