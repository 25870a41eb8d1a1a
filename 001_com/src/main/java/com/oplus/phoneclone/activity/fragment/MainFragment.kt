package com.oplus.phoneclone.activity.fragment

/**
 * The home page of every other device; its choices reach [listener].
 */
class MainFragment(listener: Listener) : BaseMainFragment(listener)
