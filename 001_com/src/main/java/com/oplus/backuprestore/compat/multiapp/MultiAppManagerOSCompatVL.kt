/*
 * Declares an open class that adds no members to MultiAppManagerOSCompat's behavior.
 */
package com.oplus.backuprestore.compat.multiapp

open class MultiAppManagerOSCompatVL : MultiAppManagerOSCompat()
