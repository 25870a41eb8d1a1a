/*
 * Drives the connecting page. It reads the hotspot name, key and 5 GHz flag from the activity's
 * intent, then collects the view model's connectResult: SUCCESS navigates to the data page, and
 * FAILURE shows the error text and a retry button. The first attempt starts only on a fresh
 * creation. If the connection engine already reports a connection, the result is set to SUCCESS at
 * once; otherwise a delayed connect is requested. Retry hides itself and calls connect directly
 * with the same hotspot data.
 */
package com.oplus.phoneclone.activity.oldphone.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.phoneclone.activity.oldphone.viewmodel.PhoneCloneConnectingViewModel
import connection.ApInfo
import engine.ConnectionEngine
import kotlinx.coroutines.launch

/**
 * The old phone's first sending page: joins the new phone's hotspot from the scanned code (the
 * screen's extras apName, apKey, support_5g) and opens the transfer session, then goes on to
 * choosing the data; a failed attempt can be tried again.
 */
class PhoneCloneConnectingFragment : Fragment() {

    companion object {
        private const val TAG = "PhoneCloneConnectingFragment"
    }

    private val viewModel: PhoneCloneConnectingViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_phone_clone_connecting, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val intent = requireActivity().intent
        // A missing name becomes an empty string, while the key stays nullable and is passed on as
        // it came.
        val ap = ApInfo(intent.getStringExtra("apName") ?: "", intent.getStringExtra("apKey"))
        val is5G = intent.getBooleanExtra("support_5g", false)
        val state = view.findViewById<TextView>(R.id.connecting_state)
        val retry = view.findViewById<Button>(R.id.connecting_retry)
        retry.setOnClickListener {
            retry.visibility = View.GONE
            state.setText(R.string.phone_clone_connecting)
            viewModel.connect(ap, is5G)
        }
        // Collection runs in the view's lifecycle scope and stops with the view; a value other
        // than SUCCESS or FAILURE falls through the when and changes nothing.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.connectResult.collect {
                LogUtils.d(TAG, "connectResult $it")
                when (it) {
                    PhoneCloneConnectingViewModel.SUCCESS -> findNavController().navigate(
                        R.id.action_phoneCloneConnectingFragment_to_phoneClonePrepareDataFragment
                    )

                    PhoneCloneConnectingViewModel.FAILURE -> {
                        state.setText(R.string.phone_clone_connect_failed)
                        retry.visibility = View.VISIBLE
                    }
                }
            }
        }
        // This is skipped when the page is re-created from saved state, so a rotation does not
        // start a second connection attempt.
        if (savedInstanceState == null) {
            // The scan screen may have connected already (manual join in the Wi-Fi settings).
            if (ConnectionEngine.getInstance().isConnected()) {
                viewModel.connectResult.value = PhoneCloneConnectingViewModel.SUCCESS
            } else {
                viewModel.startConnectDelay(ap, is5G)
            }
        }
    }
}
