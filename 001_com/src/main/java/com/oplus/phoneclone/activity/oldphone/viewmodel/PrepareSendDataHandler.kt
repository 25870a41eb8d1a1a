package com.oplus.phoneclone.activity.oldphone.viewmodel

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.plugin.filter.FilterMessage
import com.coloros.changeover.msg.ClientCallbackAdapter
import com.coloros.changeover.msg.Message
import com.ixlalor.backup.sdk.v2.host.PluginInfo
import com.ixlalor.backup.sdk.v2.host.listener.BRListener.ProgressConstants.Helper
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.ixlalor.changeover.oldphone.ChangeOverBackupActivity
import com.ixlalor.changeover.plugin.ios.ical.ICalBRPluginService
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.SizeFormatter
import com.oplus.foundation.TransferCallback
import com.oplus.foundation.model.DataItem
import com.oplus.foundation.model.GroupItem
import com.oplus.phoneclone.processor.PhoneCloneProcessor
import com.oplus.phoneclone.utils.PrivacyDataContainer
import com.oplus.phoneclone.processor.ProcessorFactory
import factory.HandlerFactory
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import transfer.BundleSender
import transfer.TransferStateHelper

/**
 * The old phone's send handler: looks up what its plugins can send (grouped for the choose-data
 * page), runs the start steps, sends the chosen data through the phone clone processor and hands
 * the processor's progress to the progress list ([transferCallback]) on the main thread.
 */
class PrepareSendDataHandler : BundleSender {

    companion object {
        private const val TAG = "PrepareSendDataHandler"
        /**
         * The key this handler is removed under from HandlerFactory on release.
         */
        const val KIND = 1
        const val CONNECTED = 1
        const val DISCONNECTED = 3

        /** Transfer mode: over the new phone's hotspot. */
        const val TRANSFER_MODE_WIFI = 1

        private const val GROUP_FILES = "1"
        private const val GROUP_PERSONAL = "8"
        private const val GROUP_SYSTEM = "15"
        private const val FILES_PLUGIN = "560"
        private const val APPS_PLUGIN = ChangeOverBackupActivity.TYPE_APPLICATION

        /**
         * The group each type is offered in, by the list's group keys (personal data, photos, videos,
         * audio, apps); other types are system data.
         */
        @JvmField
        val GROUPS = mapOf("1" to GROUP_PERSONAL, "2" to GROUP_PERSONAL, "272" to GROUP_PERSONAL,
            "8" to GROUP_PERSONAL, "818001" to GROUP_PERSONAL, "818002" to GROUP_PERSONAL, "818003" to GROUP_PERSONAL,
            "818004" to GROUP_PERSONAL, "818005" to GROUP_PERSONAL, "818007" to "4", "818009" to "5", "818008" to "6",
            APPS_PLUGIN to "9")

        /** The groups in the order the page lists them; the media groups count their files. */
        private val GROUP_ORDER = listOf(GROUP_PERSONAL, "4", "5", "6", GROUP_FILES, "9", GROUP_SYSTEM)
        private val FILE_GROUPS = setOf("4", "5", "6")

        /** The code book, the special item the data list asks about (hasUnselectedSpecialItem). */
        private const val CODEBOOK_PLUGIN = "1290"
    }

    private val context = BackupRestoreApplication.getAppContext()
    /**
     * Created and attached on first use, so constructing the handler touches no processor.
     */
    private val processor: PhoneCloneProcessor by lazy { attach() }
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Connection and MTP states replay the last value to late collectors. Start steps are not
     * replayed: with no collector they are lost, and the buffer lets tryEmit queue up to 8 for a
     * slow one.
     */
    val connectionStateFlow = MutableSharedFlow<Int>(replay = 1)
    val startStateFlow = MutableSharedFlow<StartState>(extraBufferCapacity = 8)
    val mtpStateFlow = MutableSharedFlow<Int>(replay = 1)

    /** The groups of data to choose from, null until looked up. */
    val groupsFlow = MutableStateFlow<List<GroupItem>?>(null)

    /**
     * Set by the pages and read only inside the posted actions, so a cleared callback drops
     * pending updates.
     */
    @Volatile
    var transferCallback: TransferCallback? = null

    private val plugins = LinkedHashMap<String, PluginInfo>()
    private var shouldTransferCloneData = true

    /**
     * Written by the choose-data page and read by the storage check.
     */
    @Volatile
    private var selectedSize = 0L

    private val sessionCallback = object : ClientCallbackAdapter() {
        override fun onConnected() {
            connectionStateFlow.tryEmit(CONNECTED)
        }

        override fun onDisconnected() {
            connectionStateFlow.tryEmit(DISCONNECTED)
        }
    }

    /** The old phone's processor, told to hand its progress here. */
    private fun attach(): PhoneCloneProcessor = ProcessorFactory.create(context, 0).also {
        it.session.addCallback(sessionCallback)
        it.bundleSender = this
        // Seeds the replayed state, so collectors get a value before any session callback fires.
        connectionStateFlow.tryEmit(if (it.isConnected()) CONNECTED else DISCONNECTED)
    }

