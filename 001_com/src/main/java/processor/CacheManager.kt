package processor

import android.content.Context
import android.os.Bundle
import app.plugin.filter.DefaultFilterChain
import app.plugin.filter.FilterChain
import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig
import com.ixlalor.backup.sdk.v2.host.BRPluginProxy
import com.ixlalor.backup.sdk.v2.host.BRPluginServiceInfo
import com.ixlalor.backup.sdk.v2.host.BRPluginSource
import com.ixlalor.backup.sdk.v2.host.PluginInfo
import com.ixlalor.backup.sdk.v2.host.listener.BRListener
import com.ixlalor.backup.sdk.v2.host.process.BREngine
import com.ixlalor.backup.sdk.v2.host.process.BREngineHandler
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.foundation.utils.PluginFilter
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A processor: runs the chosen plugin services through the plugin engine, backing up into (type
 * 0) or restoring from (type 1) its root folder, and hands the engine's reports to its filter
 * chain (see [DefaultFilterChain] for which callback gets which report).
 */
abstract class CacheManager(val context: Context) {

    companion object {
        private const val TAG = "CacheManager"
        const val TYPE_BACKUP = 0
        const val TYPE_RESTORE = 1
        private const val OS_SUPPORT = 1
    }

    /**
     * One chain for every run; cancel and all engine reports go through it.
     */
    private val filterChain: FilterChain = DefaultFilterChain(context)

    /**
     * Null means no restriction: every plugin of the process type.
     */
    @Volatile
    private var pluginIds: List<String>? = null

    @Volatile
    private var plugins: List<PluginInfo> = emptyList()

    /**
     * Engines of runs not yet ended. Copy-on-write, so cancel can go over them while an ending run
     * removes its own.
     */
    private val engines = CopyOnWriteArrayList<BREngine>()

    open fun getFilterChain(): FilterChain = filterChain

    /** [TYPE_BACKUP] or [TYPE_RESTORE]. */
    abstract fun getProcessType(): Int

    /** The run's source as the plugins read it from the engine config, e.g. "PhoneClone". */
    abstract fun getSource(): String

    /** The folder the plugins back up into or restore from. */
    abstract fun getRootPath(): String

    /** The plugins of this process type on this phone, only those of [setPluginIds] when set. */
    fun getPluginList(): List<PluginInfo> {
        // Read once, so a concurrent setPluginIds cannot change the filter halfway through.
        val ids = pluginIds
        // Excluded plugins are dropped even when their id is in the list.
        return BRPluginSource.getBRPluginServiceInfosCompat(context, getProcessType(), OS_SUPPORT)
            .filter { !PluginFilter.isExcludedPlugin(it) && (ids == null || ids.contains(it.uniqueID)) }
    }

    fun setPluginIds(ids: List<String>?) {
        pluginIds = ids
    }

    /** The plugins the next [backup] or [restore] runs, by id. */
    fun initPlugins(isRestore: Boolean, plugins: Map<String, PluginInfo>?) {
        LogUtils.i(TAG, "initPlugins restore=$isRestore ${plugins?.keys}")
        // A null map means no plugins; the next run then ends at once with an empty bundle.
        this.plugins = plugins?.values?.toList() ?: emptyList()
        // Every plugin gets this manager's root, overwriting any root it had.
        this.plugins.forEach { it.rootPath = getRootPath() }
    }

    /** Empties the root folder for a new backup. */
    open fun prepareBackup() {
        // Removes the root folder itself along with its contents.
        File(getRootPath()).deleteRecursively()
    }

    /**
     * Backup and restore both run with RUN_TYPE_AUTO.
     */
    fun backup() = run(TYPE_BACKUP)

    fun restore() = run(TYPE_RESTORE)

    /** Asks the chosen plugins what they would back up ([onPluginPreview]). */
    fun preview() = run(TYPE_BACKUP, BREngineHandler.RUN_TYPE_PREVIEW)

    /** Stops the runs: their plugins are cancelled and the filters told (onContextReady). */
    fun cancel() {
        // Reaches only engines of runs still going; an ended run has already removed its own.
        engines.forEach { it.getBREngineHandler().cancelAll() }
        // The filters are told even when no run was going.
        filterChain.dispatchContext(context)
    }

