package com.oplus.backuprestore.compat.broadcast

import android.os.Bundle

/**
 * VL版本的广播兼容类
 * 所有方法均为空实现
 *
 * 实现此接口: [IBroadcastCompat]
 */
class BroadcastCompatVL : IBroadcastCompat {

    /**
     * 准备方法，在进行广播操作前调用
     * 在VL版本中不需要执行任何操作
     */
    override fun onPrepare() {
        // do nothing.
    }

    /**
     * 发送处理开始广播
     * 在VL版本中不需要执行任何操作
     */
    override fun sendProcessorStartBroadcast() {
        // do nothing.
    }

    /**
     * 发送恢复应用结束广播
     * 在VL版本中不需要执行任何操作
     */
    override fun sendRestoreAppEndBroadcast() {
        // do nothing.
    }

    /**
     * 发送恢复应用开始广播
     * 在VL版本中不需要执行任何操作
     */
    override fun sendRestoreAppStartBroadcast() {
        // do nothing.
    }

    /**
     * 发送恢复结束广播
     * 在VL版本中不需要执行任何操作
     *
     * @param bundle 恢复操作的结果数据包
     * @param extraInfoBundle 额外信息的数据包
     */
    override fun sendRestoreEndBroadcast(bundle: Bundle, extraInfoBundle: Bundle) {
        // do nothing.
    }
}
