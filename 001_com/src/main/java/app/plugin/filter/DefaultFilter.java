/*
 * Supplies a pass-through PluginFilter: every callback that receives a FilterChain.FilterStage
 * calls that stage's matching handle method with its own arguments unchanged. A subclass can
 * therefore override just the events it cares about and inherit forwarding for the rest.
 * onActivityAttached and processData do nothing, getName returns the same text as DEFAULT_NAME,
 * and isSkippable reports false. A BundleSender may be held in handler, set through the
 * one-argument constructor or setHandler; only getHandler reads it here. No callback catches
 * anything, so an exception thrown further along reaches the caller as is.
 */
package app.plugin.filter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ixlalor.backup.sdk.v2.host.PluginInfo;
import com.coloros.changeover.msg.CommandMessage;

import transfer.BundleSender;
import transfer.TransferData;
import processor.CacheManager;

import java.util.HashMap;
import java.util.Map;

public class DefaultFilter implements PluginFilter {
    /**
     * Same text that getName returns; the two are separate literals, so a rename must change both.
     */
    public static final String DEFAULT_NAME = "DefaultFilter";
    /**
     * Public and mutable; it stays null after the no-argument constructor until setHandler is
     * called.
     */
    public BundleSender handler;

    /**
     * Leaves handler null; use the BundleSender constructor or setHandler when a sender is needed.
     */
    public DefaultFilter() {
    }

    /**
     * Empty body: neither argument is read, so calling it has no effect.
     */
    public void processData(TransferData data, CacheManager processor) {
    }

