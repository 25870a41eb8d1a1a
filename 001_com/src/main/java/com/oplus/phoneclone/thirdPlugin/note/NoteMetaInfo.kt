/*
 * Holds the device details and note totals that the backup plugin writes as JSON. Version defaults
 * to VERSION_2, and brand and model default to empty strings.
 */
package com.oplus.phoneclone.thirdPlugin.note

data class NoteMetaInfo(val version: Int = VERSION_2,
                        val brand: String = "",
                        val model: String = "",
                        val androidVersionInt: Int,
                        val maxCount: Int,
                        val totalSize : Long) {
    companion object {
        const val VERSION_1 = 1
        const val VERSION_2 = 2
    }

}
