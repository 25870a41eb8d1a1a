/*
 * A plugin filter for the sending side of a phone clone that hands almost every lifecycle callback
 * unchanged to a DefaultFilter, and handles incoming messages and progress itself by turning them
 * into flow emissions. Command messages of chosen types are forwarded as (command, payload) pairs
 * on eventFlow. Command 1099 also stores parsed APK exchange info and answers the peer with
 * command 1100 through the processor. File messages with source 8 and a target path start an APK
 * install, whose failures go to failReasonFlow. Transfer progress goes to progressFlow.
 */
package com.oplus.phoneclone.activity.oldphone.viewmodel

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import app.plugin.filter.DefaultFilter
import app.plugin.filter.FilterChain.FilterStage
import app.plugin.filter.FilterMessage
import app.plugin.filter.PluginFilter
import app.plugin.filter.PluginFilter.FileBatch

import com.ixlalor.backup.sdk.v2.host.PluginInfo
import com.oplus.backuprestore.common.extension.DeviceInfoUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.phoneclone.appexchange.ApkExchangeManager
import com.oplus.phoneclone.appexchange.ExchangeApkInfo
import com.oplus.phoneclone.file.transfer.FileInfo
import com.oplus.phoneclone.file.transfer.TransferUtils
import com.coloros.changeover.msg.CommandMessage
import com.coloros.changeover.msg.FileMessage
import com.coloros.changeover.msg.MessageFactory
import com.oplus.phoneclone.processor.Processor
import com.oplus.phoneclone.processor.ProcessorFactory

import json.AppListJsonUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The class is itself a CoroutineScope delegating to viewModelScope. Every coroutine it launches
 * for an emission is therefore cancelled when that scope is cancelled, and emissions after that
 * point are lost.
 */
