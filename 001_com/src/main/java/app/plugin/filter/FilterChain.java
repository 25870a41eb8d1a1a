/*
 * Declares the contract of a name-keyed chain of PluginFilter instances. It has methods to add,
 * insert, replace, remove and look up filters by name, and dispatch methods through which callers
 * push an event into the chain. FilterStage is what a filter calls to hand that event to whatever
 * follows it, and FilterNode ties a name, its filter and its next stage together. Only signatures
 * are given, so the order filters run in and what each dispatch reaches depend on the implementing
 * class.
 */
package app.plugin.filter;

import android.content.Context;
import android.os.Bundle;

import com.ixlalor.backup.sdk.v2.host.PluginInfo;
import com.coloros.changeover.msg.CommandMessage;

import java.util.HashMap;
import java.util.Map;

public interface FilterChain {
    /**
     * Returns a FilterChain, so additions can be chained in one expression.
     */
    FilterChain addFilter(String name, PluginFilter pluginFilter);

    /**
     * baseName names a filter already present; the new filter is placed relative to it under its
     * own name.
     */
    FilterChain addFilterAfter(String baseName, String name, PluginFilter pluginFilter);

    /**
     * Some dispatch methods declare throws Exception and others do not, so only the former can
     * surface a checked exception to the caller.
     */
    void dispatchBundle(Bundle bundle, Context context) throws Exception;

    void dispatchBundleDone(Bundle bundle, Context context);

    void dispatchBundleFinish(Bundle bundle, Context context);

    void dispatchBundleReady(Bundle bundle, Context context);

    void dispatchCommand(PluginInfo pluginInfo, CommandMessage commandMessage, Context context) throws Exception;

    void dispatchComplete(PluginInfo pluginInfo, Bundle bundle, Context context);

    void dispatchContext(Context context);

    void dispatchCounts(HashMap<String, PluginFilter.FileBatch> hashMap, Context context) throws Exception;

    void dispatchExecute(PluginInfo pluginInfo, Bundle bundle, boolean isAsync);

    void dispatchFailure(PluginInfo pluginInfo, Bundle bundle, Context context, Throwable throwable);

    void dispatchFilterMessage(FilterMessage filterMessage, Context context) throws Exception;

    void dispatchMessage(CommandMessage commandMessage, Context context) throws Exception;

    void dispatchPause(PluginInfo pluginInfo, Bundle bundle, Context context);

    void dispatchPluginBundle(PluginInfo pluginInfo, Bundle bundle);

    void dispatchPluginEnd(PluginInfo pluginInfo, Bundle bundle, Context context);

    void dispatchPluginError(PluginInfo pluginInfo, Bundle bundle, Context context);

    void dispatchPluginFinish(PluginInfo pluginInfo, Bundle bundle);

    /**
     * Dispatch names do not pair one-to-one with FilterStage methods; there is no handlePluginInit
     * or handlePause, so which stage method a dispatch reaches is set by the implementation, not
     * by the names.
     */
    void dispatchPluginInit(PluginInfo pluginInfo, Context context) throws Exception;

    void dispatchPluginProgress(PluginInfo pluginInfo, Bundle bundle, Context context);

    void dispatchPluginRetry(PluginInfo pluginInfo, Bundle bundle, Context context);

    void dispatchPluginStart(PluginInfo pluginInfo, Bundle bundle, Context context);

    void dispatchPluginSkip(PluginInfo pluginInfo, Bundle bundle, Context context);

    void dispatchPluginUpdate(PluginInfo pluginInfo, Bundle bundle, Context context);

    void dispatchProgress(float progress);

    void dispatchResume(PluginInfo pluginInfo, Bundle bundle, Context context);

    void dispatchStateChange(int state, Map<String, Object> map, Context context) throws Exception;

    void dispatchTransition(int oldState, int newState, Context context);

    boolean hasFilter(String name);

    FilterChain insertFilter(String name, PluginFilter pluginFilter);

    /**
     * Unlike addFilter and insertFilter, this returns a PluginFilter rather than the chain, so it
     * cannot be used in a fluent sequence.
     */
    PluginFilter putFilter(String name, PluginFilter pluginFilter);

    /**
     * Removal here is by name and returns a PluginFilter, whereas unregister below takes the
     * filter instance instead.
     */
    PluginFilter remove(String name);

    FilterChain replaceFilterAt(String baseName, String name, PluginFilter pluginFilter);

    void reset();

    void start();

    void unregister(PluginFilter pluginFilter);

    /**
     * String key constants grouped under the chain; each value is distinct.
     */
    public interface ExtraKeys {
        public static final String EXCEPTION_ID = "exception_id";
        public static final String EXCEPTION_OBJECT = "exception_obj";
        public static final String IS_RECONNECT = "is_reconnect";
    }

    /**
     * One chain entry: its name, its filter and the stage that continues past it. setFilter swaps
     * the filter without taking a new name or stage.
     */
    public interface FilterNode {
        PluginFilter getFilter();

        String getName();

        FilterStage getNextFilter();

        void setFilter(PluginFilter pluginFilter);
    }

    /**
     * Each PluginFilter callback receives this as its first argument, and calling one of these
     * methods is how a filter moves an event on, as DefaultFilter does. Every method except
     * handleProgress throws Exception, so a failure further along propagates back through the
     * filter that forwarded it unless that filter catches it.
     */
    public interface FilterStage {
        void handleBundleFinish(Bundle bundle, Context context) throws Exception;

        void handleBundleReady(Bundle bundle, Context context) throws Exception;

        void handleBundleReceived(Bundle bundle, Context context) throws Exception;

        void handleBundleUpdate(Bundle bundle, Context context) throws Exception;

        void handleCommand(CommandMessage commandMessage, Context context) throws Exception;

        void handleCommandDispatch(PluginInfo pluginInfo, CommandMessage commandMessage, Context context) throws Exception;

        void handleContextReady(Context context) throws Exception;

        void handleCountsCollected(HashMap<String, PluginFilter.FileBatch> hashMap, Context context) throws Exception;

        void handleMessage(FilterMessage filterMessage, Context context) throws Exception;

        void handlePluginBackup(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

        void handlePluginCancel(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

        void handlePluginCommit(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

        void handlePluginComplete(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

        void handlePluginConfigure(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

        void handlePluginCreate(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

        void handlePluginError(PluginInfo pluginInfo, Bundle bundle, Context context, Throwable throwable) throws Exception;

        void handlePluginExecute(PluginInfo pluginInfo, Bundle bundle, boolean isAsync) throws Exception;

        void handlePluginFinish(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

        /**
         * This is the only handler here that also takes a FilterStage; DefaultFilter passes the
         * stage itself.
         */
        void handlePluginPrepared(FilterStage filterStage, PluginInfo pluginInfo, Bundle bundle) throws Exception;

        void handlePluginRestore(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

        void handlePluginResume(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

        void handlePluginSkip(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

        void handlePluginStart(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

        void handlePluginStop(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

        void handlePluginUpdate(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

        void handleProgress(float progress);

        void handleStateChanged(int state, Map<String, Object> map, Context context) throws Exception;

        void handleStateTransition(int oldState, int newState, Context context) throws Exception;
    }
}
