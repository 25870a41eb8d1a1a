package callback

/**
 * A [Callback] written as an object expression: the wallet clone calls take one to be told the
 * outcome of a query.
 */
abstract class ResultCallback<in T> : Callback<T>
