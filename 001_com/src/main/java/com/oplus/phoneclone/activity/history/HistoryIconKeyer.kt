package com.oplus.phoneclone.activity.history

import coil.key.Keyer
import coil.request.Options
import com.oplus.phoneclone.utils.IconBindingUtils

/**
 * Caches a record row's icon under the name of its icon file (type and package).
 */
class HistoryIconKeyer : Keyer<HistoryIconData> {
    /**
     * Matches the kept icon's file name, so rows with the same type and package share one cached
     * icon.
     */
    override fun key(data: HistoryIconData, options: Options): String =
        IconBindingUtils.buildIconFileName(data.pluginId.orEmpty(), data.packageName.orEmpty())
}