    private fun run(type: Int, runType: Int = BREngineHandler.RUN_TYPE_AUTO) {
        // Only service plugins go to the engine; any other PluginInfo is left out without a log.
        val infos = plugins.filterIsInstance<BRPluginServiceInfo>()
        val source = getSource()
        val root = getRootPath()
        // onConfig is called last, so a subclass can change the type, source and root set here.
        val config = BREngineConfig().apply {
            setBRType(type)
            setSource(source)
            if (type == TYPE_BACKUP) setBackupRootPath(root) else setRestoreRootPath(root)
            onConfig(this)
        }
        LogUtils.i(TAG, "run type=$type root=$root plugins=${infos.map { it.uniqueID }}")
        // Nothing to run: the end is still reported, with an empty bundle, and no engine is
        // created. The config above was still built and passed to onConfig.
        if (infos.isEmpty()) {
            onAllEnd(Bundle())
            return
        }
        // A new engine per run. Several runs can go at once, each kept in engines until it ends.
        val runEngine = BREngine(context)
        engines.add(runEngine)
        runEngine.getBREngineHandler().apply {
            setBRConfig(config)
            // The listener is bound to this engine, so its end removes and releases this one only.
            setBRListener(Listener(runEngine))
            // Config and listener are set before start, so the engine has them from its first
            // report.
            start(infos, runType)
        }
    }

    /** Adds to the engine config of a run, e.g. what the restore plugins read of the old phone. */
    protected open fun onConfig(config: BREngineConfig) {}

    /** A plugin's preview: its count, size and, for some, the list of what can be chosen. */
    protected open fun onPluginPreview(plugin: PluginInfo, bundle: Bundle) {}

    /** A plugin has prepared (its count is in the bundle). */
    protected open fun onPluginPrepare(plugin: PluginInfo, bundle: Bundle) {
        filterChain.dispatchPluginBundle(plugin, bundle)
    }

    /** A plugin started its backup or restore. */
    protected open fun onPluginStart(plugin: PluginInfo, bundle: Bundle) {
        filterChain.dispatchPluginStart(plugin, bundle, context)
    }

    /** A plugin's progress ("max_count", "completed_count"). */
    protected open fun onPluginProgress(plugin: PluginInfo, bundle: Bundle) {
        filterChain.dispatchPluginProgress(plugin, bundle, context)
    }

    /** A plugin ended; its result is in the bundle. */
    protected open fun onPluginEnd(plugin: PluginInfo, bundle: Bundle) {
        filterChain.dispatchPluginEnd(plugin, bundle, context)
    }

    /** All plugins of the run ended. */
    protected open fun onAllEnd(bundle: Bundle) {
        filterChain.dispatchBundleFinish(bundle, context)
    }

    private inner class Listener(private val engine: BREngine) : BRListener {
        override fun onPluginCreate(plugin: BRPluginProxy, bundle: Bundle?) {
            // A filter exception on create is logged and does not reach the engine.
            runCatching { filterChain.dispatchPluginInit(plugin.serviceInfo, context) }
                .onFailure { LogUtils.w(TAG, "onPluginCreate $it") }
        }

        override fun onPluginPrepare(plugin: BRPluginProxy, bundle: Bundle?) {
            // The engine may pass a null bundle; the hooks always get a non-null one.
            this@CacheManager.onPluginPrepare(plugin.serviceInfo, bundle ?: Bundle())
        }

        override fun onPluginStart(plugin: BRPluginProxy, bundle: Bundle?) {
            this@CacheManager.onPluginStart(plugin.serviceInfo, bundle ?: Bundle())
        }

        override fun onPluginPreview(plugin: BRPluginProxy, bundle: Bundle?) {
            this@CacheManager.onPluginPreview(plugin.serviceInfo, bundle ?: Bundle())
        }

        override fun onProgressChanged(plugin: BRPluginProxy, bundle: Bundle) {
            this@CacheManager.onPluginProgress(plugin.serviceInfo, bundle)
        }

        override fun onError(plugin: BRPluginProxy, bundle: Bundle?) {
            // Errors go straight to the chain; there is no overridable hook for them.
            filterChain.dispatchPluginError(plugin.serviceInfo, bundle ?: Bundle(), context)
        }

        override fun onPluginEnd(plugin: BRPluginProxy, bundle: Bundle?) {
            this@CacheManager.onPluginEnd(plugin.serviceInfo, bundle ?: Bundle())
        }

        override fun onAllEnd(bundle: Bundle?) {
            // Removed before the end is reported, so a cancel made from onAllEnd does not reach
            // this engine. It is released last, after the subclass and the filters have seen the
            // end.
            engines.remove(engine)
            this@CacheManager.onAllEnd(bundle ?: Bundle())
            engine.release()
        }
    }
}
