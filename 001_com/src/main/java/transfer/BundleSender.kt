package transfer

import android.os.Bundle

/**
 * Where a processor's filters send the progress of a run as bundles ("type", "state",
 * "maxCount", "completedCount", ...), e.g. the screen that shows it.
 */
interface BundleSender {
    /** A plugin started. */
    fun sendPluginStart(data: Bundle)

    /** A plugin's progress. */
    fun sendPluginProgress(data: Bundle)

    /** The progress of one application of the application plugin. */
    fun sendAppProgress(data: Bundle)

    /** A plugin ended. */
    fun sendPluginEnd(data: Bundle)

    /** All plugins ended. */
    fun sendAllEnd(data: Bundle)
}
