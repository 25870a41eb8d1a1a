package com.oplus.backuprestore.common.event

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * Live data for one-off events (a choice to act on): each value set is handed to the observers
 * once, not again to an observer that comes later or after a configuration change.
 */
class ConsumableLiveEvent<T> : MutableLiveData<T>() {

    private var version = 0

    override fun setValue(value: T) {
        // Counts the values set. postValue also ends in setValue on the main thread, so the count
        // has no race.
        version++
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Starts at the current version, so a value set before observe is never delivered. For
        // example, at version 3 only the fourth value reaches this observer.
        var seen = version
        super.observe(owner) {
            // Drops the last value that LiveData hands again on restart or re-observe.
            if (seen != version) {
                seen = version
                observer.onChanged(it)
            }
        }
    }
}
