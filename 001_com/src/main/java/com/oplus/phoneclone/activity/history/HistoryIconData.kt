package com.oplus.phoneclone.activity.history

/**
 * The icon of a transfer record's row: the data type's ([pluginId]) or its application's
 * ([packageName]), with [placeholderRes] shown while it loads.
 */
data class HistoryIconData(val pluginId: String?, val packageName: String?, val placeholderRes: Int)
