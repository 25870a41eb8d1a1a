/*
 * Declares media scan requests: a whole-storage scan by mode, and scans of one file or path.
 */
package com.oplus.backuprestore.compat.media

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IMediaFileScanCompat : ReflectClassNameInstance {

    fun mediaScanAll(mode: Int)

    fun scanMediaFile(path: String?, mode: Int)

    fun scanMediaPath(path: String)

}
