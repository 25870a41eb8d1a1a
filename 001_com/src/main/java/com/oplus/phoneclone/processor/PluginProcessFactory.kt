package com.oplus.phoneclone.processor

import android.content.Context

/**
 * The plugin process of a side of the transfer: its phone clone processor.
 */
object PluginProcessFactory {
    /**
     * Returns the same shared per-side processor that ProcessorFactory hands out.
     */
    @JvmStatic
    fun create(context: Context, type: Int): PluginProcess = ProcessorFactory.create(context, type)
}
