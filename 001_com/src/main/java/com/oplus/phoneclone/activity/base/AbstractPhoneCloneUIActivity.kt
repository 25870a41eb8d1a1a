package com.oplus.phoneclone.activity.base

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.navigation.fragment.NavHostFragment
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * Base of the two transfer screens (old phone sends, new phone receives): its layout holds a
 * navigation host (id nav_host_fragment) that runs the screen's navigation graph, and its pages
 * share the screen's view model.
 */
abstract class AbstractPhoneCloneUIActivity : BaseStatusBarActivity() {

    companion object {
        private const val TAG = "AbstractPhoneCloneUIActivity"
    }

    abstract fun getLayoutId(): Int

    abstract fun getNavGraphId(): Int

    abstract fun getViewModel(): ViewModel

    /** Whether the toolbar shows a back arrow. */
    open fun isShowBackButton(): Boolean = true

    /**
     * The content view must be set before the navigation host can be found.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.d(TAG, "onCreate ${javaClass.simpleName}")
        setContentView(getLayoutId())
        // Does nothing when the theme gives no action bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(isShowBackButton())
        val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
        // Without the host the screen stays empty: no graph is set and no page opens.
        if (host == null) {
            LogUtils.e(TAG, "onCreate: no navigation host in the layout")
            return
        }
        host.navController.setGraph(getNavGraphId())
    }
}
