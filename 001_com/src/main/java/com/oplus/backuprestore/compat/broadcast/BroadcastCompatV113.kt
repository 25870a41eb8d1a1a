/*
 * Sends restore-progress broadcasts through BroadcastUtils. Each one is limited to the permission
 * returned by OSCompatBase.getComponentSafePermission and passes the same trailing true flag. The
 * application context is read from OSCompatH2O2Application once, when an instance is constructed.
 * Only sendRestoreEndBroadcast logs and attaches data; the other three methods send an intent that
 * carries just its action.
 */
package com.oplus.backuprestore.compat.broadcast

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.oplus.backuprestore.common.utils.BroadcastUtils as BroadcastSender
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.OSCompatBase
import com.oplus.backuprestore.compat.OSCompatH2O2Application

/**
 * V113版本的广播兼容实现类
 * 该类实现了IBroadcastCompat接口，提供了不同恢复阶段的广播发送功能
 */
class BroadcastCompatV113 : IBroadcastCompat {

    // 应用程序上下文，用于发送广播
    private val context: Context = OSCompatH2O2Application.appContext

    /**
     * 准备方法，在进行广播发送前被调用
     * 当前实现为空
     */
    override fun onPrepare() {
    }

    /**
     * 发送处理器启动广播
     * 用于通知系统备份/恢复处理器已启动
     */
    override fun sendProcessorStartBroadcast() {
        // 创建处理器启动广播Intent
        val intent = Intent(BroadcastCompat.processorStartAction)
        // 使用BroadcastSender发送广播，带上所需权限
        BroadcastSender.sendBroadcast(
            context,
            intent,
            OSCompatBase.getInstance().getComponentSafePermission(),
            true
        )
    }

    /**
     * 发送恢复应用结束广播
     * 用于通知系统单个应用的恢复过程已完成
     */
    override fun sendRestoreAppEndBroadcast() {
        // 创建恢复应用结束广播Intent
        val intent = Intent(BroadcastCompat.restoreAppEndAction)
        // 使用BroadcastSender发送广播
        BroadcastSender.sendBroadcast(
            context,
            intent,
            OSCompatBase.getInstance().getComponentSafePermission(),
            true
        )
    }

    /**
     * 发送恢复应用开始广播
     * 用于通知系统单个应用的恢复过程开始
     */
    override fun sendRestoreAppStartBroadcast() {
        // 创建恢复应用开始广播Intent
        val intent = Intent(BroadcastCompat.restoreAppStartAction)
        // 使用BroadcastSender发送广播
        BroadcastSender.sendBroadcast(
            context,
            intent,
            OSCompatBase.getInstance().getComponentSafePermission(),
            true
        )
    }

    /**
     * 发送恢复结束广播
     * 用于通知系统整个恢复过程已完成，并传递恢复数据
     *
     * @param bundle 包含恢复数据的Bundle
     * @param extraInfoBundle 包含额外信息的Bundle
     */
    override fun sendRestoreEndBroadcast(bundle: Bundle, extraInfoBundle: Bundle) {
        // Both Bundles are logged at debug level before the intent is built.
        LogUtils.d(
            TAG,
            "sendRestoreEndBroadcast, bundle:$bundle , extraInfoBundle:$extraInfoBundle"
        )
        // 创建恢复结束广播Intent
        val intent = Intent(BroadcastCompat.changeOverRestoreEndAction)
        // 将恢复数据添加到Intent中
        intent.putExtra(BroadcastCompat.oldPhoneVersionKey, bundle)
        // The two Bundles are stored as nested Bundle extras under separate keys: bundle under
        // oldPhoneVersionKey and extraInfoBundle under extraInfoKey. A receiver reads each one
        // back with getBundleExtra.
        intent.putExtra(BroadcastCompat.extraInfoKey, extraInfoBundle)
        // 使用BroadcastSender发送广播
        BroadcastSender.sendBroadcast(
            context,
            intent,
            OSCompatBase.getInstance().getComponentSafePermission(),
            true
        )
    }

    /**
     * TAG is read only by the log call in sendRestoreEndBroadcast.
     */
    companion object {
        /**
         * 日志标签常量
         */
        private const val TAG = "BroadcastCompatV113"
    }
}
