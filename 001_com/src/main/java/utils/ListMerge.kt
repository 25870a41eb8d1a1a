package utils

/**
 * [first] followed by the entries of [second] it lacks.
 */
fun merge(first: List<String>, second: List<String>?): List<String> {
    if (second.isNullOrEmpty()) return first
    // Order is kept and duplicates of first are dropped, e.g. merge([a, b], [b, c]) gives [a, b,
    // c].
    return first + second.filterNot { it in first }
}
