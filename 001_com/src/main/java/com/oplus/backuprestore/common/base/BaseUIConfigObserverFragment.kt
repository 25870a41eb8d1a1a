/*
 * Fragment counterpart of BaseUIConfigObserverActivity, with the same two observers registered in
 * onCreate and unregistered in onDestroy, and configuration changes forwarded to the UI config
 * observer. Unlike the activity, it narrows UI config changes down to unfold-state changes before
 * passing them on. Both observers are built from requireContext(), so they can first be touched
 * only while the fragment is attached.
 */
package com.oplus.backuprestore.common.base

import android.content.res.Configuration
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.garberex.responsiveui.config.UIConfig

abstract class BaseUIConfigObserverFragment : Fragment(), UIConfigObserver.UIConfigListener,
    SettingsObserver.SettingsObserverListener {

    private val uiConfigObserver by lazy {
        createUIConfigObserver()
    }

    private val settingsObserver by lazy {
        createSettingsObserver()
    }

    private fun createSettingsObserver() = SettingsObserver(requireContext().applicationContext)

    private fun createUIConfigObserver() = UIConfigObserver(requireContext())

    override fun onUnfoldStateChanged(isUnfold: Boolean) =
        super.onUnfoldStateChanged(isUnfold)

    override fun onUIConfigChange(oldConfig: UIConfig?, newConfig: UIConfig) {
        // 仅在展开状态发生变化时通知
        val wasUnfold = oldConfig?.status == UIConfig.Status.UNFOLD
        val isUnfold = newConfig.status == UIConfig.Status.UNFOLD
        if (wasUnfold != isUnfold) {
            onUnfoldStateChanged(isUnfold)
        }
    }

    fun isSettingsEnabled() = settingsObserver.isEnabled()

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        uiConfigObserver.dispatchConfiguration(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uiConfigObserver.register(this, this)
        settingsObserver.registerObserver(requireContext().contentResolver, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        uiConfigObserver.unregister()
        // requireContext here means the fragment must still be attached when onDestroy runs.
        settingsObserver.unregisterObserver(requireContext().contentResolver)
    }
}
