/*
 * Reads backup SDK file entries from a Bundle and returns them as ApplicationFileInfoWrapper. A
 * parcel that is already a wrapper is returned as is. An ApplicationFileInfo is copied into a new
 * wrapper by toWrapper. getWrapper handles a single parcel stored under a key, and getWrapperList
 * handles a parcel array list.
 */
package com.oplus.backuprestore.compat.backupsdk

import android.os.Bundle
import android.os.Parcelable
import com.ixlalor.backup.sdk.v2.common.utils.ApplicationFileInfo
import com.ixlalor.backup.sdk.v2.common.utils.ApplicationFileInfoWrapper
import com.oplus.backuprestore.common.utils.LogUtils

class ApplicationFileInfoBrandCompat: ApplicationFileInfoCompat() {

    override fun getWrapper(bundle: Bundle?, key: String?): ApplicationFileInfoWrapper? {
        // The result stays null when bundle or key is null, when nothing is stored under key, or
        // when the stored parcel is of another type.
        var wrapper: ApplicationFileInfoWrapper? = null
        if (bundle != null && key != null) {
            when (val info = bundle.getParcelable<Parcelable?>(key)) {
                is ApplicationFileInfoWrapper -> {
                    wrapper = info
                }
                is ApplicationFileInfo -> {
                    wrapper = toWrapper(info)
                }
            }
        }
        return wrapper
    }

    override fun getWrapperList(bundle: Bundle?, key: String?): MutableList<ApplicationFileInfoWrapper>? {
        // A null bundle, null key or missing list gives null. A list whose entries are all
        // unsupported gives an empty list instead.
        return if (bundle != null && key != null) {
            val infos = bundle.getParcelableArrayList<Parcelable?>(key)
            if (infos != null) {
                val wrapperList = mutableListOf<ApplicationFileInfoWrapper>()
                for (info in infos) {
                    when (info) {
                        is ApplicationFileInfoWrapper -> {
                            wrapperList.add(info)
                        }
                        is ApplicationFileInfo -> {
                            wrapperList.add(toWrapper(info))
                        }
                        else -> {
                            // Entries of other types are logged and left out, and so are null
                            // entries, which also fall into this branch.
                            LogUtils.w(TAG, "getCompatibleApplicationFileInfo, not support type: $info")
                        }
                    }
                }
                wrapperList
            } else null
        } else null
    }

    /**
     * Copies each listed field into a fresh wrapper, with the version set through setVersion.
     * Wrapper fields not copied here keep their defaults.
     */
    private fun toWrapper(info: ApplicationFileInfo): ApplicationFileInfoWrapper {
        return ApplicationFileInfoWrapper().also {
            it.mPackageName = info.mPackageName
            it.mApkFileSrc = info.mApkFileSrc
            it.mApkFileDest = info.mApkFileDest
            it.mDataFileSrc = info.mDataFileSrc
            it.mDataFileSplit = info.mDataFileSplit
            it.mDataReplace = info.mDataReplace
            it.mObbFolder = info.mObbFolder
            it.mExFolder = info.mExFolder
            it.mExTargetFolder = info.mExTargetFolder
            it.mSize = info.mSize
            it.mApplicationInfo = info.mApplicationInfo
            it.mBackupPath = info.mBackupPath
            it.setVersion(info.mVersion)
        }
    }

    companion object {
        private const val TAG = "ApplicationFileInfoBrandCompat"
    }
}
