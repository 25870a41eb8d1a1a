package com.oplus.backuprestore.compat.exsystemservice.appdata

/**
 * One entry of an app-data folder listing: its absolute path and its file type, in the values of
 * a directory entry's d_type ([TYPE_DIRECTORY] for a folder, [TYPE_REGULAR] for a file).
 */
open class BaseFileWrapper(val path: String, val fileType: Int) {

    companion object {
        /**
         * Same numbers as DT_DIR and DT_REG of a directory entry's d_type.
         */
        const val TYPE_DIRECTORY = 4
        const val TYPE_REGULAR = 8
    }
}
