/*
 * Declares the callbacks a filter in a FilterChain implements. Nearly every callback takes the
 * FilterChain.FilterStage to forward to, plus the plugin, bundle, command or message involved, and
 * may throw. The interface also declares getName and isSkippable, two int constants, and FileBatch
 * for file tallies kept per string key. DefaultFilter implements every method, with each stage
 * callback being a plain forward.
 */
package app.plugin.filter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ixlalor.backup.sdk.v2.host.PluginInfo;
import com.oplus.phoneclone.file.transfer.FileInfo;
import com.coloros.changeover.msg.CommandMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public interface PluginFilter {
    /**
     * Two named int constants; nothing in this interface ties them to the state parameters below,
     * which accept any int.
     */
    public static final int STATE_FINISHED = 3;
    public static final int STATE_STARTED = 1;

    /**
     * count and files are separate public fields and nothing here derives one from the other, so a
     * batch can hold a count that differs from the list size. files is null until assigned.
     */
    public static class FileBatch {
        public int count;
        public ArrayList<FileInfo> files;
    }

    /**
     * The only callback with no FilterStage parameter; it also declares no checked exception.
     */
    void onActivityAttached(Activity activity);

    void onBundleFinish(FilterChain.FilterStage filterStage, Bundle bundle, Context context) throws Exception;

    void onBundleReady(FilterChain.FilterStage filterStage, Bundle bundle, Context context) throws Exception;

    void onBundleReceived(FilterChain.FilterStage filterStage, Bundle bundle, Context context) throws Exception;

    void onBundleUpdate(FilterChain.FilterStage filterStage, Bundle bundle, Context context) throws Exception;

    void onCommandDispatch(FilterChain.FilterStage filterStage, PluginInfo pluginInfo, CommandMessage commandMessage, Context context) throws Exception;

    void onCommandReceived(FilterChain.FilterStage filterStage, CommandMessage commandMessage, Context context) throws Exception;

    void onContextReady(FilterChain.FilterStage filterStage, Context context) throws Exception;

    void onCountsCollected(FilterChain.FilterStage filterStage, HashMap<String, FileBatch> hashMap, Context context) throws Exception;

    void onMessageReceived(FilterChain.FilterStage filterStage, FilterMessage filterMessage, Context context) throws Exception;

    void onPluginBackup(FilterChain.FilterStage filterStage, PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

    void onPluginCancel(FilterChain.FilterStage filterStage, PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

    void onPluginCommit(FilterChain.FilterStage filterStage, PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

    void onPluginComplete(FilterChain.FilterStage filterStage, PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

    void onPluginConfigure(FilterChain.FilterStage filterStage, PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

    void onPluginCreate(FilterChain.FilterStage filterStage, PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

    void onPluginError(FilterChain.FilterStage filterStage, PluginInfo pluginInfo, Bundle bundle, Context context, Throwable throwable) throws Exception;

    /**
     * onPluginExecute and onPluginPrepared take no Context; execute carries an isAsync flag
     * instead.
     */
    void onPluginExecute(FilterChain.FilterStage filterStage, PluginInfo pluginInfo, Bundle bundle, boolean isAsync) throws Exception;

    void onPluginFinish(FilterChain.FilterStage filterStage, PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

    void onPluginPrepared(FilterChain.FilterStage filterStage, PluginInfo pluginInfo, Bundle bundle) throws Exception;

    void onPluginRestore(FilterChain.FilterStage filterStage, PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

    void onPluginResume(FilterChain.FilterStage filterStage, PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

    void onPluginSkip(FilterChain.FilterStage filterStage, PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

    void onPluginStart(FilterChain.FilterStage filterStage, PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

    void onPluginStop(FilterChain.FilterStage filterStage, PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

    void onPluginUpdate(FilterChain.FilterStage filterStage, PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception;

    /**
     * Declares no checked exception, unlike the other stage callbacks, matching
     * FilterStage.handleProgress.
     */
    void onProgress(FilterChain.FilterStage filterStage, float progress);

    void onStateChanged(FilterChain.FilterStage filterStage, int state, Map<String, Object> extras, Context context) throws Exception;

    void onStateTransition(FilterChain.FilterStage filterStage, int oldState, int newState, Context context) throws Exception;

    /**
     * DefaultFilter returns text equal to its DEFAULT_NAME here.
     */
    String getName();

    boolean isSkippable();
}
