package com.oplus.backuprestore.compat.inputmethod

import android.content.ComponentName
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication

/**
 * 输入法备份恢复兼容类：三个输入法插件各自对应的输入法应用包名
 */
open class InputMethodBRCompat {
    companion object {
        private const val TAG = "InputMethodBRCompat"

        @JvmStatic
        val instance: InputMethodBRCompat
            get() = Holder.instance
    }

    /**
     * Created on the first read of instance; class loading makes that happen once.
     */
    private object Holder {
        val instance = InputMethodBRCompat()
    }

    /**
     * The input method apps of the device: the selected one first, then the other enabled ones in
     * the system's order.
     */
    private fun inputMethodPackages(): List<String> = runCatching {
        val context = SdkCompatO2OSApplication.appContext
        // Null when no method is selected or the setting does not parse as a component name.
        val selected = Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
            ?.let { ComponentName.unflattenFromString(it)?.packageName }
        // distinct keeps the first occurrence, so the selected app stays first, and an app with
        // several methods counts once.
        val enabled = context.getSystemService(InputMethodManager::class.java)
            ?.enabledInputMethodList?.map { it.packageName }.orEmpty()
        (listOfNotNull(selected) + enabled).distinct()
    }.onFailure {
        // Any failure gives an empty list, so every getter returns null.
        LogUtils.w(TAG, "inputMethodPackages: $it")
    }.getOrDefault(emptyList())

    /** The package of the first input method plugin's app, or null when there is none. */
    fun getPrimaryInputMethodPackage(): String? = inputMethodPackages().getOrNull(0)

    /**
     * The list is built again on each call; null with fewer than two apps.
     */
    fun getSecondaryInputMethodPackage(): String? = inputMethodPackages().getOrNull(1)

    /**
     * Null with fewer than three apps.
     */
    fun getTertiaryInputMethodPackage(): String? = inputMethodPackages().getOrNull(2)
}
