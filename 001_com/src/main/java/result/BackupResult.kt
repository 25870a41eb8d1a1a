package result

/**
 * The result of a backup or restore, told plugin by plugin.
 */
class BackupResult {

    /** How one plugin ended: its counts when it stopped. */
    class PluginResult {
        var id: String? = null
        /**
         * Both counts start at 0 until they are set.
         */
        var maxCount: Int = 0
        var completedCount: Int = 0
        var packageName: String? = null
    }
}
