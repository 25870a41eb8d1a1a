/*
 * Base for the main-screen fragments: the factory picks the subclass from the device flow, and
 * subclasses report two user actions through the notify methods to an optional listener. The
 * listener is dropped in onDestroy, so later notifications do nothing, and the view cache is
 * cleared each time the view is destroyed.
 */
package com.oplus.phoneclone.activity.fragment

import androidx.fragment.app.Fragment

import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.third.acttivity.fragment.ThirdFragment

open class BaseMainFragment(listener: Listener? = null) : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance(listener: Listener): BaseMainFragment {
            // When isNewDeviceFlow is true, a ThirdFragment is returned; otherwise a MainFragment.
            // Both get the same listener.
            return if (DeviceUtilCompat.getInstance().isNewDeviceFlow) {
                ThirdFragment(listener)
            } else {
                MainFragment(listener)
            }
        }
    }

    interface Listener {
        fun onFirstAction()
        fun onSecondAction()
    }

    private var listener: Listener? = listener

    private var enabled: Boolean = true

    private var viewCache: HashMap<Any, Any>? = null

    open fun setListener(listener: Listener) {
        this.listener = listener
    }

    open fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun isEnabled() = enabled

    fun notifyFirstAction() {
        listener?.onFirstAction()
    }

    fun notifySecondAction() {
        listener?.onSecondAction()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the reference stops the destroyed fragment from holding on to its listener.
        listener = null
    }

    open fun clearViewCache() {
        viewCache?.apply { clear() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
