/*
 * Tracks cloner-system support. init reads the support flag and posts true to the LiveData, and
 * reset posts false and clears the flag.
 */
package com.oplus.foundation.utils

import androidx.lifecycle.MutableLiveData
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.phoneclone.feature.ClonerSystemFeature
import com.oplus.phoneclone.feature.FeatureConfig

object ClonerSystemHelper {
    var clonerSystemEnabled = false
    private const val LOG_TAG = "ClonerSystemHelper"

    var clonerSystemLiveData = MutableLiveData(false)

    fun reset() {
        LogUtils.d(LOG_TAG, "destroy")
        clonerSystemLiveData.postValue(false)
        clonerSystemEnabled = false
    }

    fun init() {
        LogUtils.d(LOG_TAG, "initClonerSystemValues")
        clonerSystemEnabled = DeviceBrandHelper.isSupportClonerSystem()
        // The posted value marks that init ran, not whether the feature is supported. Observers
        // receive it later on the main thread, after the flag has already been set.
        clonerSystemLiveData.postValue(true)
    }

    fun isClonerSystemFeatureEnabled(): Boolean {
        val name = ClonerSystemFeature.javaClass.simpleName
        val feature = FeatureConfig.getFeature(1, name)
        return feature != null
    }
}
