package appitem

import market.AppSizeInfo

/**
 * A row of the necessary-apps page: a recommended app and whether the user keeps it ticked.
 */
class NecessaryAppItem(val info: AppSizeInfo, var isChecked: Boolean = true) {

    /**
     * Read through from info each time; not stored here.
     */
    val packageName: String
        get() = info.pkgName

    companion object {
        /**
         * New items start ticked.
         */
        @JvmStatic
        fun create(info: AppSizeInfo): NecessaryAppItem = NecessaryAppItem(info)
    }
}
