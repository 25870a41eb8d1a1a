/*
 * Parses a permission string on one background thread into a title row followed by permission
 * rows, appends them to the shared items list, and publishes a copied snapshot to the UI. Each
 * call to parsePermissionInfo adds a section. Each call also emits the whole accumulated list,
 * even when it adds nothing. Within this class, items is changed only inside coroutines on the
 * single-thread dispatcher, so sections land in call order. onCleared shuts that dispatcher down.
 */
package com.oplus.phoneclone.activity.newphone.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.util.MarketAppUtil
import appinfo.AppPermissionInfo
import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class MarketDistAppPermViewModel : ViewModel() {
    /**
     * Replay 1 gives a late collector the latest snapshot, and DROP_OLDEST means emit never
     * suspends.
     */
    private val updates =
        MutableSharedFlow<List<AppPermissionInfo>>(1, 1, BufferOverflow.DROP_OLDEST)
    /**
     * Collectors skip a snapshot equal to the one they saw just before.
     */
    val uiFlow: Flow<List<AppPermissionInfo>> by lazy { updates.asSharedFlow().distinctUntilChanged() }
    val items = mutableListOf<AppPermissionInfo>()
    /**
     * One thread runs queued parses one at a time, so two calls never mutate items at once.
     */
    val dispatcher: ExecutorCoroutineDispatcher by lazy { Executors.newSingleThreadExecutor().asCoroutineDispatcher() }

    fun parsePermissionInfo(context: Context, permissionStr: String?, viewType: Int) {
        viewModelScope.launch(dispatcher) {
            val subList =
                MarketAppUtil.buildPermissionItems(context, permissionStr, true)
            // The header row has an empty title and subtitle, and only viewType marks it. It is
            // added only when the parse produced at least one permission.
            val titleItem = AppPermissionInfo("", "", viewType)
            if (subList.isNotEmpty()) {
                items.add(titleItem)
                items.addAll(subList)
            }
            // Emits even when subList was empty, so the UI still gets the current list.
            copyDataItemToRefresh()
        }
    }

    /**
     * Emits a copy of the current items so collectors never see later changes to [items].
     */
    private suspend fun copyDataItemToRefresh() {
        updates.emit(mutableListOf<AppPermissionInfo>().apply {
            addAll(items.map {
                AppPermissionInfo().apply {
                    this.title = it.title
                    this.subtitle = it.subtitle
                    this.viewType = it.viewType
                }
            })
        })
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels and closes the lazy dispatcher; touching it here creates it if no parse ever ran.
        dispatcher.cancel()
        dispatcher.close()
    }

    companion object {
        const val TAG = "MarketDistAppPermViewModel"
    }
}
