/*
 * Shows sending progress for the items the send-data handler holds. It installs a transfer
 * callback on the handler while the view exists and clears it when the view goes. The callback
 * hands every call to the progress adapter through delegation. updateItem and completeItem also
 * push the adapter's total progress to the rest screen, and completeAllItem sets the outcome title
 * and ends the rest screen. The view model is released only when the activity itself is finishing.
 */
package com.oplus.phoneclone.activity.oldphone.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.oplus.backuprestore.R
import com.oplus.foundation.TransferCallback
import com.oplus.foundation.activity.view.TransferItemAnimator
import com.oplus.foundation.activity.view.TransferRecyclerView
import com.oplus.foundation.model.AdapterConfig
import com.oplus.phoneclone.activity.adapter.TransferSendProgressAdapter
import com.oplus.phoneclone.activity.oldphone.viewmodel.PhoneClonePrepareDataViewModel
import com.oplus.phoneclone.rest.RestScreenManager

/**
 * The old phone's sending page: one row per chosen type, moved on by the transfer, and the
 * outcome in the title once it ended.
 */
class PhoneCloneSendProgressFragment : Fragment() {

    private val viewModel: PhoneClonePrepareDataViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_phone_clone_transfer_progress, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        val handler = viewModel.getSendDataHandler()
        val title = view.findViewById<TextView>(R.id.transfer_progress_title)
        title.setText(R.string.phone_clone_sending)
        val adapter = TransferSendProgressAdapter(context, AdapterConfig.getInstance(context))
        adapter.setAllData(handler.sentItems, null, null, null, null)
        view.findViewById<TransferRecyclerView>(R.id.transfer_progress_list).apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = TransferItemAnimator(resources.displayMetrics.widthPixels)
            this.adapter = adapter
        }
        // Delegation by adapter forwards every TransferCallback method not overridden here; each
        // override still calls the adapter first, so totalProgress is read after the update.
        handler.transferCallback = object : TransferCallback by adapter {
            override fun updateItem(bundle: Bundle) {
                adapter.updateItem(bundle)
                RestScreenManager.instance.sendProgress(adapter.totalProgress)
            }

            override fun completeItem(bundle: Bundle) {
                adapter.completeItem(bundle)
                RestScreenManager.instance.sendProgress(adapter.totalProgress)
            }

            override fun completeAllItem(bundle: Bundle) {
                adapter.completeAllItem(bundle)
                // A missing is_success key reads as false and gives the failure title.
                title.setText(if (bundle.getBoolean("is_success")) R.string.phone_clone_send_done else R.string.phone_clone_transfer_failed)
                RestScreenManager.instance.endRestScreen()
            }
        }
    }

    override fun onDestroyView() {
        // Cleared so that the handler stops calling into a view and adapter that no longer exist.
        viewModel.getSendDataHandler().transferCallback = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Leaving the sending screen ends the transfer's processor.
        if (activity?.isFinishing == true) {
            viewModel.release()
        }
        super.onDestroy()
    }
}
