package detection

/**
 * Receives the result of an [IndoorOutdoorDetector] run.
 */
interface IndoorOutdoorCallback<T> {
    /**
     * Called at most once per detector run, on the looper the run registered with.
     */
    fun onResultCallback(result: T)
}
