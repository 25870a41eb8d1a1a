package com.oplus.phoneclone.processor

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import app.backup.util.StoragePaths
import app.media.SettingsHelper
import app.plugin.filter.FilterChain
import com.coloros.changeover.msg.CommandMessage
import com.coloros.changeover.msg.FileMessage
import com.coloros.changeover.msg.Message
import com.coloros.changeover.msg.MessageFactory
import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig
import com.ixlalor.backup.sdk.v2.host.PluginInfo
import com.ixlalor.backup.sdk.v2.host.listener.BRListener.ProgressConstants.Helper
import com.ixlalor.backuprestore.utils.SDCardUtils
import com.ixlalor.changeover.OPChangeOverSuccessActivity
import com.ixlalor.changeover.oldphone.ChangeOverBackupActivity
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.os.OSVersionCompat
import com.oplus.foundation.helper.DataHelper
import com.oplus.foundation.model.DataItem
import com.oplus.phoneclone.activity.history.CloneHistoryManager
import com.oplus.phoneclone.utils.ReceiveBreakRestoreUtils
import json.AppListJsonUtil
import lib.clone.core.transfer.server.ClientFileServer
import transfer.BundleSender
import transfer.DataTransferData
import transfer.TransferStateHelper
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The phone clone transfer of one side. The old phone ([TYPE_SEND]) backs up the chosen plugins
 * into its folder and sends each plugin's files, then tells the new phone that the plugin's data
 * is there ([COMMAND_PLUGIN_SENT]); the new phone ([TYPE_RECEIVE]) then restores that plugin from
 * its own folder through the same plugin service, answers [COMMAND_RESTORE_STARTED] once the
 * plugin has prepared (a plugin that takes its files live from the session waits for
 * [COMMAND_PLUGIN_END]) and [COMMAND_RESTORE_END] with the result. The items' progress goes to
 * [bundleSender] ("type", "state", "maxCount", "completedCount"; states 0 waiting, 5 sending or
 * receiving, 9 received, 2 restoring, 7 sent, 4 restored, 10 failed); the filters hear
 * onStateChanged with [app.plugin.filter.PluginFilter.STATE_STARTED] when the transfer starts and
 * STATE_FINISHED when it ends, with [FilterChain.ExtraKeys.EXCEPTION_ID] when it failed.
 */
class PhoneCloneProcessor(context: Context, private val type: Int) : Processor(context, type) {

    /**
     * The item states below are the "state" values that bundleSender gets and that the result
     * items keep.
     */
    companion object {
        private const val TAG = "PhoneCloneProcessor"
        const val TYPE_SEND = 0
        const val TYPE_RECEIVE = 1

        /**
         * Old to new phone: the chosen plugin ids (JSON list), their titles (JSON object), and the
         * old phone's Android release and OS version, which restore plugins read from their config.
         */
        const val COMMAND_SELECTED_TYPES = 9

        /** Old to new phone: a plugin's data is sent: [id, count, id]. */
        const val COMMAND_PLUGIN_SENT = 5

        /** Old to new phone: a plugin ended: [id, id]. */
        const val COMMAND_PLUGIN_END = 3

        /** New to old phone: the plugin's restore runs: [id]. */
        const val COMMAND_RESTORE_STARTED = 11

        /** New to old phone: the plugin's restore ended: [id, "true" when it succeeded]. */
        const val COMMAND_RESTORE_END = 12

        /** FileMessage source of the files a plugin left in its folder. */
        const val SOURCE_PLUGIN_DATA = 0

        const val STATE_WAITING = 0
        const val STATE_RESTORING = 2
        const val STATE_RESTORED = 4
        const val STATE_TRANSFERRING = 5
        const val STATE_SENT = 7
        const val STATE_RECEIVED = 9
        const val STATE_FAILED = 10

        /** EXCEPTION_ID of a transfer whose connection dropped. */
        const val ERROR_DISCONNECTED = 1

        /** Key of the transfer config: the folder the plugins back up into or restore from. */
        const val KEY_ROOT_PATH = "root_path"

        /**
         * The apps plugin: it keeps its files beside the backup folder, in the App folder
         * ([DataHelper.getAppConf]), and installs the APKs its params name.
         */
        private const val APPS_PLUGIN = ChangeOverBackupActivity.TYPE_APPLICATION

        /** The plugins that send their files themselves, by the module (source) of the files. */
        private val SOURCE_PLUGINS = mapOf(1 to "560")

        private const val ENGINE_SOURCE = "PhoneClone"
        private const val RECEIVE_FOLDER = "PhoneClone"

        /** The folder the new phone receives into. */
        @JvmStatic
        fun receiveRoot(context: Context): String =
            File(SDCardUtils.getInternalBackupPath(context) ?: context.filesDir.path, RECEIVE_FOLDER).path
    }

