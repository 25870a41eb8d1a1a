package com.oplus.backuprestore.activity.restore

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

import androidx.activity.viewModels

import com.oplus.backuprestore.R
import com.oplus.backuprestore.activity.fragment.RestoreProgressFragment
import com.oplus.backuprestore.activity.restore.viewmodel.RestoreUIViewModel
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.foundation.helper.DataHelper
import com.oplus.foundation.activity.viewmodel.SharedSelectedData

class RestoreProgressActivity : BaseStatusBarActivity() {
    companion object {
        const val TAG = "RestoreProgressActivity"
        const val FRAGMENT_TAG = "restore_progress_fragment"
    }

    private val viewModel by viewModels<RestoreUIViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.restore_progress_activity)
        LogUtils.d(TAG, "onCreate ")
        // A fragment found under FRAGMENT_TAG means the activity is being recreated, so adding it
        // again would stack a second copy; intent extras are copied into the view model on every
        // creation, as a process killed in the background comes back with a fresh view model.
        if (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.restore_progress_fragment, RestoreProgressFragment(), FRAGMENT_TAG)
                .commit()
        }
        handleIntentExtras(intent)
    }

    // Passes the selected items and the folder name from the launch intent to the view model
    fun handleIntentExtras(intent: Intent) {
        // Without the bundle nothing is copied, including the folder name, even when the
        // "folderName" extra is present.
        val extras = intent.getBundleExtra("send_data_item_bundle") ?: return
        // A missing list leaves selectDataItemList as it was; toList() hands the view model its
        // own list instead of the bundle's ArrayList.
        extras.getParcelableArrayList<Parcelable>("select_data_item_list")?.run {
            viewModel.selectDataItemList = toList()
        }
        viewModel.selectPackages = DataHelper.getSelectedPackages(intent)
        val folderName = intent.getStringExtra("folderName")
        // A null folder name leaves sharedSelectedData unchanged.
        folderName?.let {
            viewModel.sharedSelectedData = SharedSelectedData(
                folderName = it,
            )
        }
    }
}
