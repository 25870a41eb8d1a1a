package com.oplus.backuprestore.common.base

/**
 * Marker of the classes that are created from their class name at runtime, so a compat facade
 * never names the version-specific class it forwards to.
 */
interface ReflectClassNameInstance {

    companion object {

        /**
         * Creates [className] through its constructor taking [types], called with [args].
         * Gives null when the class or the constructor is missing or the constructor throws, so a
         * caller's cast to its interface fails at that point.
         */
        @JvmStatic
        @JvmOverloads
        @Suppress("UNCHECKED_CAST")
        fun <T> newInstance(
            className: String,
            types: Array<Class<*>> = emptyArray(),
            args: Array<Any> = emptyArray()
        ): T {
            val instance = try {
                val constructor = Class.forName(className).getDeclaredConstructor(*types)
                // Lets a private or package-private constructor be called as well.
                constructor.isAccessible = true
                constructor.newInstance(*args)
            } catch (e: ReflectiveOperationException) {
                null
            } catch (e: LinkageError) {
                null
            }
            // The cast is unchecked under erasure, so a null passes through here and fails only
            // where the caller assigns it.
            return instance as T
        }
    }
}
