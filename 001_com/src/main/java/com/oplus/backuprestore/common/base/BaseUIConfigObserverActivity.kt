/*
 * Base activity that forwards configuration changes to a UIConfigObserver and follows a settings
 * value through a SettingsObserver, both created lazily on first use. Both observers are
 * registered in onCreate and unregistered in onDestroy, with this activity as the listener. The
 * listener callbacks fall through to the interfaces' default bodies, and isSettingsEnabled reads
 * the settings observer's state.
 */
package com.oplus.backuprestore.common.base

import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.garberex.responsiveui.config.UIConfig

/**
 * UIConfigObserver管理的Activity
 */
abstract class BaseUIConfigObserverActivity : AppCompatActivity(), UIConfigObserver.UIConfigListener,
    SettingsObserver.SettingsObserverListener {
    private val uiConfigObserver by lazy {
        createUIConfigObserver()
    }

    private val settingsObserver by lazy {
        createSettingsObserver()
    }

    private fun createSettingsObserver() = SettingsObserver(applicationContext)

    private fun createUIConfigObserver() = UIConfigObserver(this)

    override fun onUIConfigChange(oldConfig: UIConfig?, newConfig: UIConfig) =
        super.onUIConfigChange(oldConfig, newConfig)

    override fun onUnfoldStateChanged(isUnfold: Boolean) =
        super.onUnfoldStateChanged(isUnfold)

    fun isSettingsEnabled() = settingsObserver.isEnabled()

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Each configuration change is passed to the UI config observer after the framework's own
        // handling.
        uiConfigObserver.dispatchConfiguration(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uiConfigObserver.register(this, this)
        settingsObserver.registerObserver(this.contentResolver, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        uiConfigObserver.unregister()
        settingsObserver.unregisterObserver(this.contentResolver)
    }
}