    /**
     * When this is null, item progress and the all-end report are dropped, because sendItem and
     * finish both skip a missing sender.
     */
    @Volatile
    var bundleSender: BundleSender? = null

    @Volatile
    private var transferConfig: Bundle? = null

    /**
     * The chosen plugin ids and their titles. begin fills it, and its keys are the full set that
     * startRestore checks "sent" against.
     */
    private val titles = ConcurrentHashMap<String, String>()
    /**
     * Items not yet ended. finishItem removes each one once, and the transfer finishes when this
     * set becomes empty.
     */
    private val pending = ConcurrentHashMap.newKeySet<String>()
    /**
     * Item count per plugin: the old phone's backup count, which the new phone receives in
     * COMMAND_PLUGIN_SENT.
     */
    private val counts = ConcurrentHashMap<String, Int>()
    /**
     * New phone: number of files received per plugin id while it is pending.
     */
    private val received = ConcurrentHashMap<String, Int>()
    /**
     * New phone: bytes received per plugin id, stored as the result item's size.
     */
    private val sizes = ConcurrentHashMap<String, Long>()
    /**
     * New phone: plugins whose COMMAND_PLUGIN_SENT has arrived.
     */
    private val sent = ConcurrentHashMap.newKeySet<String>()

    /** New phone: the apps' APKs that came (not their split APKs). */
    private val apks = ConcurrentHashMap.newKeySet<String>()

    /**
     * Replaced by every begin, so the results of an earlier transfer never mix with this one.
     */
    @Volatile
    var completeData = DataTransferData()
        private set

    override fun getProcessType(): Int = if (type == TYPE_SEND) TYPE_BACKUP else TYPE_RESTORE

    override fun getSource(): String = ENGINE_SOURCE

    /**
     * A root_path in the transfer config takes precedence. Otherwise the old phone uses the backup
     * folder and the new phone uses receiveRoot.
     */
    override fun getRootPath(): String = transferConfig?.getString(KEY_ROOT_PATH)
        ?: if (type == TYPE_SEND) StoragePaths.getBackupFolderPath() else receiveRoot(context)

    fun setTransferConfig(config: Bundle?) {
        transferConfig = config
    }

    /** Old phone: the backup starts from an empty folder, and an empty apps folder beside it. */
    override fun prepareBackup() {
        super.prepareBackup()
        // onPluginEnd sends every file under this folder, so files left from an earlier backup
        // would otherwise go out with this one.
        DataHelper.getAppConf(File(getRootPath())).parentFile?.deleteRecursively()
    }

    /** New phone: the old phone's Android release and OS version, as it sent them. */
    @Volatile
    private var oldPhoneVersions: Pair<String?, Int>? = null

    /**
     * Only the new phone sets oldPhoneVersions, on COMMAND_SELECTED_TYPES. On the old phone the
     * config is left unchanged.
     */
    override fun onConfig(config: BREngineConfig) {
        oldPhoneVersions?.let { (android, os) ->
            config.bundle.putString(BREngineConfig.OLD_PHONE_ANDROID_VERSION, android)
            config.bundle.putInt(BREngineConfig.OLD_PHONE_OS_VERSION, os)
        }
    }

