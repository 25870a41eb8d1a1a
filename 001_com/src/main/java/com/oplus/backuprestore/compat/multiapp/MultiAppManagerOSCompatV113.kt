/*
 * Declares an open class that adds nothing to the behavior of its VL parent.
 */
package com.oplus.backuprestore.compat.multiapp

open class MultiAppManagerOSCompatV113 : MultiAppManagerOSCompatVL()
