/*
 * Forwards each scan call unchanged to a compat object that defaults to the one
 * createMediaFileScanCompat returns; a constructor argument can replace it.
 */
package com.oplus.backuprestore.compat.media

import compatfactory.createMediaFileScanCompat

class MediaFileScanCompatProxy(private val compat: IMediaFileScanCompat = createMediaFileScanCompat()) :
    IMediaFileScanCompat {

    override fun mediaScanAll(mode: Int) =
        compat.mediaScanAll(mode)

    override fun scanMediaFile(path: String?, mode: Int) =
        compat.scanMediaFile(path, mode)

    override fun scanMediaPath(path: String) =
        compat.scanMediaPath(path)
}
