package reflection

/**
 * Looks up whether the running system's classes offer a method.
 */
object ActionFinder {

    /**
     * True when [className] exists and declares a public method named [methodName].
     */
    @JvmStatic
    fun findAction(className: String, methodName: String): Boolean =
        try {
            // methods lists public methods, inherited ones included. Parameters are not compared,
            // so any overload matches.
            Class.forName(className).methods.any { it.name == methodName }
        } catch (e: ClassNotFoundException) {
            false
        }
}
