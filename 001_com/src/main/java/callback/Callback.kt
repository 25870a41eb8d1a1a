package callback

/**
 * Told the outcome of an asynchronous call: its result, or an error message.
 */
interface Callback<in T> {
    /**
     * "in T" lets a Callback of a supertype stand in where a subtype is expected.
     */
    fun onSuccess(t: T)

    fun onError(errorMsg: String?)
}
