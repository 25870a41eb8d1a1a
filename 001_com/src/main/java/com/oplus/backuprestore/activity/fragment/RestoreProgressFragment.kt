/*
 * Builds the restore progress screen from the view model it shares with its activity.
 * onViewCreated fills a BackupRestoreProgressAdapter with the view model's data items. It then
 * watches restoreEnd to set the final title and show the Done view, and passes the adapter to
 * startRestore as the receiver of progress reports. Because startRestore comes last, item reports
 * and the end value reach rows and a title that already exist.
 */
package com.oplus.backuprestore.activity.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.oplus.backuprestore.R
import com.oplus.backuprestore.activity.adapter.BackupRestoreProgressAdapter
import com.oplus.backuprestore.activity.restore.viewmodel.RestoreUIViewModel
import com.oplus.foundation.activity.view.TransferRecyclerView
import com.oplus.foundation.model.AdapterConfig

/**
 * Progress list of a local restore: one row per chosen data type, moved on by the restore that
 * the screen's [RestoreUIViewModel] runs; its title tells the restore's state and, at its end, the
 * result, and a Done button closes the screen.
 */
class RestoreProgressFragment : Fragment() {
    companion object {
        /**
         * Mode value handed to the progress adapter for a restore.
         */
        private const val TRANSFER_MODE_RESTORE = 2
    }

    /**
     * Scoped to the host activity, so the types and folder the activity put on the view model are
     * read here.
     */
    private val viewModel by activityViewModels<RestoreUIViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.restore_progress_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        val adapter = BackupRestoreProgressAdapter(context, AdapterConfig.getInstance(context), TRANSFER_MODE_RESTORE)
        // Only the data items are given; the other four inputs stay null.
        adapter.setAllData(viewModel.dataItems, null, null, null, null)
        view.findViewById<TransferRecyclerView>(R.id.restore_progress_list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        val title = view.findViewById<TextView>(R.id.progress_title).apply { setText(R.string.state_restoring) }
        val done = view.findViewById<View>(R.id.progress_text_menu)
        // Done closes the whole activity, not just this fragment.
        done.setOnClickListener { requireActivity().finish() }
        // Observed with the view's lifecycle; LiveData hands its last value to a new observer, so
        // a view built after the end still shows the result.
        viewModel.restoreEnd.observe(viewLifecycleOwner) { success ->
            title.setText(if (success) R.string.op_restore_done else R.string.restore_fail)
            done.visibility = View.VISIBLE
        }
        // startRestore returns at once when its engine already exists, so the restore runs once
        // per view model.
        viewModel.startRestore(adapter)
    }
}
