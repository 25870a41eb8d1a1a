package com.oplus.third.acttivity.fragment

import com.oplus.phoneclone.activity.fragment.BaseMainFragment

/**
 * The home page of a device that takes the new-device flow; its choices reach [listener].
 */
class ThirdFragment(listener: Listener) : BaseMainFragment(listener)
