package com.oplus.backuprestore.compat.exsystemservice.appdata

/**
 * One entry of an app's data folder: its path and its type (4 a directory, 8 a regular file, as
 * in a directory listing's d_type).
 */
data class BaseFileWrapper(val path: String, val fileType: Int) {
    companion object {
        const val TYPE_DIRECTORY = 4
        const val TYPE_FILE = 8
    }
}