class PhoneCloneBeforePrepareDataFilter(
    val viewModelScope: CoroutineScope
) : PluginFilter,
    CoroutineScope by viewModelScope {
    companion object {
        const val TAG = "PhoneCloneBeforePrepareDataFilter"
    }

    /**
     * Takes every callback this class does not customise. onMessageReceived and onProgress are the
     * only overrides that never reach it.
     */
    private val defFilter = DefaultFilter()

    /**
     * Built with no replay and no buffer. An event emitted while no collector is subscribed is
     * dropped, so observers must start collecting before messages arrive.
     */
    var eventFlow: MutableSharedFlow<Pair<Int, Any>> = MutableSharedFlow()
    /**
     * A StateFlow keeps only the latest value and skips a value equal to the current one.
     * Collectors may therefore miss intermediate progress steps, and a repeated value does not
     * notify them again.
     */
    var progressFlow: MutableStateFlow<Float> = MutableStateFlow(0f)
    /**
     * Starts at 0. Two failures with the same reasonId in a row leave the value unchanged, so the
     * second one does not reach collectors.
     */
    var failReasonFlow: MutableStateFlow<Int> = MutableStateFlow(0)

    /**
     * Created on first use, which only happens when a 1099 command arrives. Filters that never see
     * that command never build a processor.
     */
    private val processor : Processor by lazy {
        ProcessorFactory.getProcessor(BackupRestoreApplication.getInstance(), 0)
    }

    override fun getName(): String {
        return TAG
    }

    // Only events of supported command types are forwarded to the flow
    fun emitEvent(event: Pair<Int, Any>) {
        // The check runs before any coroutine is launched, so unsupported types cost no launch.
        if (!DeviceInfoUtils.isSupported(event.first)) return
        // Emitting inside a launched coroutine keeps the message callback from suspending while it
        // waits on collectors.
        viewModelScope.launch {
            eventFlow.emit(event)
        }
    }

    override fun onActivityAttached(activity: Activity) {
        defFilter.onActivityAttached(activity)
    }

    override fun isSkippable(): Boolean = defFilter.isSkippable()

    override fun onBundleFinish(stage: FilterStage, bundle: Bundle, context: Context) {
        defFilter.onBundleFinish(stage, bundle, context)
    }

    override fun onBundleReady(stage: FilterStage, bundle: Bundle, context: Context) {
        defFilter.onBundleReady(stage, bundle, context)
    }

    override fun onBundleReceived(stage: FilterStage, bundle: Bundle, context: Context) {
        defFilter.onBundleReceived(stage, bundle, context)
    }

    override fun onBundleUpdate(stage: FilterStage, bundle: Bundle, context: Context) {
        defFilter.onBundleUpdate(stage, bundle, context)
    }

    override fun onCommandDispatch(
        stage: FilterStage,
        pluginInfo: PluginInfo,
        commandMessage: CommandMessage,
        context: Context
    ) {
        defFilter.onCommandDispatch(stage, pluginInfo, commandMessage, context)
    }

    override fun onCommandReceived(
        stage: FilterStage,
        commandMessage: CommandMessage,
        context: Context
    ) {
        defFilter.onCommandReceived(stage, commandMessage, context)
    }

    override fun onContextReady(stage: FilterStage, context: Context) {
        defFilter.onContextReady(stage, context)
    }

    override fun onCountsCollected(
        stage: FilterStage,
        counts: HashMap<String, FileBatch>,
        context: Context
    ) {
        defFilter.onCountsCollected(stage, counts, context)
    }

    override fun onMessageReceived(
        stage: FilterStage?,
        message: FilterMessage?,
        context: Context?
    ) {
        // The stage handles the message first, and then this filter inspects it. A null stage
        // skips that step but the handling below still runs.
        stage?.handleMessage(message, context)
        // A null message or any type other than CommandMessage or FileMessage matches no branch
        // and is ignored.
        when (message) {
            is CommandMessage -> {
                val type = message.command
                when (type) {
                    // For these types and for 1101/1102, a command with null args is neither
                    // logged nor emitted. Otherwise the args object itself becomes the event
                    // payload.
                    1000, 1068 -> {
                        message.args?.let {
                            LogUtils.i(TAG, "messageReceived, CommandMessage $type: $it")
                            emitEvent(Pair(type, it))
                        }
                    }

                    1101,
                    1102 -> {
                        message.args?.let {
                            LogUtils.i(TAG, "messageReceived, CommandMessage $type: $it")
                            emitEvent(Pair(type, it))
                        }
                    }
                    1100 -> {
                        LogUtils.i(TAG, "messageReceived MSG_EXCHANGE_APK_INFO_CONFIRM")
                        // The payload here is the receive time in milliseconds rather than any
                        // command argument.
                        emitEvent(Pair(type, System.currentTimeMillis()))
                    }
                    1099 -> {
                        // Store the received APK info and confirm it to the peer
                        val args = message.args
                        if (args != null) {
                            // Only the first argument is read and parsed as JSON into
                            // ExchangeApkInfo. It is stored before the reply goes out, so the info
                            // is already set by the time the peer gets the answer.
                            val exchangeApkInfo = AppListJsonUtil.fromJson(args[0], ExchangeApkInfo::class.java)
                            ApkExchangeManager.setExchangeApkInfo(exchangeApkInfo)
                            LogUtils.i(TAG, "messageReceived, CommandMessage $type: $args")
                            // Replies with command 1100 and an empty argument through the lazily
                            // built processor. When args is null, nothing is stored and no reply
                            // is sent.
                            processor.send(MessageFactory.createCommandMessage(1100,""))
                        }

                    }
                    else -> {
                        // Every other command type is only logged and never reaches eventFlow.
                        LogUtils.i(TAG, "messageReceived, $type")

                    }
                }

            }
            is FileMessage -> {
                val fileInfo: FileInfo = message.fileInfo
                // Both conditions must hold. A file from another source, or with a null or empty
                // targetPath, is received without any install attempt.
                if (fileInfo.source == 8 && !TextUtils.isEmpty(fileInfo.targetPath)) {
                    ApkExchangeManager.installApk(
                        fileInfo.targetPath, "1", object : ApkExchangeManager.InstallListener {
                        // Only failures are handled here. The reason id is published to
                        // failReasonFlow and also reported through ApkExchangeManager, and success
                        // produces no emission from this filter.
                        override fun onInstallFail(reasonId: Int, reason: String) {
                            viewModelScope.launch {
                                failReasonFlow.emit(reasonId)
                            }
                            ApkExchangeManager.reportResult("2",reasonId, "2")
                        }
                    })
                }
            }
        }
    }

    override fun onPluginBackup(stage: FilterStage, pluginInfo: PluginInfo, bundle: Bundle, context: Context) {
        defFilter.onPluginBackup(stage, pluginInfo, bundle, context)
    }

    override fun onPluginCancel(stage: FilterStage, pluginInfo: PluginInfo, bundle: Bundle, context: Context) {
        defFilter.onPluginCancel(stage, pluginInfo, bundle, context)
    }

    override fun onPluginCommit(stage: FilterStage, pluginInfo: PluginInfo, bundle: Bundle, context: Context) {
        defFilter.onPluginCommit(stage, pluginInfo, bundle, context)
    }

    override fun onPluginComplete(stage: FilterStage, pluginInfo: PluginInfo, bundle: Bundle, context: Context) {
        defFilter.onPluginComplete(stage, pluginInfo, bundle, context)
    }

    override fun onPluginConfigure(stage: FilterStage, pluginInfo: PluginInfo, bundle: Bundle, context: Context) {
        defFilter.onPluginConfigure(stage, pluginInfo, bundle, context)
    }

    override fun onPluginCreate(stage: FilterStage, pluginInfo: PluginInfo, bundle: Bundle, context: Context) {
        defFilter.onPluginCreate(stage, pluginInfo, bundle, context)
    }

    override fun onPluginError(
        stage: FilterStage,
        pluginInfo: PluginInfo,
        bundle: Bundle,
        context: Context,
        error: Throwable
    ) {
        defFilter.onPluginError(stage, pluginInfo, bundle, context, error)
    }

    override fun onPluginExecute(
        stage: FilterStage,
        pluginInfo: PluginInfo,
        bundle: Bundle,
        flag: Boolean
    ) {
        defFilter.onPluginExecute(stage, pluginInfo, bundle, flag)
    }

    override fun onPluginFinish(stage: FilterStage, pluginInfo: PluginInfo, bundle: Bundle, context: Context) {
        defFilter.onPluginFinish(stage, pluginInfo, bundle, context)
    }

    override fun onPluginPrepared(stage: FilterStage, pluginInfo: PluginInfo, bundle: Bundle) {
        defFilter.onPluginPrepared(stage, pluginInfo, bundle)
    }

    override fun onPluginResume(stage: FilterStage, pluginInfo: PluginInfo, bundle: Bundle, context: Context) {
        defFilter.onPluginResume(stage, pluginInfo, bundle, context)
    }

    override fun onPluginRestore(stage: FilterStage, pluginInfo: PluginInfo, bundle: Bundle, context: Context) {
        defFilter.onPluginRestore(stage, pluginInfo, bundle, context)
    }

    override fun onPluginSkip(stage: FilterStage, pluginInfo: PluginInfo, bundle: Bundle, context: Context) {
        defFilter.onPluginSkip(stage, pluginInfo, bundle, context)
    }

    override fun onPluginStart(stage: FilterStage, pluginInfo: PluginInfo, bundle: Bundle, context: Context) {
        defFilter.onPluginStart(stage, pluginInfo, bundle, context)
    }

    override fun onPluginStop(stage: FilterStage, pluginInfo: PluginInfo, bundle: Bundle, context: Context) {
        defFilter.onPluginStop(stage, pluginInfo, bundle, context)
    }

    override fun onPluginUpdate(stage: FilterStage, pluginInfo: PluginInfo, bundle: Bundle, context: Context) {
        defFilter.onPluginUpdate(stage, pluginInfo, bundle, context)
    }

    /**
     * Unlike the other lifecycle callbacks, progress is not passed to defFilter; it only feeds
     * progressFlow. The stage parameter is ignored.
     */
    override fun onProgress(stage: FilterStage?, progress: Float) {
        // The log line is written only when TransferUtils.DEBUG is set, because progress arrives
        // often.
        if (TransferUtils.DEBUG) {
            LogUtils.i(TAG, "handleApkReceiveProgressChange $progress")
        }
        // Each progress value is emitted in its own coroutine. Because the StateFlow conflates,
        // only the latest value is guaranteed to be seen.
        viewModelScope.launch {
            progressFlow.emit(progress)
        }
    }

    override fun onStateChanged(
        stage: FilterStage,
        newState: Int,
        extra: MutableMap<String, Any>,
        context: Context
    ) {
        defFilter.onStateChanged(stage, newState, extra, context)
    }

    override fun onStateTransition(stage: FilterStage, fromState: Int, toState: Int, context: Context) {
        defFilter.onStateTransition(stage, fromState, toState, context)
    }

}
