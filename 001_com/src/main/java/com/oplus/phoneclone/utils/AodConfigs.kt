package com.oplus.phoneclone.utils

/**
 * `AOD` config entity
 *
 * @property supportAOD 是否支持AOD
 * @property aodCurrentVersion 当前结构版本
 *
 */
data class AodConfigs(
     var supportAOD: Boolean = false,
     var aodCurrentVersion: String = "1"
) {
    /**
     * Prints the class name as "AODConfigs", not the Kotlin name.
     */
    override fun toString(): String {
        return "AODConfigs(supportAOD=$supportAOD, aodCurrentVersion=$aodCurrentVersion)"
    }

}
