package com.oplus.phoneclone.activity.newphone.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.oplus.backuprestore.R

/**
 * The new phone's last page after the report: a welcome to the new phone, and a button that
 * leaves the transfer screen.
 */
class PhoneCloneWelcomeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_phone_clone_welcome, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Finishes the whole screen rather than going back a page. It does nothing once the
        // fragment is detached.
        view.findViewById<Button>(R.id.welcome_start).setOnClickListener { activity?.finish() }
    }
}