    /** The chosen types with their titles, in the order the old phone sent them. */
    fun getSelectedItems(): List<DataItem> = titles.map { (id, title) ->
        DataItem(id).apply { this.title = title }
    }

    /**
     * Non-null while a preview runs. onPluginEnd then sends nothing, and onAllEnd runs onDone
     * instead of the base all-end.
     */
    @Volatile
    private var previewing: Pair<(PluginInfo, Bundle) -> Unit, () -> Unit>? = null

    /**
     * Old phone: asks the plugins what they would send; [onPreview] gets each plugin's preview
     * (count, size, choosable items), then [onDone] runs.
     */
    fun previewPlugins(plugins: List<PluginInfo>, onPreview: (PluginInfo, Bundle) -> Unit, onDone: () -> Unit) {
        // Set before the plugins start so that their preview callbacks already see it.
        previewing = Pair(onPreview, onDone)
        initPlugins(false, plugins.associateBy { it.uniqueID })
        preview()
    }

    override fun onPluginPreview(plugin: PluginInfo, bundle: Bundle) {
        previewing?.first?.invoke(plugin, bundle)
    }

    override fun onAllEnd(bundle: Bundle) {
        val preview = previewing
        if (preview != null) {
            // Cleared before onDone runs, so a send started from onDone ends through the normal
            // path.
            previewing = null
            preview.second()
            return
        }
        super.onAllEnd(bundle)
    }

    /** New phone: waits for the old phone on the transfer port. */
    fun prepareReceive() {
        LogUtils.i(TAG, "prepareReceive")
        // Stays true until the session connects or reports an exception (see Processor's
        // callback).
        connecting = true
        ClientFileServer.getInstance().run {
            session.setFileServer(this)
            prepare()
            start()
        }
    }

    /**
     * Old phone: sends the chosen plugins (by id, with their titles): tells the new phone what
     * comes and backs them up.
     */
    fun startSend(plugins: Map<String, PluginInfo>, titles: Map<String, String>) {
        LogUtils.i(TAG, "startSend ${plugins.keys}")
        // begin runs first so that this.titles already holds what the command sends. An id without
        // a title uses itself as its title.
        begin(plugins.keys.associateWith { titles[it] ?: it })
        // Arguments: the ids JSON, the titles JSON, the Android release, and the OS version code
        // as a string. The new phone reads a version it cannot parse as 0.
        send(MessageFactory.createCommandMessage(COMMAND_SELECTED_TYPES,
            AppListJsonUtil.toJson(plugins.keys.toList()), AppListJsonUtil.toJson(this.titles),
            Build.VERSION.RELEASE, OSVersionCompat.getInstance().getOsVersionCode().toString()))
        initPlugins(false, plugins)
        prepareBackup()
        backup()
    }

    private fun begin(selected: Map<String, String>) {
        titles.clear()
        counts.clear()
        received.clear()
        sizes.clear()
        sent.clear()
        apks.clear()
        completeData = DataTransferData()
        titles.putAll(selected)
        // Only the receiving side keeps restore break points.
        if (type == TYPE_RECEIVE) {
            // What arrives is kept as a break point until it is restored (ReceiveBreakRestoreUtils).
            ReceiveBreakRestoreUtils.clearRestoreData(context)
            ReceiveBreakRestoreUtils.setRestorePath(context, getRootPath())
        }
        // Filled last. finishItem ignores any id that is not in this set.
        pending.clear()
        pending.addAll(selected.keys)
        TransferStateHelper.getInstance().setState(TransferStateHelper.STATE_TRANSFERRING)
        // A failing filter does not stop the transfer.
        runCatching { getFilterChain().dispatchStateChange(app.plugin.filter.PluginFilter.STATE_STARTED, HashMap(), context) }
    }

