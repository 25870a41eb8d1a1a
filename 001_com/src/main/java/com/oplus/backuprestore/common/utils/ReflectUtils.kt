package com.oplus.backuprestore.common.utils

import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Reflection helpers for hidden framework API. A failed lookup or call is logged and gives null,
 * so callers test the result instead of catching.
 */
object ReflectUtils {

    private const val TAG = "ReflectUtils"

    @JvmStatic
    fun forName(className: String): Class<*>? =
        try {
            // Class.forName also initializes the class, running its static initializers.
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            LogUtils.w(TAG, "forName $className: $e")
            null
        }

    /**
     * Calls [methodName] of the class named [className] on [obj] (null for a static method) with
     * [values] for the parameters of [types]; declared methods of superclasses count too.
     */
    @JvmStatic
    @JvmOverloads
    fun invokeMethod(
        obj: Any?,
        className: String,
        methodName: String,
        types: Array<out Class<*>?>? = null,
        values: Array<out Any?>? = null
    ): Any? {
        // An unknown class name gives null, the same as a failed call.
        val clz = forName(className) ?: return null
        return invokeMethod(obj, clz, methodName, types, values)
    }

    /** As the class-name form, on the class [clz]. */
    @JvmStatic
    @JvmOverloads
    fun invokeMethod(
        obj: Any?,
        clz: Class<*>,
        methodName: String,
        types: Array<out Class<*>?>? = null,
        values: Array<out Any?>? = null
    ): Any? =
        try {
            // Null values means no arguments. Exceptions from the target arrive wrapped, so their
            // cause is logged. A null return and a failure both give null.
            findMethod(clz, methodName, classes(types)).invoke(obj, *(values ?: emptyArray()))
        } catch (e: Exception) {
            LogUtils.w(TAG, "invokeMethod ${clz.name}.$methodName: ${e.cause ?: e}")
            null
        }

    /** Creates an instance of [className] through the constructor taking [types]. */
    @JvmStatic
    @JvmOverloads
    fun newInstance(className: String, types: Array<out Class<*>?>? = null, values: Array<out Any?>? = null): Any? =
        try {
            // Only constructors declared on the class itself are looked up. setAccessible lets a
            // private one be used.
            val constructor = Class.forName(className).getDeclaredConstructor(*classes(types))
            constructor.isAccessible = true
            constructor.newInstance(*(values ?: emptyArray()))
        } catch (e: Exception) {
            LogUtils.w(TAG, "newInstance $className: ${e.cause ?: e}")
            null
        }

    /** Reads the field [fieldName] of the class named [className] from [obj] (null: static). */
    @JvmStatic
    fun getFieldValue(obj: Any?, className: String, fieldName: String): Any? =
        try {
            // A static field takes null for obj.
            findField(Class.forName(className), fieldName).get(obj)
        } catch (e: Exception) {
            LogUtils.w(TAG, "getFieldValue $className.$fieldName: $e")
            null
        }

    /** Reads the field [fieldName] of [obj]'s own class, or null when it is not a [type]. */
    @JvmStatic
    fun <T> getFieldValue(obj: Any, fieldName: String, type: Class<T>): T? =
        try {
            val value = findField(obj.javaClass, fieldName).get(obj)
            // isInstance is always false for a primitive type, so such a value is returned
            // unchecked, e.g. an int field read as its boxed Integer.
            @Suppress("UNCHECKED_CAST")
            if (type.isPrimitive || type.isInstance(value)) value as T? else null
        } catch (e: Exception) {
            LogUtils.w(TAG, "getFieldValue ${obj.javaClass.name}.$fieldName: $e")
            null
        }

    /** Sets the field [fieldName] of the class named [className] on [obj]; false on failure. */
    @JvmStatic
    fun setFieldValue(obj: Any?, className: String, fieldName: String, value: Any?): Boolean =
        try {
            findField(Class.forName(className), fieldName).set(obj, value)
            true
        } catch (e: Exception) {
            LogUtils.w(TAG, "setFieldValue $className.$fieldName: $e")
            false
        }

    /**
     * A null entry in types throws here. Inside invokeMethod that exception is caught and gives
     * null.
     */
    private fun classes(types: Array<out Class<*>?>?): Array<Class<*>> =
        types?.map { it ?: throw IllegalArgumentException("null parameter type") }?.toTypedArray() ?: emptyArray()

    /**
     * Walks from clz up through its superclasses, so a parent's private methods are found.
     * getMethod at the end finds public interface methods and throws NoSuchMethodException when
     * nothing matches.
     */
    private fun findMethod(clz: Class<*>, name: String, types: Array<out Class<*>>): Method {
        var current: Class<*>? = clz
        while (current != null) {
            try {
                // The first match up the chain wins, so a subclass's declaration hides the
                // parent's.
                return current.getDeclaredMethod(name, *types).apply { isAccessible = true }
            } catch (e: NoSuchMethodException) {
                current = current.superclass
            }
        }
        return clz.getMethod(name, *types)
    }

    /**
     * Same walk as findMethod. getField at the end also finds public interface constants.
     */
    private fun findField(clz: Class<*>, name: String): Field {
        var current: Class<*>? = clz
        while (current != null) {
            try {
                return current.getDeclaredField(name).apply { isAccessible = true }
            } catch (e: NoSuchFieldException) {
                current = current.superclass
            }
        }
        return clz.getField(name)
    }
}
