/*
 * Fills the shared app store list layout with the necessary apps held by NecessaryAppViewModel,
 * one check box each, and writes every tick straight back into its item. Install collects the
 * ticked package names, hands them to applyStoreDownload and closes the host with
 * necessaryAppEntry true; skip closes it with false. Closing reports the choice through
 * PhoneCloneAppStoreActivity.setResultExtras before finish.
 */
package com.oplus.phoneclone.activity.newphone.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import appitem.NecessaryAppItem
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.SizeFormatter
import com.oplus.phoneclone.activity.newphone.PhoneCloneAppStoreActivity
import com.oplus.phoneclone.activity.newphone.viewmodel.NecessaryAppViewModel

/**
 * The app store page of the apps the market recommends to a new phone: the ticked ones are
 * installed through the market, or the page is skipped.
 */
class NecessaryAppFragment : Fragment() {

    /**
     * Scoped to this fragment rather than the activity, unlike the store view model in
     * AppUpdateIOSFragment, so it lives only as long as this page.
     */
    private val viewModel by viewModels<NecessaryAppViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_app_store_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.requireViewById<TextView>(R.id.app_store_title).setText(R.string.necessary_app_title)
        view.requireViewById<TextView>(R.id.app_store_summary).setText(R.string.necessary_app_summary)
        view.requireViewById<RecyclerView>(R.id.app_store_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = AppAdapter(viewModel.necessaryApps)
        }
        view.requireViewById<Button>(R.id.app_store_positive).apply {
            setText(R.string.necessary_app_install)
            setOnClickListener {
                // Reads the ticks from the items themselves, which the adapter's listeners keep in
                // step with the boxes; with nothing ticked, an empty list is still passed on.
                val packages = viewModel.necessaryApps.filter { it.isChecked }.map { it.packageName }
                viewModel.applyStoreDownload(packages.toMutableList(), false)
                close(necessaryAppEntry = true)
            }
        }
        view.requireViewById<Button>(R.id.app_store_negative).apply {
            setText(R.string.necessary_app_skip)
            setOnClickListener { close(necessaryAppEntry = false) }
        }
    }

    private fun close(necessaryAppEntry: Boolean) {
        (activity as? PhoneCloneAppStoreActivity)?.apply {
            setResultExtras(necessaryAppEntry = necessaryAppEntry)
            finish()
        }
    }

    private class AppAdapter(private val items: List<NecessaryAppItem>) : RecyclerView.Adapter<AppAdapter.VH>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_app_store_app, parent, false) as CheckBox)

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            // The listener is cleared first, so setting isChecked on a recycled row does not write
            // into the item the holder showed before.
            holder.box.setOnCheckedChangeListener(null)
            holder.box.text = holder.box.context.getString(
                R.string.necessary_app_item, item.info.appName, SizeFormatter.formatSize(holder.box.context, item.info.size)
            )
            holder.box.isChecked = item.isChecked
            // The listener is attached only after the box shows this item's state, so later taps
            // update this row's item.
            holder.box.setOnCheckedChangeListener { _, checked -> item.isChecked = checked }
        }

        override fun getItemCount() = items.size

        class VH(val box: CheckBox) : RecyclerView.ViewHolder(box)
    }
}