    override fun onMessage(message: Message) {
        if (message is FileMessage) {
            // Every received file adds to the total size, including files that count for no
            // pending item.
            completeData.addSize(message.file.length())
            // Files from a source plugin count for its id (for example, source 1 counts for
            // "560"). All other files count for their tag, the plugin id that onPluginEnd
            // attaches.
            val id = SOURCE_PLUGINS[message.source]?.takeIf { message.source != SOURCE_PLUGIN_DATA } ?: message.tag
            if (type == TYPE_RECEIVE && id != null && pending.contains(id)) {
                // The total is not known until COMMAND_PLUGIN_SENT arrives, so the file count is
                // sent as both completed and max.
                val count = (received[id] ?: 0) + 1
                received[id] = count
                sizes.merge(id, message.file.length(), Long::plus)
                // Base APKs only: any name containing "_split_" is left out. They become the apps
                // plugin's install params in startRestore.
                if (id == APPS_PLUGIN && message.file.name.endsWith(".apk") && !message.file.name.contains("_split_")) {
                    apks.add(message.file.path)
                }
                sendItem(BundleSender::sendPluginProgress, id, STATE_TRANSFERRING, count, count)
            }
            return
        }
        val command = message as? CommandMessage ?: return
        val args = command.args
        when (command.command) {
            // Resets all per-transfer state on the new phone. Missing arguments give an empty
            // list, no titles, and OS version 0.
            COMMAND_SELECTED_TYPES -> if (type == TYPE_RECEIVE) {
                val ids = AppListJsonUtil.fromJson(args.getOrNull(0), Array<String>::class.java) ?: emptyArray()
                val names = AppListJsonUtil.fromJson(args.getOrNull(1), HashMap::class.java) ?: HashMap<Any, Any>()
                LogUtils.i(TAG, "selected ${ids.toList()}")
                oldPhoneVersions = args.getOrNull(2) to (args.getOrNull(3)?.toIntOrNull() ?: 0)
                begin(ids.associateWith { (names[it] as? String) ?: it })
            }

            COMMAND_PLUGIN_SENT -> if (type == TYPE_RECEIVE && args.isNotEmpty()) {
                // A count that cannot be parsed is taken as 0.
                startRestore(args[0], args.getOrNull(1)?.toIntOrNull() ?: 0)
            }

            COMMAND_RESTORE_STARTED -> if (type == TYPE_SEND && args.isNotEmpty()) {
                // The second message, [id, id], lets a plugin that takes its files live end its
                // wait.
                send(MessageFactory.createCommandMessage(COMMAND_PLUGIN_END, args[0], args[0]))
            }

            COMMAND_RESTORE_END -> if (type == TYPE_SEND && args.isNotEmpty()) {
                // Only the string "true" counts as success; a missing argument is a failure. The
                // count is the old phone's own backup count.
                finishItem(args[0], args.getOrNull(1).toBoolean(), counts[args[0]] ?: 0)
            }
        }
    }

    private fun startRestore(id: String, count: Int) {
        counts[id] = count
        sendItem(BundleSender::sendPluginProgress, id, STATE_RECEIVED, count, count)
        val plugin = getPluginList().firstOrNull { it.uniqueID == id }
        ReceiveBreakRestoreUtils.addRestorePluginType(context, id,
            plugin?.let { backupFolder(it) }?.let { File(getRootPath(), it).path } ?: getRootPath())
        sent.add(id)
        // Once COMMAND_PLUGIN_SENT has come for every chosen plugin, the send is marked complete.
        if (sent.containsAll(titles.keys)) {
            ReceiveBreakRestoreUtils.setSendComplete(context, true)
        }
        if (plugin == null) {
            LogUtils.w(TAG, "no restore plugin for $id")
            // The old phone is still told the item failed, so both sides end it.
            endRestore(id, false, 0)
            return
        }
        if (id == APPS_PLUGIN) {
            // The plugin's files are queued before its COMMAND_PLUGIN_SENT, so the APKs collected
            // so far are the ones to install.
            plugin.params = Bundle().apply { putStringArray("params", apks.toTypedArray()) }
        }
        // Each plugin is restored on its own, as soon as its data is there.
        initPlugins(true, mapOf(id to plugin))
        restore()
    }

