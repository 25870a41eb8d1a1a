package com.oplus.phoneclone.activity.oldphone.viewmodel

/**
 * The progress of the old phone's preparing steps: how many there are and whether they are done.
 */
class ProgressState(val total: Int, val completed: Boolean)