    fun isConnected(): Boolean = processor.isConnected()

    /**
     * Ready means connected, data looked up, and no transfer running.
     */
    fun isReadyToSend(): Boolean = isConnected() && groupsFlow.value != null &&
        TransferStateHelper.getInstance().getState() != TransferStateHelper.STATE_TRANSFERRING

    /** Looks up what each plugin can send and groups it for the choose-data page. */
    fun loadData() {
        val previews = LinkedHashMap<String, Bundle>()
        // Rebuilt on every lookup. A repeated uniqueID keeps its first position but holds the
        // later plugin.
        plugins.clear()
        processor.getPluginList().forEach { plugins[it.uniqueID] = it }
        // Both callbacks lock previews, so grouping never reads the map while a preview is being
        // stored.
        processor.previewPlugins(plugins.values.toList(), { plugin, bundle -> synchronized(previews) { previews[plugin.uniqueID] = bundle } }) {
            groupsFlow.value = synchronized(previews) { group(previews) }
        }
    }

    private fun group(previews: Map<String, Bundle>): List<GroupItem> {
        // Every group is created in page order up front; empty ones are dropped at the end.
        val groups = GROUP_ORDER.associateWith { GroupItem(it, it in FILE_GROUPS) }
        plugins.keys.forEach { id ->
            // The cloud-account calendar import: its backup side has nothing of this phone to send.
            if (id == ICalBRPluginService.UNIQUE_ID) return@forEach
            // A plugin that sent no preview is still offered, with the count 0 default. Files and
            // apps without a preview list offer nothing.
            val preview = previews[id] ?: Bundle()
            // The files and the apps are offered one by one, as their plugin's preview lists them.
            if (id == FILES_PLUGIN || id == APPS_PLUGIN) {
                Helper.getPreviewList(preview)?.forEach { entry ->
                    groups.getValue(GROUPS[id] ?: GROUP_FILES).dataList.add(DataItem(id).apply {
                        title = Helper.getPreviewListItemTitle(entry) ?: ""
                        // The title doubles as the path, because startSend sends it back as the
                        // chosen file's preview_list_item_title.
                        path = title
                        packageName = Helper.getPreviewListItemPackage(entry) ?: ""
                        // An entry's size is its data plus its cache.
                        size = Helper.getPreviewListItemSubDataSize(entry) + Helper.getPreviewListItemSubCacheSize(entry)
                        maxCount = 1
                    })
                }
                return@forEach
            }
            val item = DataItem(id).apply {
                title = titleOf(id)
                maxCount = Helper.getMaxCount(preview, 0)
                size = Helper.getPreviewDataSize(preview)
                subTitle = context.getString(R.string.unit_system, maxCount.toString()) + "    " +
                    SizeFormatter.formatSize(context, size)
            }
            // Types not in GROUPS fall into system data.
            groups.getValue(GROUPS[id] ?: GROUP_SYSTEM).dataList.add(item)
        }
        return groups.values.filter { it.dataList.isNotEmpty() }.onEach { it.status = 1 }
    }

    /**
     * A title containing % gets the id filled in; unknown ids without a title fall back to the
     * generic one.
     */
    private fun titleOf(id: String): String = context.getString(when (id) {
        "1", "818001" -> R.string.plugin_title_contacts
        "2" -> R.string.plugin_title_messages
        "272", "818002" -> R.string.plugin_title_call_log
        "8", "818004", "784" -> R.string.plugin_title_calendar
        else -> ChangeOverBackupActivity.TITLES[id] ?: R.string.plugin_title_other
    }).let { if (it.contains("%")) String.format(it, id) else it }

    /** The title of an item's type: the chosen files are documents, the chosen apps apps. */
    private fun typeTitle(item: DataItem): String = when (item.id) {
        FILES_PLUGIN -> context.getString(R.string.group_title_documents)
        APPS_PLUGIN -> titleOf(item.id)
        else -> item.title
    }

    /** The items of the last send, as the progress list shows them. */
    var sentItems = ArrayList<DataItem>()
        private set

    /**
     * Sends the chosen items: one plugin each, the files plugin with the chosen files, the apps
     * plugin with the chosen apps' packages.
     */
    fun startSend(selected: List<GroupItem>) {
        // Replaced before the processor starts, so the progress page opened afterwards shows this
        // send's items.
        sentItems = sendItems(selected)
        val chosen = LinkedHashMap<String, PluginInfo>()
        val titles = HashMap<String, String>()
        val files = ArrayList<Bundle>()
        val packages = ArrayList<String>()
        // Only checked items are sent. Items whose plugin wasn't found by the last lookup are
        // skipped.
        selected.flatMap { it.dataList }.filter { it.checked }.forEach { item ->
            val plugin = plugins[item.id] ?: return@forEach
            // Keyed by plugin id, so many chosen files or apps collapse into one plugin entry with
            // their list in its params.
            chosen[item.id] = plugin
            titles[item.id] = typeTitle(item)
            if (item.id == FILES_PLUGIN) {
                files.add(Bundle().apply { putString("preview_list_item_title", item.path) })
            }
            if (item.id == APPS_PLUGIN) packages.add(item.packageName)
        }
        if (files.isNotEmpty()) {
            chosen[FILES_PLUGIN]?.params = Bundle().apply { putParcelableArrayList("preview_selected_list", files) }
        }
        // This replaces the apps plugin's params when it was chosen and does nothing when it
        // wasn't.
        chosen[APPS_PLUGIN]?.params = Bundle().apply { putStringArray("params", packages.toTypedArray()) }
        LogUtils.i(TAG, "startSend ${chosen.keys} cloneData=$shouldTransferCloneData")
        processor.startSend(chosen, titles)
    }

