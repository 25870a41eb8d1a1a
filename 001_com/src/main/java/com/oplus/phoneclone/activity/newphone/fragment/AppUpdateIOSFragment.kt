/*
 * Fills the shared app store list layout with the iPhone-import texts and a plain list of apps
 * from BigSizeDataHolder, where each row opens that app's market page through MarketAppDistCompat.
 * The positive button moves on by emitting a navigation action into the activity-scoped
 * PhoneCloneAppStoreViewModel. The negative button is hidden, so this page has a single way
 * forward.
 */
package com.oplus.phoneclone.activity.newphone.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oplus.backuprestore.R
import com.oplus.backuprestore.compat.market.MarketAppDistCompat
import com.oplus.foundation.utils.BigSizeDataHolder
import com.oplus.phoneclone.activity.newphone.viewmodel.PhoneCloneAppStoreViewModel
import kotlinx.coroutines.launch

/**
 * The app store page after an import from an iPhone: the Android versions of the iPhone's apps
 * that are not installed yet, each opening its market page; next comes the necessary-apps page.
 */
class AppUpdateIOSFragment : Fragment() {

    /**
     * Shared with the host activity, so this page and the activity use the same destinationFlow.
     */
    private val storeViewModel by activityViewModels<PhoneCloneAppStoreViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_app_store_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.requireViewById<TextView>(R.id.app_store_title).setText(R.string.app_update_ios_title)
        view.requireViewById<TextView>(R.id.app_store_summary).setText(R.string.app_update_ios_summary)
        view.requireViewById<RecyclerView>(R.id.app_store_list).apply {
            layoutManager = LinearLayoutManager(context)
            // Each entry is a list whose index 0 is shown as the row text and whose index 1 is the
            // package opened in the market.
            adapter = AppAdapter(BigSizeDataHolder.getFilteredAppLists())
        }
        view.requireViewById<Button>(R.id.app_store_positive).apply {
            setText(R.string.app_update_ios_next)
            setOnClickListener {
                viewLifecycleOwner.lifecycleScope.launch {
                    // emit is a suspending call, so it runs in the view's lifecycle scope, which
                    // cancels it if the view is destroyed first.
                    storeViewModel.destinationFlow.emit(R.id.action_appUpdateIOSFragment_to_necessaryAppFragment)
                }
            }
        }
        // Hidden because this page offers no skip; NecessaryAppFragment uses the same layout and
        // shows this button.
        view.requireViewById<View>(R.id.app_store_negative).visibility = View.GONE
    }

    /** Rows of [apps], each the app's name and package. */
    private class AppAdapter(private val apps: List<List<String>>) : RecyclerView.Adapter<AppAdapter.VH>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

        override fun onBindViewHolder(holder: VH, position: Int) {
            val app = apps[position]
            // Indexes 0 and 1 are read without a size check, so every entry must hold at least two
            // strings.
            holder.text.text = app[0]
            holder.text.setOnClickListener { MarketAppDistCompat.getInstance().openMarketDetail(app[1]) }
        }

        override fun getItemCount() = apps.size

        class VH(val text: TextView) : RecyclerView.ViewHolder(text)
    }
}
