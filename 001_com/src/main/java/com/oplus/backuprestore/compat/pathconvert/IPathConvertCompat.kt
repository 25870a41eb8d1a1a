package com.oplus.backuprestore.compat.pathconvert

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * Interface for path conversion includes BUR specific path convert.
 */
interface IPathConvertCompat : ReflectClassNameInstance{
    /**
     * Returns the path to use in place of oldPath; the default proxy returns it unchanged.
     */
    fun convertPath(oldPath: String): String
}
