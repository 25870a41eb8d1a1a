package appinfo

import android.os.UserHandle

/**
 * A user that holds cloned apps: its id and handle.
 */
class AppStorageInfo(val userId: Int, val userHandle: UserHandle)
