/*
 * Turns plugin lifecycle callbacks from the filter chain into progress bundles for the UI, and
 * tracks whether each plugin succeeded in a cloud backup or restore run. processData is the entry
 * point: it keeps the processor and chain, picks the plugins to run from the transfer's selected
 * and child ids, seeds successMap with false for each supported selected id, then starts backup or
 * restore by process type. The configure, bundle and plugin callbacks build small Bundles with
 * "type", "state" and counts and send them through handler, while subclasses supply the state
 * codes, result strings and optional plugin params. onPluginStop records each outcome in
 * successMap and resultList, which isAllSuccessful reads when the run finishes.
 */
package com.oplus.cloud.filter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.ixlalor.backup.sdk.v2.host.PluginInfo
import com.ixlalor.backup.sdk.v2.host.listener.ProgressHelper
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.foundation.utils.ProgressManager
import com.oplus.foundation.utils.TaskExecutorManager
import app.plugin.filter.DefaultFilter
import app.plugin.filter.FilterChain
import processor.CacheManager
import result.BackupResult.PluginResult
import transfer.BundleSender
import transfer.TransferData

abstract class AbstractCloudUIFilter(handler: BundleSender?) : DefaultFilter(handler) {

    /**
     * Filled by onPluginCommit from a committing plugin's rootPath, and only while it is still
     * null or empty, so the first plugin to report a path wins.
     */
    var rootPath: String? = null

    /**
     * Starts at 0 and is set to 1 by onContextReady; both subclasses send it unchanged as
     * "is_cancel" in their all-end bundle.
     */
    var state: Int = 0

    var processor: CacheManager? = null

    var filterChain: FilterChain? = null

    /**
     * Rebuilt on each processData call, keyed by plugin uniqueID, and handed to
     * processor.initPlugins as the set of plugins to run.
     */
    var pluginInfos: HashMap<String, PluginInfo>? = null

    /**
     * Receives one entry per stopped plugin, using the same remapped id that onPluginStop writes
     * into successMap.
     */
    var resultList: ArrayList<PluginResult>? = ArrayList()

    /**
     * key为插件id，value为插件是否备份或恢复成功
     */
    private val successMap = HashMap<String, Boolean>()

    /**
     * 当前所有插件是否都备份或恢复成功
     */
    fun isAllSuccessful(): Boolean {
        // Returns false at the first plugin recorded as failed. An empty map gives true, and a
        // seeded id whose plugin never reaches onPluginStop stays false.
        for ((key, value) in successMap) {
            if (!value) {
                LogUtils.i(TAG, "isAllSuccessful  return false entry.key = $key")
                return false
            }
        }
        return true
    }

    /**
     * State code put into the "state" field while work is in progress; the finish state is used
     * instead on plugin end and on per-app completion in onPluginBackup.
     */
    abstract fun getBackupState(): Int

    abstract fun getFinishState(): Int

    /**
     * Maps a result code to a string resource id, choosing the success string only when resultCode
     * equals resultSuccess.
     */
    abstract fun getResultMessage(resultCode: Int, resultSuccess: Int): Int

    override fun onPluginConfigure(
        filter: FilterChain.FilterStage,
        plugin: PluginInfo,
        extra: Bundle,
        context: Context
    ) {
        // This calls onPluginConfigure on the parent.
        super.onPluginConfigure(filter, plugin, extra, context)
        // Announces a plugin's start to the UI; only plugin "16" also gets the backing-up
        // subtitle.
        val data = Bundle()
        data.putString("type", plugin.uniqueID)
        data.putInt("state", getBackupState())
        if ("16" == plugin.uniqueID) {
            data.putString("subTitle", context.getString(R.string.backuping))
        }
        handler.sendPluginStart(data)
    }

    override fun onActivityAttached(activity: Activity) {
        // Does nothing until processData has set filterChain.
        filterChain?.reset()
    }

