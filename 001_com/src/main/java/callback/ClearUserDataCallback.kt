package callback

/**
 * Told when an app's user data has been cleared, with whether that succeeded.
 */
interface ClearUserDataCallback {
    /**
     * packageName tells which app, so one callback can serve several clears.
     */
    fun onRemoveCompleted(packageName: String, succeeded: Boolean)
}
