package com.oplus.backuprestore.common.base

import android.content.Context
import android.content.res.Configuration
import com.garberex.responsiveui.config.UIConfig

/**
 * Turns configuration changes into UIConfig changes (folded or unfolded screen) for one page.
 */
class UIConfigObserver(private val context: Context) {

    /** Told each new UIConfig; the default reports only changes of the unfold state. */
    interface UIConfigListener {
        fun onUIConfigChange(oldConfig: UIConfig?, newConfig: UIConfig) {
            // A null old config counts as folded, so a first report of an unfolded screen calls
            // onUnfoldStateChanged(true).
            val wasUnfold = oldConfig?.status == UIConfig.Status.UNFOLD
            val isUnfold = newConfig.status == UIConfig.Status.UNFOLD
            if (wasUnfold != isUnfold) {
                onUnfoldStateChanged(isUnfold)
            }
        }

        fun onUnfoldStateChanged(isUnfold: Boolean) {}
    }

    private var listener: UIConfigListener? = null
    private var current: UIConfig? = null

    /** Starts reporting to [listener] for [owner]; the current state is the baseline. */
    fun register(owner: Any, listener: UIConfigListener) {
        this.listener = listener
        // The baseline is read now, so a dispatch reaches the listener only if its status differs
        // from the one at registration.
        current = configOf(context.resources.configuration)
    }

    fun unregister() {
        // The current config is kept and still tracked by dispatchConfiguration.
        listener = null
    }

    fun dispatchConfiguration(newConfig: Configuration) {
        val newUIConfig = configOf(newConfig)
        val old = current
        // Updated before the listener runs, even when no listener is registered.
        current = newUIConfig
        // A configuration change that keeps the same status reaches no listener.
        if (old?.status != newUIConfig.status) {
            listener?.onUIConfigChange(old, newUIConfig)
        }
    }

    /**
     * This uses the smallest width, which rotation does not change. For example, 599dp counts as
     * FOLD and 600dp as UNFOLD.
     */
    private fun configOf(configuration: Configuration) = UIConfig(
        if (configuration.smallestScreenWidthDp >= UNFOLD_MIN_WIDTH_DP) UIConfig.Status.UNFOLD else UIConfig.Status.FOLD
    )

    private companion object {
        const val UNFOLD_MIN_WIDTH_DP = 600
    }
}