    override fun onBundleReady(filter: FilterChain.FilterStage, bundle: Bundle, context: Context) {
        super.onBundleReady(filter, bundle, context)
        // Per-app progress while backing up: the subtitle embeds the bundle's label, and "type" is
        // fixed to "16" whatever plugin produced the bundle.
        val data = Bundle()
        val label = bundle.getString("label_name")
        val pkgName = bundle.getString("package_name")
        val subTitle = context.getString(R.string.phone_clone_app_backuping, label)
        data.putString("subTitle", subTitle)
        data.putString("appPackageName", pkgName)
        data.putInt("state", getBackupState())
        data.putString("type", "16")
        handler?.sendAppProgress(data)
    }

    override fun onBundleFinish(filter: FilterChain.FilterStage, bundle: Bundle, context: Context) {
        super.onBundleFinish(filter, bundle, context)
        // Releases the shared ProgressManager only after TIMEOUT_MS (22 s). Subclasses call this
        // super method before they send their own all-end bundle.
        TaskExecutorManager.launchDelayed(TIMEOUT_MS) {
            ProgressManager.getInstance(context).release()
        }
    }

    override fun onBundleReceived(filter: FilterChain.FilterStage, bundle: Bundle, context: Context) {
        super.onBundleReceived(filter, bundle, context)
        // Same as onBundleReady but with the restoring subtitle; it still sends getBackupState,
        // which the restore subclass returns as 2.
        val data = Bundle()
        val label = bundle.getString("label_name")
        val pkgName = bundle.getString("package_name")
        val subTitle = context.getString(R.string.phone_clone_app_restoring, label)
        data.putString("subTitle", subTitle)
        data.putString("appPackageName", pkgName)
        data.putInt("state", getBackupState())
        data.putString("type", "16")
        handler?.sendAppProgress(data)
    }

    override fun onPluginBackup(filter: FilterChain.FilterStage, plugin: PluginInfo, bundle: Bundle, context: Context) {
        super.onPluginBackup(filter, plugin, bundle, context)//提供给UI进度
        // For "16" this reports one app as finished, through sendAppProgress and with the finish
        // state; other plugins get a running progress update with their counts.
        val data = Bundle()
        data.putString("type", plugin.uniqueID)
        data.putInt("maxCount", bundle.getInt("max_count"))
        data.putInt("completedCount", bundle.getInt("completed_count"))
        if ("16" == plugin.uniqueID) {
            data.putString("appPackageName", bundle.getString("package_name"))
            data.putInt("state", getFinishState())
            handler.sendAppProgress(data)
        } else {
            data.putInt("state", getBackupState())
            handler.sendPluginProgress(data)
        }
    }

    override fun onPluginStop(filter: FilterChain.FilterStage, plugin: PluginInfo, bundle: Bundle, context: Context) {
        super.onPluginStop(filter, plugin, bundle, context)
        var uniqueID = plugin.uniqueID
        // -1 is used when the plugin reported no count, and it is passed as-is to both the UI
        // bundle and resultList.
        val maxCount = bundle.getInt("max_count", -1)
        val compCount = bundle.getInt("completed_count", -1)
        val data = Bundle()
        data.putString("type", uniqueID)
        data.putInt("maxCount", maxCount)
        data.putInt("completedCount", compCount)
        data.putInt("state", getFinishState())
        LogUtils.i(TAG, "pluginEnd, bundle = $bundle")
        handler.sendPluginEnd(data)
        //1：成功
        val pluginResult = ProgressHelper.getBRResult(bundle, 2) == 1
        //352 按 930 记录
        if (uniqueID == "352") {
            // Because "352" is stored under "930", both plugins share one successMap entry, and
            // whichever stops last decides it.
            uniqueID = "930"
        }
        // Overwrites the false seeded by processData; only a BR result of 1 is stored as true.
        successMap[uniqueID] = pluginResult

        val pluginResultInfo = PluginResult()
        pluginResultInfo.id = uniqueID
        pluginResultInfo.maxCount = maxCount
        pluginResultInfo.completedCount = compCount
        pluginResultInfo.packageName = plugin.packageName
        resultList?.add(pluginResultInfo)
    }