    @Override // app.plugin.filter.PluginFilter
    public void onContextReady(FilterChain.FilterStage nextFilter, Context context) throws Exception {
        // Forwarding pattern used by every stage callback below: pass the event to nextFilter with
        // identical arguments. An override that omits this call leaves nextFilter without the
        // event.
        nextFilter.handleContextReady(context);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onStateChanged(FilterChain.FilterStage nextFilter, int state, Map<String, Object> extras, Context context) throws Exception {
        nextFilter.handleStateChanged(state, extras, context);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onPluginBackup(FilterChain.FilterStage nextFilter, PluginInfo plugin, Bundle bundle, Context context) throws Exception {
        nextFilter.handlePluginBackup(plugin, bundle, context);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onPluginSkip(FilterChain.FilterStage nextFilter, PluginInfo plugin, Bundle bundle, Context context) throws Exception {
        nextFilter.handlePluginSkip(plugin, bundle, context);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onCommandReceived(FilterChain.FilterStage nextFilter, CommandMessage message, Context context) throws Exception {
        // Received commands reach the stage through handleCommand; the method name differs from
        // this callback's, but the message and context pass unchanged.
        nextFilter.handleCommand(message, context);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onProgress(FilterChain.FilterStage filter, float progress) {
        // Progress takes no context and declares no checked exception, matching
        // FilterStage.handleProgress, so this forward cannot throw one.
        filter.handleProgress(progress);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onPluginStart(FilterChain.FilterStage nextFilter, PluginInfo plugin, Bundle bundle, Context context) throws Exception {
        nextFilter.handlePluginStart(plugin, bundle, context);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onPluginComplete(FilterChain.FilterStage nextFilter, PluginInfo plugin, Bundle bundle, Context context) throws Exception {
        nextFilter.handlePluginComplete(plugin, bundle, context);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onPluginError(FilterChain.FilterStage nextFilter, PluginInfo plugin, Bundle bundle, Context context, Throwable t) throws Exception {
        nextFilter.handlePluginError(plugin, bundle, context, t);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onMessageReceived(FilterChain.FilterStage nextFilter, FilterMessage message, Context context) throws Exception {
        // FilterMessage events go to handleMessage, a path separate from the CommandMessage events
        // that go through handleCommand.
        nextFilter.handleMessage(message, context);
    }

    @Override // app.plugin.filter.PluginFilter
    public String getName() {
        return "DefaultFilter";
    }

    @Override // app.plugin.filter.PluginFilter
    public boolean isSkippable() {
        // Returns false for every instance; a subclass overrides this to change the flag.
        return false;
    }

    @Override // app.plugin.filter.PluginFilter
    public void onBundleUpdate(FilterChain.FilterStage nextFilter, Bundle bundle, Context context) throws Exception {
        nextFilter.handleBundleUpdate(bundle, context);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onPluginCancel(FilterChain.FilterStage nextFilter, PluginInfo plugin, Bundle bundle, Context context) throws Exception {
        nextFilter.handlePluginCancel(plugin, bundle, context);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onPluginConfigure(FilterChain.FilterStage nextFilter, PluginInfo plugin, Bundle bundle, Context context) throws Exception {
        nextFilter.handlePluginConfigure(plugin, bundle, context);
    }

    /**
     * No stage is passed in, so this hook has nothing to forward to, and the default ignores the
     * activity.
     */
    @Override // app.plugin.filter.PluginFilter
    public void onActivityAttached(Activity activity) {
    }

    @Override // app.plugin.filter.PluginFilter
    public void onPluginStop(FilterChain.FilterStage nextFilter, PluginInfo plugin, Bundle bundle, Context context) throws Exception {
        nextFilter.handlePluginStop(plugin, bundle, context);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onPluginUpdate(FilterChain.FilterStage nextFilter, PluginInfo plugin, Bundle bundle, Context context) throws Exception {
        nextFilter.handlePluginUpdate(plugin, bundle, context);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onPluginExecute(FilterChain.FilterStage nextFilter, PluginInfo plugin, Bundle bundle, boolean isAsync) throws Exception {
        // The isAsync flag passes through untouched; this callback carries no Context, like its
        // stage counterpart.
        nextFilter.handlePluginExecute(plugin, bundle, isAsync);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onPluginFinish(FilterChain.FilterStage nextFilter, PluginInfo plugin, Bundle bundle, Context context) throws Exception {
        nextFilter.handlePluginFinish(plugin, bundle, context);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onBundleFinish(FilterChain.FilterStage nextFilter, Bundle bundle, Context context) throws Exception {
        nextFilter.handleBundleFinish(bundle, context);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onCountsCollected(FilterChain.FilterStage nextFilter, HashMap<String, PluginFilter.FileBatch> completedCountMapClassifyByToken, Context context) throws Exception {
        // The map of FileBatch entries is forwarded as the same object, so changes a later stage
        // makes to it are visible to whoever built it.
        nextFilter.handleCountsCollected(completedCountMapClassifyByToken, context);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onPluginResume(FilterChain.FilterStage nextFilter, PluginInfo plugin, Bundle bundle, Context context) throws Exception {
        nextFilter.handlePluginResume(plugin, bundle, context);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onPluginRestore(FilterChain.FilterStage nextFilter, PluginInfo plugin, Bundle bundle, Context context) throws Exception {
        nextFilter.handlePluginRestore(plugin, bundle, context);
    }

    /**
     * Stores the sender as given; a null argument is kept as null.
     */
    public DefaultFilter(BundleSender handler) {
        this.handler = handler;
    }

    public BundleSender getHandler() {
        return this.handler;
    }

    @Override // app.plugin.filter.PluginFilter
    public void onBundleReceived(FilterChain.FilterStage nextFilter, Bundle bundle, Context context) throws Exception {
        nextFilter.handleBundleReceived(bundle, context);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onPluginCommit(FilterChain.FilterStage nextFilter, PluginInfo plugin, Bundle bundle, Context context) throws Exception {
        nextFilter.handlePluginCommit(plugin, bundle, context);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onCommandDispatch(FilterChain.FilterStage nextFilter, PluginInfo plugin, CommandMessage commandMessage, Context context) throws Exception {
        nextFilter.handleCommandDispatch(plugin, commandMessage, context);
    }

    public void setHandler(BundleSender handler) {
        this.handler = handler;
    }

    @Override // app.plugin.filter.PluginFilter
    public void onPluginCreate(FilterChain.FilterStage nextFilter, PluginInfo plugin, Bundle bundle, Context context) throws Exception {
        nextFilter.handlePluginCreate(plugin, bundle, context);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onStateTransition(FilterChain.FilterStage nextFilter, int oldState, int newState, Context context) throws Exception {
        // Both the old and new state go on unchanged; this class neither compares nor validates
        // them.
        nextFilter.handleStateTransition(oldState, newState, context);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onBundleReady(FilterChain.FilterStage nextFilter, Bundle bundle, Context context) throws Exception {
        nextFilter.handleBundleReady(bundle, context);
    }

    @Override // app.plugin.filter.PluginFilter
    public void onPluginPrepared(FilterChain.FilterStage nextFilter, PluginInfo plugin, Bundle bundle) throws Exception {
        // Unlike the other forwards, the stage is also handed to handlePluginPrepared as its first
        // argument, because that stage method takes a FilterStage parameter; no Context is
        // involved.
        nextFilter.handlePluginPrepared(nextFilter, plugin, bundle);
    }
}
