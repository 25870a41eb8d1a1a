package connection

/**
 * The new phone's hotspot as the old phone joins it: its name and password.
 */
data class ApInfo(val apName: String, val apKey: String?)