    override fun onPluginError(filter: FilterChain.FilterStage, plugin: PluginInfo, bundle: Bundle, context: Context, throwable: Throwable) {
        super.onPluginError(filter, plugin, bundle, context, throwable)
        LogUtils.e(TAG, "exceptionCaught :$plugin, $bundle$throwable")
        val errorType = ProgressHelper.getErrorType(bundle)
        // Only error type 1 makes this filter send a plugin end itself, carrying result code 2,
        // which onPluginStop's check would not count as success; other error types send nothing
        // here.
        if (errorType == 1) {
            val data = Bundle()
            data.putString("type", plugin.uniqueID)
            ProgressHelper.putBRResult(data, 2)
            handler.sendPluginEnd(data)
        }
    }

    override fun getName(): String {
        return TAG
    }

    @SuppressLint("NewApi")
    override fun processData(transferData: TransferData, processor: CacheManager) {
        // Kept so the subclasses' finish handlers can remove this filter from the chain.
        this.processor = processor
        this.filterChain = processor.getFilterChain()

        val pluginInfoList = processor.getPluginList()
        val pluginIds = transferData.selectedIds
        val childIds = transferData.childIds

        // Selection example: with pluginIds ["16"] and childIds null, parent "16" is taken with
        // params and its children are taken too, except "930" and "790", which also need their own
        // id selected. A non-null childIds stops any child from being taken through its parent.
        pluginInfos = HashMap()
        pluginInfoList.forEach { pluginInfo ->
            val id = pluginInfo.uniqueID
            // A parent plugin is included only if it was itself selected. The apps plugins ("16",
            // and "768" of the older version) also get the subclass-built params.
            if (pluginInfo.isParent) {//如果父节点选中，则父节点默认被选择
                if (pluginIds != null && pluginIds.contains(id)) {
                    if ("16" == id || "768" == id) {
                        pluginInfo.params = buildParams(transferData)
                    }
                    pluginInfos!!.put(id, pluginInfo)
                }
            } else if (childIds == null && pluginIds != null && pluginIds.contains(pluginInfo.parentID)) {
                //如果父节点选中，则其子节点被选中
                if ("930" == id && !pluginIds.contains("930")) {
                    return@forEach
                }
                if ("790" == id && !pluginIds.contains("790")) {
                    return@forEach
                }
                pluginInfos!!.put(id, pluginInfo)
            } else if (id == "930" || id == "790") {
                // Reached when the parent is not selected or childIds is set; these two ids are
                // then added without checking pluginIds.
                pluginInfos!!.put(id, pluginInfo)
            }
        }

        // Seeds false only for selected ids that made it into pluginInfos, so unsupported ids
        // never hold isAllSuccessful at false. Children taken through a selected parent get no
        // entry until they stop.
        pluginIds?.forEach {
            if (pluginInfos!!.containsKey(it)) {
                successMap[it] = false
            } else {
                LogUtils.d(TAG, "init $it is not support")
            }
        }

        // Type 0 runs backup and type 1 runs restore, with the initPlugins flag true only for
        // restore; any other type starts nothing.
        if (processor.getProcessType() == 0) {//备份
            processor.initPlugins(false, pluginInfos)
            processor.backup()
        } else if (1 == processor.getProcessType()) {//恢复
            processor.initPlugins(true, pluginInfos)
            processor.restore()
        }
    }

    /**
     * Returns no params by default; the subclasses override it to pass package lists to the apps
     * plugins.
     */
    open fun buildParams(transferData: TransferData?): Bundle? {
        return null
    }

    override fun onContextReady(filter: FilterChain.FilterStage, context: Context) {
        state = 1
        super.onContextReady(filter, context)
    }

    override fun onPluginCommit(filter: FilterChain.FilterStage, plugin: PluginInfo, bundle: Bundle, context: Context) {
        super.onPluginCommit(filter, plugin, bundle, context)
        // Keeps the first non-empty path and ignores later plugins' paths.
        if (TextUtils.isEmpty(rootPath)) {
            rootPath = plugin.rootPath
            LogUtils.i(TAG, "pluginCreated mRootPath =$rootPath")
        }
    }

    companion object {
        const val TAG = "AbstractCloudUIFilter"

        /**
         * Delay in milliseconds before onBundleFinish releases the ProgressManager.
         */
        const val TIMEOUT_MS = 22000L
    }
}
