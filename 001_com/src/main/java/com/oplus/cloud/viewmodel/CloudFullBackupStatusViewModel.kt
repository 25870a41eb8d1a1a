package com.oplus.cloud.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.foundation.utils.CloudBackupUtil

/**
 * Whether the page offers the restore from the cloud app's full backup: on OS versions without
 * their own entrance, when the cloud app can be opened or is only disabled (the user is then
 * asked to enable it).
 */
class CloudFullBackupStatusViewModel : ViewModel() {

    /**
     * Holds no value until the first refreshStatus, so observers are not called before that.
     */
    private val entranceVisible = MutableLiveData<Boolean>()

    val cloudEntranceVisible: LiveData<Boolean>
        get() = entranceVisible

    /**
     * Uses setValue, so it must be called on the main thread. Call it again whenever the cloud
     * app's state may have changed.
     */
    fun refreshStatus() {
        entranceVisible.value = !DeviceUtilCompat.getInstance().isSupportedOsVersion &&
            (CloudBackupUtil.isCloudBackupSupported() ||
                PackageManagerCompat.getInstance().isPackageDisabled(CloudBackupUtil.CLOUD_PACKAGE))
    }
}
