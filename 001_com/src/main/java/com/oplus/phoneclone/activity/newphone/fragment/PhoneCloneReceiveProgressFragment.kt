package com.oplus.phoneclone.activity.newphone.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.backuprestore.R
import com.oplus.foundation.activity.view.TransferItemAnimator
import com.oplus.foundation.activity.view.TransferRecyclerView
import com.oplus.foundation.model.AdapterConfig
import com.oplus.phoneclone.activity.adapter.TransferReceiveProgressAdapter
import com.oplus.phoneclone.activity.newphone.viewmodel.PhoneCloneReceiveUIViewModel
import com.oplus.phoneclone.processor.PhoneCloneProcessor
import com.oplus.phoneclone.rest.RestScreenManager
import transfer.BundleSender
import transfer.TransferStateHelper

/**
 * The new phone's receiving page: one row per type the old phone sends, through receiving and
 * restoring; the screen moves on to the report once all is restored, a dropped connection is
 * told in the title.
 */
class PhoneCloneReceiveProgressFragment : Fragment() {

    /**
     * Activity-scoped, so this page uses the same processor the activity started.
     */
    private val viewModel: PhoneCloneReceiveUIViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_phone_clone_transfer_progress, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        val processor = viewModel.getProcessor()
        val title = view.findViewById<TextView>(R.id.transfer_progress_title)
        title.setText(R.string.phone_clone_receiving)
        val adapter = TransferReceiveProgressAdapter(context, AdapterConfig.getInstance(context))
        // A copy, so the adapter doesn't share the processor's list.
        adapter.setAllData(ArrayList(processor.getSelectedItems()), null, null, null, null)
        // The transfer's details screen shows this list too.
        BackupRestoreApplication.getInstance()?.setProgressAdapter(adapter)
        view.findViewById<TransferRecyclerView>(R.id.transfer_progress_list).apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = TransferItemAnimator(resources.displayMetrics.widthPixels)
            this.adapter = adapter
        }
        // The callbacks may come from any thread. Every adapter change is posted to the main
        // thread, in the order the callbacks arrived.
        val main = Handler(Looper.getMainLooper())
        val sender = object : BundleSender {
            override fun sendPluginStart(data: Bundle) {
                main.post { adapter.startItem(data) }
            }

            override fun sendPluginProgress(data: Bundle) {
                main.post {
                    adapter.updateItem(data)
                    // A type whose data has all arrived gets its row in the list.
                    if (data.getInt("state") == PhoneCloneProcessor.STATE_RECEIVED) adapter.setTransferFinished(data.getString("type"))
                    // The rest screen gets the total after every update.
                    RestScreenManager.instance.sendProgress(adapter.totalProgress)
                }
            }

            override fun sendAppProgress(data: Bundle) {
                main.post { adapter.updateAppItem(data) }
            }

            override fun sendPluginEnd(data: Bundle) {
                main.post {
                    adapter.completeItem(data)
                    RestScreenManager.instance.sendProgress(adapter.totalProgress)
                }
            }

            override fun sendAllEnd(data: Bundle) {
                main.post {
                    adapter.completeAllItem(data)
                    // Rows not in the list yet come in: all of them at once when the transfer broke off.
                    if (data.getBoolean("is_success")) adapter.onRelease() else adapter.onPrepare()
                    if (!data.getBoolean("is_success")) title.setText(R.string.phone_clone_transfer_failed)
                    // The transfer's details screen lists what came as the report gives it: each
                    // type once, with its count and size.
                    BackupRestoreApplication.getInstance()?.setProgressAdapter(
                        TransferReceiveProgressAdapter(context, AdapterConfig.getInstance(context)).apply {
                            // A separate adapter built from the result items. The list on screen
                            // keeps its own.
                            setAllData(ArrayList(processor.completeData.getResultItems()), null, null, null, null)
                            onPrepare()
                        })
                    // Ended on success and on failure alike.
                    RestScreenManager.instance.endRestScreen()
                }
            }
        }
        // Cleared in onDestroyView, so callbacks never reach a destroyed view's adapter or title.
        processor.bundleSender = sender
        // No live callbacks come after the end, so the ends are replayed from the result. The
        // posts run after onViewCreated returns.
        if (TransferStateHelper.getInstance().getState() == TransferStateHelper.STATE_FINISHED) {
            // The transfer ended before this page came: its rows end as they ended there.
            val items = processor.completeData.getResultItems()
            items.forEach {
                sender.sendPluginEnd(Bundle().apply {
                    putString("type", it.id)
                    putInt("state", it.state)
                    putInt("completedCount", it.completedCount)
                    putInt("maxCount", it.maxCount)
                })
            }
            // Success only when no item failed. An empty result counts as success.
            sender.sendAllEnd(Bundle().apply { putBoolean("is_success", items.none { it.state == PhoneCloneProcessor.STATE_FAILED }) })
        }
    }

    override fun onDestroyView() {
        // Any later callback finds no sender and leaves this view's adapter and title alone.
        viewModel.getProcessor().bundleSender = null
        super.onDestroyView()
    }
}
