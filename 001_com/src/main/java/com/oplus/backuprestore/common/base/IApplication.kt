package com.oplus.backuprestore.common.base

import android.content.Context

/**
 * Receives its Context through onCreate rather than through a constructor.
 */
interface IApplication : ReflectClassNameInstance {

    /**
     * 传入Context进行初始化
     */
    fun onCreate(context: Context)
}
