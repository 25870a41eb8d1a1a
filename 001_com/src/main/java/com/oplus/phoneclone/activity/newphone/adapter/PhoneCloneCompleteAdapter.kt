package com.oplus.phoneclone.activity.newphone.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.oplus.backuprestore.R
import com.oplus.foundation.model.DataItem
import com.oplus.phoneclone.activity.newphone.viewmodel.PhoneCloneReceiveUIViewModel
import com.oplus.phoneclone.processor.PhoneCloneProcessor
import common.base.transfer.version.VersionInfo
import transfer.DataTransferData

/**
 * The new phone's report list: the phone the data came from, one row per data type with what was
 * restored, and the code book row when the code book came along (it asks for the lock screen
 * before the code book can be used).
 */
class PhoneCloneCompleteAdapter(private val context: Context, private val supportCodebook: Boolean) :
    RecyclerView.Adapter<PhoneCloneCompleteAdapter.RowHolder>() {

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.complete_row_title)
        val summary: TextView = view.findViewById(R.id.complete_row_summary)
    }

    private val rows = ArrayList<Pair<String, String>>()
    private var codebookPosition = RecyclerView.NO_POSITION

    fun setData(data: DataTransferData, phoneInfo: VersionInfo?, resultItems: List<DataItem>) {
        rows.clear()
        phoneInfo?.model?.let { rows.add(context.getString(R.string.phone_clone_complete_phone, it) to "") }
        resultItems.forEach { item ->
            rows.add(item.title to if (item.state == PhoneCloneProcessor.STATE_FAILED) {
                context.getString(R.string.phone_clone_complete_row_failed)
            } else {
                context.getString(R.string.phone_clone_complete_row_done, item.completedCount)
            })
        }
        codebookPosition = if (supportCodebook) rows.size else RecyclerView.NO_POSITION
        if (supportCodebook) {
            rows.add(context.getString(R.string.phone_clone_codebook_title) to "")
        }
        notifyDataSetChanged()
    }

    fun getCodebookPosition(): Int = codebookPosition

    private fun isCodebookVerified(): Boolean = (context as? ComponentActivity)
        ?.let { ViewModelProvider(it)[PhoneCloneReceiveUIViewModel::class.java].isCodebookVerified() } ?: false

    /** Whether the code book still waits for the lock screen check. */
    fun isCodebookNeedVerify(holder: RecyclerView.ViewHolder?): Boolean = supportCodebook && !isCodebookVerified()

    /** Shows the code book row's state again (after the lock screen check). */
    fun refreshCodebookItem(holder: RecyclerView.ViewHolder?) {
        if (codebookPosition != RecyclerView.NO_POSITION) notifyItemChanged(codebookPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_phone_clone_complete_row, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val (title, summary) = rows[position]
        holder.title.text = title
        holder.summary.text = if (position == codebookPosition) {
            context.getString(if (isCodebookVerified()) R.string.phone_clone_codebook_ready else R.string.phone_clone_codebook_verify)
        } else summary
        holder.itemView.id = if (position == codebookPosition) R.id.codebook_tips_layout else View.NO_ID
    }

    override fun getItemCount(): Int = rows.size
}