    override fun onPluginPrepare(plugin: PluginInfo, bundle: Bundle) {
        super.onPluginPrepare(plugin, bundle)
        if (type == TYPE_RECEIVE) {
            send(MessageFactory.createCommandMessage(COMMAND_RESTORE_STARTED, plugin.uniqueID))
        }
    }

    override fun onPluginStart(plugin: PluginInfo, bundle: Bundle) {
        super.onPluginStart(plugin, bundle)
        // On the old phone, counts usually has no entry yet at start, so max is 0.
        sendItem(BundleSender::sendPluginStart, plugin.uniqueID,
            if (type == TYPE_SEND) STATE_TRANSFERRING else STATE_RESTORING, 0, counts[plugin.uniqueID] ?: 0)
    }

    override fun onPluginProgress(plugin: PluginInfo, bundle: Bundle) {
        super.onPluginProgress(plugin, bundle)
        if (type == TYPE_SEND) {
            // Keeps the highest completed count seen, because the end bundle may report fewer.
            counts[plugin.uniqueID] = maxOf(counts[plugin.uniqueID] ?: 0, Helper.getCompletedCount(bundle, 0))
        }
        sendItem(BundleSender::sendPluginProgress, plugin.uniqueID,
            if (type == TYPE_SEND) STATE_TRANSFERRING else STATE_RESTORING,
            Helper.getCompletedCount(bundle, 0), Helper.getMaxCount(bundle, 0))
    }

    override fun onPluginEnd(plugin: PluginInfo, bundle: Bundle) {
        super.onPluginEnd(plugin, bundle)
        // A preview's plugin ends with nothing backed up: nothing goes to the new phone.
        if (previewing != null) return
        val id = plugin.uniqueID
        // Plugins that send or take their files live count them in their progress only.
        val count = maxOf(Helper.getCompletedCount(bundle, 0), counts[id] ?: 0)
        if (type == TYPE_RECEIVE) {
            // The files that came from a plugin's folder are not its items (an app is its APK and data).
            endRestore(id, Helper.getBRResult(bundle, Helper.BR_RESULT_SUCCESS) == Helper.BR_RESULT_SUCCESS,
                maxOf(count, received[id].takeIf { SOURCE_PLUGINS.containsValue(id) } ?: 0))
            return
        }
        counts[id] = count
        val root = File(getRootPath())
        val targetRoot = File(receiveRoot(context))
        // Apps plugin: the folder holding its conf. Other plugins: their declared folder under the
        // root. With no folder, only the command is sent.
        val folder = if (id == APPS_PLUGIN) DataHelper.getAppConf(root).parentFile else backupFolder(plugin)?.let { File(root, it) }
        folder?.walkTopDown()?.filter { it.isFile }?.forEach {
            // The path is kept relative to the folder's parent, so the folder name survives. For
            // example, root/X/a.db goes to <receiveRoot>/X/a.db, where startRestore looks for it.
            send(MessageFactory.INSTANCE.createFileMessage(it, File(targetRoot, it.relativeTo(folder.parentFile).path).path,
                SOURCE_PLUGIN_DATA, false, id))
        }
        LogUtils.i(TAG, "plugin $id backed up: $count")
        // Queued after the plugin's files.
        send(MessageFactory.createCommandMessage(COMMAND_PLUGIN_SENT, id, count.toString(), id))
    }

