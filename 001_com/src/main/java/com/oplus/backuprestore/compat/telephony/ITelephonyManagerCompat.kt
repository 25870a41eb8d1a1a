package com.oplus.backuprestore.compat.telephony

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * Compat interface for mobile data switching; implementations are picked per platform level and
 * resolved by class name.
 */
interface ITelephonyManagerCompat : ReflectClassNameInstance {

    /**
     * 返回值说明: 数据连接是开还是关
     * @return true, false
     */
    fun isDataEnabled2(): Boolean

    /**
     *
     * @param enabled: 要设置的数据连接开关状态
     */
    fun setDataEnabled2(enabled: Boolean)
}
