package com.oplus.phoneclone.activity.oldphone.fragment

import androidx.fragment.app.Fragment
import com.oplus.backuprestore.R

/**
 * The old phone's page while the user enters this phone's lock screen on the new phone; the
 * account screen moves on when the new phone sends it to check.
 */
class PhoneCloneWaitLockFragment : Fragment(R.layout.phone_clone_wait_lock_fragment)
