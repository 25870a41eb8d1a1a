/*
 * Preference row whose assignment view can be hidden: setAssignmentVisible stores a flag and asks
 * for a rebind, and binding applies it.
 */
package com.oplus.phoneclone.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.preference.PreferenceViewHolder
import com.garberex.appcompat.preference.COUIPreference
import com.ixlalor.backuprestore.R

class OplusBasePreference(context: Context?, attrs: AttributeSet?) : COUIPreference(context, attrs) {
    /**
     * Starts shown.
     */
    private var visible = true

    fun setAssignmentVisible(visible: Boolean) {
        this.visible = visible
        // Triggers a rebind so onBindViewHolder reapplies the flag.
        notifyChanged()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The bound layout must contain R.id.assignment, because the result is used without a null
        // check.
        val view = holder.findViewById(R.id.assignment)
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