    /** The items as the progress list shows them, one per chosen plugin. */
    private fun sendItems(selected: List<GroupItem>): ArrayList<DataItem> {
        val items = LinkedHashMap<String, DataItem>()
        selected.flatMap { it.dataList }.filter { it.checked }.forEach { item ->
            val shown = items.getOrPut(item.id) { DataItem(item.id).apply { title = typeTitle(item) } }
            // A file counts as one and other types add their own count. For example, three chosen
            // files of 2 MB each show count 3 and 6 MB.
            shown.maxCount += if (item.id == FILES_PLUGIN) 1 else item.maxCount
            shown.size += item.size
        }
        return ArrayList(items.values)
    }

    /**
     * Goes through the start steps from [state] on, emitting each; the page sends at START. The
     * data cover check waits there: the page asks the user (the panel of what will not be
     * transferred) and goes on from CHECK_HIGHER_VERSION, or cancels.
     */
    fun handleStartState(state: StartState) {
        // The cover check is emitted alone and the walk stops; the panel's answer decides how to
        // go on.
        if (state == StartState.CHECK_DATA_COVER) {
            startStateFlow.tryEmit(state)
            return
        }
        val steps = StartState.values()
        // The walk runs from state up to, but not including, CANCELED. CHECK_HIGHER_VERSION emits
        // it and then START; START emits only START; CANCELED emits nothing.
        steps.drop(state.ordinal).takeWhile { it != StartState.CANCELED }.forEach { startStateFlow.tryEmit(it) }
    }

    /** The user kept the new phone's data: the start is cancelled. */
    fun cancelCoverData() {
        startStateFlow.tryEmit(StartState.CANCELED)
    }

    /** Compares the chosen data's size with the new phone's storage. */
    fun checkEnoughSize() {
        // Unknown storage skips the check, and a reported 0 passes as well. Space 500 with 800
        // chosen cancels; space 800 does not.
        val space = processor.session.capabilities?.storageSpace ?: return
        if (space in 1 until selectedSize) {
            LogUtils.w(TAG, "checkEnoughSize: $selectedSize needed, new phone has $space")
            startStateFlow.tryEmit(StartState.CANCELED)
        }
    }

    fun setSelectedSize(size: Long) {
        selectedSize = size
    }

    fun computeTransferMode(): Int = TRANSFER_MODE_WIFI

    fun updateShouldTransferCloneData(shouldTransfer: Boolean) {
        shouldTransferCloneData = shouldTransfer
    }

    /** Unchecks the code book; true when it was chosen. */
    suspend fun removeCodeBook(): Boolean? = uncheck(setOf(CODEBOOK_PLUGIN))

    /** Unchecks the private data; true when some was chosen. */
    suspend fun removePrivateData(): Boolean? = uncheck(PrivacyDataContainer.dataTypes)

    private fun uncheck(ids: Set<String>): Boolean? {
        // Returns null while the data is not looked up. Items are unchecked in place and
        // groupsFlow is not re-emitted.
        val groups = groupsFlow.value ?: return null
        val chosen = groups.flatMap { it.dataList }.filter { it.checked && it.id in ids }
        chosen.forEach { it.checked = false }
        return chosen.isNotEmpty()
    }

    /** Drops the before-prepare filter from the processor's chain. */
    fun removeFilter() {
        processor.getFilterChain().remove(PhoneCloneBeforePrepareDataFilter.TAG)
    }

    /** Sends a message to the new phone. */
    fun sendMessage(message: FilterMessage) {
        (message as? Message)?.let { processor.send(it) }
    }

    /** The transfer's pages are gone: the processor and this handler end. */
    fun release() {
        // Order: stop hearing the session, drop this handler from the factory, then release the
        // processor.
        processor.session.removeCallback(sessionCallback)
        HandlerFactory.remove(KIND)
        ProcessorFactory.release(0)
    }

    private fun post(action: TransferCallback.() -> Unit) {
        // Every processor callback moves to the main thread and reads transferCallback only when
        // it runs there.
        mainHandler.post { transferCallback?.action() }
    }

    override fun sendPluginStart(data: Bundle) = post { startItem(data) }

    override fun sendPluginProgress(data: Bundle) = post { updateItem(data) }

    override fun sendAppProgress(data: Bundle) = post { updateAppItem(data) }

    override fun sendPluginEnd(data: Bundle) = post { completeItem(data) }

    override fun sendAllEnd(data: Bundle) = post { completeAllItem(data) }
}
