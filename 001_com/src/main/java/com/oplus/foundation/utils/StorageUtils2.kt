package com.oplus.foundation.utils

import android.content.Context
import android.os.Environment
import android.os.storage.StorageManager
import java.io.File

/**
 * Shared-storage roots per user: the primary volume of the running user, and beside it
 * (/storage/emulated/<userId>) the root of another user.
 */
object StorageUtils2 {

    @JvmStatic
    fun getMainStorageDir(context: Context): File {
        val volume = context.getSystemService(StorageManager::class.java)?.primaryStorageVolume
        // Falls back to the legacy external storage directory when there is no primary volume or
        // it has no directory.
        return volume?.directory ?: Environment.getExternalStorageDirectory()
    }

    @JvmStatic
    fun getUserStorageDir(context: Context, userId: Int): File {
        val main = getMainStorageDir(context)
        // E.g. a main root of /storage/emulated/0 and userId 10 give /storage/emulated/10.
        return File(main.parentFile, userId.toString())
    }
}
