package com.oplus.backuprestore.activity.restore

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.oplus.backuprestore.R
import com.oplus.backuprestore.activity.fragment.RestoreProgressFragment
import com.oplus.backuprestore.activity.restore.viewmodel.RestoreUIViewModel
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.foundation.activity.viewmodel.SharedSelectedData
import com.oplus.foundation.model.DataItem
import com.oplus.phoneclone.utils.BreakRestoreData

/**
 * The restore progress screen that finishes a phone clone receive that broke off: it restores the
 * types the old phone had sent but this phone had not restored yet, from the folder they were
 * received in (ReceiveBreakRestoreUtils.buildContinueRestoreIntent gives both).
 */
class ContinueRestoreProgressActivity : BaseStatusBarActivity() {
    companion object {
        const val TAG = "ContinueRestoreProgressActivity"
    }

    private val viewModel by viewModels<RestoreUIViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.restore_progress_activity)
        handleBreakRestoreData(intent)
        if (supportFragmentManager.findFragmentByTag(RestoreProgressActivity.FRAGMENT_TAG) == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.restore_progress_fragment, RestoreProgressFragment(), RestoreProgressActivity.FRAGMENT_TAG)
                .commit()
        }
    }

    /** Hands the break point's types and folder to the view model. */
    private fun handleBreakRestoreData(intent: Intent) {
        val data = intent.getBundleExtra(BreakRestoreData.KEY_BREAK_RESTORE_DATA) ?: return
        val types = data.getStringArrayList(BreakRestoreData.KEY_SELECTED_TYPE).orEmpty()
        LogUtils.i(TAG, "continue restore $types")
        viewModel.selectDataItemList = types.map { DataItem(it) }
        intent.getStringExtra("folderName")?.let {
            viewModel.sharedSelectedData = SharedSelectedData(folderName = it)
        }
    }
}
