/*
 * Runs the choose-data page around a send-data handler and a start-state flow, both from the
 * activity-scoped view model. The handler's groups fill a checkable adapter, and each check change
 * enables Send and reports the selected size to the handler. Send asks the view model to move
 * through its start states. When the data-cover state comes, the unsupported panel is shown: its
 * start resumes from the higher-version check and its cancel drops the cover data. Reaching START
 * with something checked removes the handler's filter, starts sending the checked list and
 * navigates to the progress page.
 */
package com.oplus.phoneclone.activity.oldphone.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.oplus.backuprestore.R
import com.oplus.foundation.activity.view.TransferRecyclerView
import com.oplus.foundation.model.AdapterConfig
import com.oplus.phoneclone.activity.adapter.PhoneCloneDataListAdapter
import com.oplus.phoneclone.activity.fragment.UnSupportTransferPanel
import com.oplus.phoneclone.activity.oldphone.viewmodel.PhoneCloneBeforePrepareDataFilter
import com.oplus.phoneclone.activity.oldphone.viewmodel.PhoneClonePrepareDataViewModel
import com.oplus.phoneclone.activity.oldphone.viewmodel.StartState
import com.oplus.phoneclone.processor.ProcessorFactory
import kotlinx.coroutines.launch

/**
 * The old phone's choose-data page: the data its plugins can send, grouped, to check; Send (on
 * once something is checked) goes through the start steps, showing what will not be transferred
 * first, and sends.
 */
class PhoneClonePrepareDataFragment : Fragment() {

    private val viewModel: PhoneClonePrepareDataViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_phone_clone_prepare_data, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        val handler = viewModel.getSendDataHandler()
        val send = view.findViewById<Button>(R.id.prepare_data_send)
        val adapter = PhoneCloneDataListAdapter(context, AdapterConfig.getInstance(context))
        adapter.setCheckable(true)
        // A group header opens the group: its types, each with its count and size.
        adapter.setGroupItemListener { adapter.toggleGroup(it) }
        // This runs after every selection change, so Send stays off while nothing is checked.
        adapter.setActionCallback {
            send.isEnabled = adapter.hasAnySelected()
            handler.setSelectedSize(adapter.selectedSize)
        }
        view.findViewById<TransferRecyclerView>(R.id.prepare_data_list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // The new phone's messages before the transfer (versions, the app exchange) reach this
        // page's filter.
        ProcessorFactory.create(context, 0).getFilterChain()
            .putFilter(PhoneCloneBeforePrepareDataFilter.TAG, PhoneCloneBeforePrepareDataFilter(viewModel.viewModelScope))
        // This is called without a state, unlike the panel's start button, which resumes at
        // CHECK_HIGHER_VERSION.
        send.setOnClickListener { viewModel.moveToStartState() }
        val unSupportPanel = UnSupportTransferPanel(requireActivity(), object : UnSupportTransferPanel.PanelCallback {
            override fun onStartTransfer() = viewModel.moveToStartState(StartState.CHECK_HIGHER_VERSION)

            override fun cancel() = viewModel.cancelCoverData()
        }, false, false)
        viewLifecycleOwner.lifecycleScope.launch {
            // Null means no groups are loaded yet, so the list is left alone. Each non-null list
            // replaces the adapter's data in full, and Send is re-checked against it.
            handler.groupsFlow.collect { groups ->
                groups ?: return@collect
                adapter.setData(groups, false)
                adapter.notifyDataSetChanged()
                send.isEnabled = adapter.hasAnySelected()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.startStateFlow.collect {
                // START also needs a checked item, so a START reached with nothing selected sends
                // nothing and stays on this page.
                if (it == StartState.CHECK_DATA_COVER) {
                    unSupportPanel.showPanel(false)
                } else if (it == StartState.START && adapter.hasAnySelected()) {
                    // The filter is removed first, then sending starts with the checked list, then
                    // the page moves on, in that order.
                    handler.removeFilter()
                    handler.startSend(adapter.getSelectedDataList(false))
                    findNavController().navigate(R.id.action_phoneClonePrepareDataFragment_to_phoneCloneSendProgressFragment)
                }
            }
        }
        // Loads only when no groups are held yet, so a re-created view reuses the groups in the
        // activity-scoped view model instead of loading them again.
        if (handler.groupsFlow.value == null) {
            handler.loadData()
        }
    }
}
