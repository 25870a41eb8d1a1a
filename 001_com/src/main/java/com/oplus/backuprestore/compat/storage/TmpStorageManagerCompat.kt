/*
 * Process-wide entry point for temporary storage operations. The holder object builds
 * TmpStorageCompatProxy by class name through ReflectClassNameInstance on the first getInstance
 * call, and this class delegates every interface method to it through Kotlin's by clause.
 */
package com.oplus.backuprestore.compat.storage

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * description : 处理Android设备临时存储域的相关接口
 */
class TmpStorageManagerCompat(private val proxy: ITmpStorageManagerCompat) : ITmpStorageManagerCompat by proxy {
    companion object {

        @JvmStatic
        fun getInstance(): TmpStorageManagerCompat {
            return LazyHolder.instance
        }

        private object LazyHolder{
            val proxy: ITmpStorageManagerCompat =
                    ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.storage.TmpStorageCompatProxy") as ITmpStorageManagerCompat

            val instance: TmpStorageManagerCompat = TmpStorageManagerCompat(proxy)
        }
    }
}