    private fun endRestore(id: String, success: Boolean, count: Int) {
        // The old phone is told first, then this side ends its own item.
        send(MessageFactory.createCommandMessage(COMMAND_RESTORE_END, id, success.toString()))
        finishItem(id, success, count)
    }

    /** The folder a plugin service backs up into, from its declaration. */
    private fun backupFolder(plugin: PluginInfo): String? = runCatching {
        context.packageManager.getServiceInfo(ComponentName(plugin.packageName, plugin.className),
            PackageManager.GET_META_DATA).metaData?.getString("backupFolder")
    }.getOrNull()

    private fun finishItem(id: String, success: Boolean, count: Int) {
        // An item ends only once. A later report for it, such as one after a disconnect, does
        // nothing.
        if (!pending.remove(id)) return
        val state = if (!success) STATE_FAILED else if (type == TYPE_SEND) STATE_SENT else STATE_RESTORED
        completeData.getResultItems().add(DataItem(id).apply {
            title = titles[id] ?: id
            this.state = state
            completedCount = count
            maxCount = count
            size = sizes[id] ?: 0L
        })
        // A failed item keeps its break point for a later restore.
        if (type == TYPE_RECEIVE && success) {
            ReceiveBreakRestoreUtils.removeRestorePluginType(context, id)
        }
        sendItem(BundleSender::sendPluginEnd, id, state, count, count)
        // The transfer finishes when its last item ends.
        if (pending.isEmpty()) {
            finish(0)
        }
    }

    private fun finish(errorId: Int) {
        LogUtils.i(TAG, "transfer finished error=$errorId")
        TransferStateHelper.getInstance().setState(TransferStateHelper.STATE_FINISHED)
        if (type == TYPE_RECEIVE) {
            // The transfer's record is kept for its history; a break point is left only when some
            // of the data did not get restored.
            completeData.cloneId = CloneHistoryManager.addRecord(completeData.getResultItems())
            // The break point is cleared only when there was no error and no item failed.
            if (errorId == 0 && completeData.getResultItems().none { it.state == STATE_FAILED }) {
                ReceiveBreakRestoreUtils.clearRestoreData(context)
            }
            // The old phone's settings that the system settings plugin left pending.
            OPChangeOverSuccessActivity.restoreSettingsFromJson(context, SettingsHelper.getPendingSettings())
        }
        bundleSender?.sendAllEnd(Bundle().apply {
            putBoolean("is_success", errorId == 0)
            putInt("state", if (errorId == 0) (if (type == TYPE_SEND) STATE_SENT else STATE_RESTORED) else STATE_FAILED)
        })
        val extras = HashMap<String, Any>()
        if (errorId != 0) {
            extras[FilterChain.ExtraKeys.EXCEPTION_ID] = errorId
        }
        runCatching { getFilterChain().dispatchStateChange(app.plugin.filter.PluginFilter.STATE_FINISHED, extras, context) }
    }

    override fun onConnectionChanged(connected: Boolean) {
        // A drop after every item has ended is ignored, and so is a drop on the new phone before
        // COMMAND_SELECTED_TYPES.
        if (connected || pending.isEmpty()) return
        LogUtils.w(TAG, "connection lost with ${pending.size} items left")
        cancel()
        session.clear()
        // Iterates over a copy because items are removed inside the loop. Each remaining item
        // fails with count 0.
        pending.toList().forEach {
            pending.remove(it)
            completeData.getResultItems().add(DataItem(it).apply { title = titles[it] ?: it; state = STATE_FAILED })
            sendItem(BundleSender::sendPluginEnd, it, STATE_FAILED, 0, 0)
        }
        finish(ERROR_DISCONNECTED)
    }

    private fun sendItem(what: (BundleSender, Bundle) -> Unit, id: String, state: Int, completed: Int, max: Int) {
        val sender = bundleSender ?: return
        what(sender, Bundle().apply {
            putString("type", id)
            putInt("state", state)
            putInt("completedCount", completed)
            putInt("maxCount", max)
        })
    }
}
