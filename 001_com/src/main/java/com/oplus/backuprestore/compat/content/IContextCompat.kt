package com.oplus.backuprestore.compat.content

import android.content.Intent
import android.os.Bundle
import android.os.UserHandle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.io.File

/**
 * @Des IContextCompat to handle the System.Context compatibility if system changed
 **/

interface IContextCompat : ReflectClassNameInstance {
    /**
     * Starts an activity as a particular user.
     * @param intent Description of the activity to start.
     * @param option Additional options for how the Activity should be started.
     * @param userHandle The UserHandle of the user to start this activity for.
     */
    fun startActivityAsUser2(intent: Intent, option: Bundle, userHandle: UserHandle)


    /**
     * getSharedPreferencesPath
     * @param fileName The name of the shared preferences file.
     * @return the file path, or null if it could not be resolved.
     */
    fun getSharedPreferencesPath2(fileName: String): File?

}
