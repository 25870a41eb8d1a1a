/*
 * Forwards each IBroadcastCompat call unchanged to compat. By default compat comes from
 * BroadcastCompatDefaults.create, so that call decides which implementation runs, and this class
 * adds no logic of its own.
 */
package com.oplus.backuprestore.compat.broadcast

import android.os.Bundle
import broadcasthelper.BroadcastCompatDefaults

/**
 * 广播兼容代理实现类，用于处理不同版本间的广播发送兼容性问题
 *
 * @param compat 实际执行广播操作的兼容实现类，默认为 [BroadcastCompatDefaults.create]
 */
class BroadcastCompatProxy(
    private val compat: IBroadcastCompat = BroadcastCompatDefaults.create()
) : IBroadcastCompat {

    /**
     * 准备方法，通常在广播发送前调用，用于初始化或预处理
     */
    override fun onPrepare() {
        // BroadcastCompatV113 and BroadcastCompatVL both implement this as an empty method.
        compat.onPrepare()
    }

    /**
     * 发送处理器开始广播
     */
    override fun sendProcessorStartBroadcast() {
        compat.sendProcessorStartBroadcast()
    }

    /**
     * 发送恢复应用结束广播
     */
    override fun sendRestoreAppEndBroadcast() {
        compat.sendRestoreAppEndBroadcast()
    }

    /**
     * 发送恢复应用开始广播
     */
    override fun sendRestoreAppStartBroadcast() {
        compat.sendRestoreAppStartBroadcast()
    }

    /**
     * 发送恢复结束广播并携带额外信息
     *
     * @param bundle 基本信息捆绑包
     * @param extraInfoBundle 额外信息捆绑包
     */
    override fun sendRestoreEndBroadcast(bundle: Bundle, extraInfoBundle: Bundle) {
        // Both Bundles are passed through as given. The delegate decides which intent extras they
        // become.
        compat.sendRestoreEndBroadcast(bundle, extraInfoBundle)
    }
}
