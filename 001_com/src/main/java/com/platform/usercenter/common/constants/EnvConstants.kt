/*
 * Defines the integer codes for the release (0) and test (1) environments.
 */
package com.platform.usercenter.common.constants

import androidx.annotation.Keep

@Keep
object EnvConstants {
    /**
     * 正式环境
     */
    const val ENV_RELEASE = 0
    /**
     * 测试环境
     */
    const val ENV_TEST = 1
}
