package com.oplus.backuprestore.compat.broadcast

import android.os.Bundle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * 广播兼容接口，定义了不同版本下广播发送的统一接口
 * 该接口通过反射机制实现与具体广播实现类的绑定
 */
interface IBroadcastCompat : ReflectClassNameInstance {

    /**
     * 在发送任何广播之前调用的方法，用于执行必要的初始化操作
     */
    fun onPrepare()

    /**
     * 发送处理器开始广播
     * 该广播通常用于通知系统恢复处理器已开始工作
     */
    fun sendProcessorStartBroadcast()

    /**
     * 发送恢复应用结束广播
     * 该广播通常用于通知系统应用恢复过程已完成
     */
    fun sendRestoreAppEndBroadcast()

    /**
     * 发送恢复应用开始广播
     * 该广播通常用于通知系统应用恢复过程已开始
     */
    fun sendRestoreAppStartBroadcast()

    /**
     * 发送恢复结束广播
     * 该广播通常用于通知系统整个恢复过程已完成
     *
     * @param bundle 基本信息捆绑包
     * @param extraInfoBundle 额外信息捆绑包
     */
    fun sendRestoreEndBroadcast(bundle: Bundle, extraInfoBundle: Bundle)
}
