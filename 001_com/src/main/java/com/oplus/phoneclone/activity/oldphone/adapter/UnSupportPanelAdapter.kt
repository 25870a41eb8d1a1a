package com.oplus.phoneclone.activity.oldphone.adapter

import android.app.Activity
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.checkbox.COUICheckBox
import com.oplus.backuprestore.R
import com.oplus.phoneclone.activity.fragment.UnSupportTransferPanel

/**
 * The rows of the panel of what a transfer cannot take: a heading for the data that is not
 * migrated (when [notMigratedEnabled]), the data that will be replaced on the new phone (the first
 * row, checked, when [coverItemAdded]), then one row per kind of data that stays behind.
 */
class UnSupportPanelAdapter(
    private val activity: Activity,
    private val items: List<UnSupportTransferPanel.PanelItem>,
    private val coverItemAdded: Boolean,
    private val notMigratedEnabled: Boolean
) : RecyclerView.Adapter<UnSupportPanelAdapter.PanelHolder>() {

    class PanelHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.unsupport_item_icon)
        val title: TextView = view.findViewById(R.id.unsupport_item_title)
        val subtitle: TextView = view.findViewById(R.id.unsupport_item_subtitle)
        val check: COUICheckBox = view.findViewById(R.id.unsupport_item_check)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PanelHolder =
        PanelHolder(LayoutInflater.from(activity).inflate(R.layout.item_unsupport_panel, parent, false))

    /**
     * Every property is set on each bind, hidden ones included, because holders are reused and
     * would otherwise keep a previous row's icon or checkbox.
     */
    override fun onBindViewHolder(holder: PanelHolder, position: Int) {
        val item = items[position]
        holder.title.setText(item.titleRes)
        holder.subtitle.setText(item.subtitleRes)
        // Headers are bold only while the not-migrated heading is on; otherwise they look like
        // ordinary rows.
        holder.title.setTypeface(null, if (item.header && notMigratedEnabled) Typeface.BOLD else Typeface.NORMAL)
        // An iconRes of 0 means no icon, so the view is hidden rather than left with a recycled
        // image.
        holder.icon.visibility = if (item.iconRes == 0) View.GONE else View.VISIBLE
        if (item.iconRes != 0) {
            holder.icon.setImageResource(item.iconRes)
        }
        // The check shows only on the first row, only for a checkable item, and only when the
        // cover item was added. It is disabled on every row, so it displays the state and can't be
        // toggled.
        val cover = item.checkable && coverItemAdded && position == 0
        holder.check.visibility = if (cover) View.VISIBLE else View.GONE
        holder.check.isChecked = cover
        holder.check.isEnabled = false
    }

    override fun getItemCount(): Int = items.size
}
