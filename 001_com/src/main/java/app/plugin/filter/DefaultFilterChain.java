/*
 * Keeps an ordered list of named plugin filters and passes each transfer event through them one
 * filter at a time. Methods that change the list do so under the chain's lock. Each dispatch first
 * copies the list into a Stage, so the event walks a fixed order even if filters change meanwhile.
 * A Stage holds that copy and a position. It calls the filter at its position and hands it a Stage
 * one step further on, so a filter passes the event along by calling the matching handle method on
 * that stage.
 */
package app.plugin.filter;

import android.content.Context;
import android.os.Bundle;

import com.coloros.changeover.msg.CommandMessage;
import com.ixlalor.backup.sdk.v2.host.PluginInfo;
import com.oplus.backuprestore.common.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The FilterChain a processor owns. Each dispatch feeds its event to the first filter with the
 * stage of the rest of the chain; the engine's plugin events reach the filters as
 * <ul>
 * <li>plugin created: {@link #dispatchPluginInit} to onPluginCommit,</li>
 * <li>plugin started: {@link #dispatchPluginStart} to onPluginConfigure,</li>
 * <li>plugin progress: {@link #dispatchPluginProgress} to onPluginBackup,</li>
 * <li>plugin ended: {@link #dispatchPluginEnd} to onPluginStop,</li>
 * <li>one app backed up or restored: {@link #dispatchBundleReady} to onBundleReady and
 * {@link #dispatchBundle} to onBundleReceived,</li>
 * <li>all plugins ended: {@link #dispatchBundleFinish} to onBundleFinish;</li>
 * </ul>
 * messages from the other phone reach onMessageReceived ({@link #dispatchFilterMessage}). The
 * other dispatches go to the callback of the same name. Dispatches that declare no exception log
 * a filter's failure instead.
 */
public class DefaultFilterChain implements FilterChain {
    private static final String TAG = "DefaultFilterChain";

    /**
     * Filters in dispatch order, first entry first. Names stay unique because insertAt removes any
     * node with the same name before inserting. Every read or change of the list holds the chain's
     * lock.
     */
    private final ArrayList<Node> nodes = new ArrayList<>();
    /**
     * Given to the filters by start through onContextReady. Also used as the context for
     * dispatchPluginFinish, whose caller supplies none.
     */
    private final Context context;

    public DefaultFilterChain(Context context) {
        this.context = context;
    }

    /**
     * Linear search by exact name, returning -1 when the name is absent. Callers use the -1 to
     * choose between appending and replacing.
     */
    private synchronized int indexOf(String name) {
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shared insert step for every method that adds a filter, so the duplicate check and the
     * placement happen under one lock.
     */
    private synchronized FilterChain insertAt(int index, String name, PluginFilter filter) {
        // An existing node with this name is dropped first, so adding a name again moves it
        // instead of duplicating it. Removing an entry in front of the target shifts the later
        // entries left, hence the decrement. Example: [a, b, c] with insertAt(3, "a") removes a at
        // 0, the index becomes 2, and a lands after c, giving [b, c, a].
        int old = indexOf(name);
        if (old >= 0) {
            nodes.remove(old);
            if (old < index) {
                index--;
            }
        }
        // An index past the end, such as addFilter's size + 1, is clamped so the node is appended.
        // A negative index lands at the front.
        nodes.add(Math.max(0, Math.min(index, nodes.size())), new Node(name, filter));
        return this;
    }

    @Override
    public synchronized FilterChain addFilter(String name, PluginFilter pluginFilter) {
        // size + 1 still appends when the name is already present. With [a, b], adding a again
        // gives index 3, then 2 after a is removed, clamped to 1, so the result is [b, a].
        return insertAt(nodes.size() + 1, name, pluginFilter);
    }

    @Override
    public synchronized FilterChain addFilterAfter(String baseName, String name, PluginFilter pluginFilter) {
        int base = indexOf(baseName);
        // An unknown baseName appends. When the added name already sits before baseName,
        // insertAt's decrement keeps it right after the base. For example, [x, a, b] with
        // addFilterAfter("a", "x") yields [a, x, b].
        return insertAt(base < 0 ? nodes.size() + 1 : base + 1, name, pluginFilter);
    }

    @Override
    public FilterChain insertFilter(String name, PluginFilter pluginFilter) {
        // No lock is taken here, but insertAt takes it, so the lookup and the insert are still one
        // atomic step.
        return insertAt(0, name, pluginFilter);
    }

    @Override
    public synchronized PluginFilter putFilter(String name, PluginFilter pluginFilter) {
        // Returns the filter that was replaced, or null when the name was new and was appended at
        // the end.
        int index = indexOf(name);
        if (index < 0) {
            addFilter(name, pluginFilter);
            return null;
        }
        PluginFilter old = nodes.get(index).filter;
        // An existing name keeps its position and only its filter changes. Stages of events
        // already in flight hold the same Node objects, so they reach the new filter once they
        // arrive at this node.
        nodes.get(index).setFilter(pluginFilter);
        return old;
    }

    /**
     * Puts the filter in the place of the one named baseName, or last when there is none.
     */
    @Override
    public synchronized FilterChain replaceFilterAt(String baseName, String name, PluginFilter pluginFilter) {
        // An unknown baseName falls back to appending, like addFilter.
        int base = indexOf(baseName);
        if (base < 0) {
            return addFilter(name, pluginFilter);
        }
        // The base node is removed first so that the new node takes its index. insertAt then drops
        // any other node with the new name. If that node sat in front of the base, the result
        // moves one place left: [c, a, b] with replaceFilterAt("a", "c") gives [c, b].
        nodes.remove(base);
        return insertAt(base, name, pluginFilter);
    }

    @Override
    public synchronized boolean hasFilter(String name) {
        return indexOf(name) >= 0;
    }

    @Override
    public synchronized PluginFilter remove(String name) {
        int index = indexOf(name);
        // Null when no node has this name.
        return index < 0 ? null : nodes.remove(index).filter;
    }

    @Override
    public synchronized void unregister(PluginFilter pluginFilter) {
        // Compares by identity, so every node holding this exact instance is removed, whatever its
        // name. An equal but distinct filter stays.
        nodes.removeIf(node -> node.filter == pluginFilter);
    }

    /**
     * Drops all filters.
     */
    @Override
    public synchronized void reset() {
        nodes.clear();
    }

    /**
     * Tells the filters that the processor's context is ready.
     */
    @Override
    public void start() {
        // Sends the context given to the constructor, not one from the caller. Like the other
        // quiet dispatches, a filter's exception here is only logged.
        dispatchContext(context);
    }

    /**
     * Starting stage for one event, taken over the whole chain at this moment.
     */
    private Stage head() {
        List<Node> snapshot;
        // The copy is taken under the lock and then walked without it. Filters can then be added
        // or removed while an event runs without racing with the list or changing that event's
        // order.
        synchronized (this) {
            snapshot = new ArrayList<>(nodes);
        }
        // Index 0 starts at the first filter. With an empty chain, filter() is null and the event
        // ends at once.
        return new Stage(snapshot, 0);
    }

    private interface Call {
        void run(Stage stage) throws Exception;
    }

    /**
     * Runs a dispatch from a new head. Only Exception is caught, so an Error thrown by a filter
     * still reaches the caller.
     */
    private void quietly(String event, Call call) {
        try {
            call.run(head());
        } catch (Exception e) {
            // The event name tells which dispatch failed, since the exception alone does not show
            // it.
            Logger.w(TAG, event + " failed", e);
        }
    }

    @Override
    public void dispatchBundle(Bundle bundle, Context context) throws Exception {
        // Nothing is caught here. An exception from any filter ends the walk and reaches the
        // caller, as in the other dispatches that call head() directly.
        head().handleBundleReceived(bundle, context);
    }

    @Override
    public void dispatchBundleDone(Bundle bundle, Context context) {
        // Reaches onBundleUpdate, not a callback named after the dispatch.
        quietly("bundleDone", stage -> stage.handleBundleUpdate(bundle, context));
    }

    @Override
    public void dispatchBundleFinish(Bundle bundle, Context context) {
        quietly("bundleFinish", stage -> stage.handleBundleFinish(bundle, context));
    }

    @Override
    public void dispatchBundleReady(Bundle bundle, Context context) {
        quietly("bundleReady", stage -> stage.handleBundleReady(bundle, context));
    }

    @Override
    public void dispatchCommand(PluginInfo pluginInfo, CommandMessage commandMessage, Context context) throws Exception {
        head().handleCommandDispatch(pluginInfo, commandMessage, context);
    }

    @Override
    public void dispatchComplete(PluginInfo pluginInfo, Bundle bundle, Context context) {
        quietly("complete", stage -> stage.handlePluginComplete(pluginInfo, bundle, context));
    }

    @Override
    public void dispatchContext(Context context) {
        quietly("context", stage -> stage.handleContextReady(context));
    }

    @Override
    public void dispatchCounts(HashMap<String, PluginFilter.FileBatch> hashMap, Context context) throws Exception {
        head().handleCountsCollected(hashMap, context);
    }

    @Override
    public void dispatchExecute(PluginInfo pluginInfo, Bundle bundle, boolean isAsync) {
        quietly("execute", stage -> stage.handlePluginExecute(pluginInfo, bundle, isAsync));
    }

    @Override
    public void dispatchFailure(PluginInfo pluginInfo, Bundle bundle, Context context, Throwable throwable) {
        quietly("failure", stage -> stage.handlePluginError(pluginInfo, bundle, context, throwable));
    }

    @Override
    public void dispatchFilterMessage(FilterMessage filterMessage, Context context) throws Exception {
        head().handleMessage(filterMessage, context);
    }

    @Override
    public void dispatchMessage(CommandMessage commandMessage, Context context) throws Exception {
        head().handleCommand(commandMessage, context);
    }

    @Override
    public void dispatchPause(PluginInfo pluginInfo, Bundle bundle, Context context) {
        // Reaches onPluginCancel.
        quietly("pause", stage -> stage.handlePluginCancel(pluginInfo, bundle, context));
    }

    @Override
    public void dispatchPluginBundle(PluginInfo pluginInfo, Bundle bundle) {
        // The current stage is also passed as the FilterStage argument. Stage.handlePluginPrepared
        // does not use it and hands the filter next(), as with every other event.
        quietly("pluginBundle", stage -> stage.handlePluginPrepared(stage, pluginInfo, bundle));
    }

    @Override
    public void dispatchPluginEnd(PluginInfo pluginInfo, Bundle bundle, Context context) {
        quietly("pluginEnd", stage -> stage.handlePluginStop(pluginInfo, bundle, context));
    }

    @Override
    public void dispatchPluginError(PluginInfo pluginInfo, Bundle bundle, Context context) {
        // The engine supplies no throwable here, so one is built whose message carries the plugin
        // and bundle as text. It then goes through the failure path to onPluginError and is logged
        // there, not thrown.
        dispatchFailure(pluginInfo, bundle, context, new Exception("plugin " + pluginInfo + " failed: " + bundle));
    }

    @Override
    public void dispatchPluginFinish(PluginInfo pluginInfo, Bundle bundle) {
        // This is the only dispatch without a context parameter, so the chain's own context fills
        // it in.
        quietly("pluginFinish", stage -> stage.handlePluginFinish(pluginInfo, bundle, context));
    }

    @Override
    public void dispatchPluginInit(PluginInfo pluginInfo, Context context) throws Exception {
        // onPluginCommit expects a bundle, so a fresh empty one is made for each dispatch.
        // Anything a filter puts in it is shared along this one event only.
        head().handlePluginCommit(pluginInfo, new Bundle(), context);
    }

    @Override
    public void dispatchPluginProgress(PluginInfo pluginInfo, Bundle bundle, Context context) {
        quietly("pluginProgress", stage -> stage.handlePluginBackup(pluginInfo, bundle, context));
    }

    @Override
    public void dispatchPluginRetry(PluginInfo pluginInfo, Bundle bundle, Context context) {
        // Reaches onPluginRestore.
        quietly("pluginRetry", stage -> stage.handlePluginRestore(pluginInfo, bundle, context));
    }

    @Override
    public void dispatchPluginStart(PluginInfo pluginInfo, Bundle bundle, Context context) {
        quietly("pluginStart", stage -> stage.handlePluginConfigure(pluginInfo, bundle, context));
    }

    @Override
    public void dispatchPluginSkip(PluginInfo pluginInfo, Bundle bundle, Context context) {
        quietly("pluginSkip", stage -> stage.handlePluginSkip(pluginInfo, bundle, context));
    }

    @Override
    public void dispatchPluginUpdate(PluginInfo pluginInfo, Bundle bundle, Context context) {
        quietly("pluginUpdate", stage -> stage.handlePluginUpdate(pluginInfo, bundle, context));
    }

    @Override
    public void dispatchProgress(float progress) {
        // This dispatch is neither wrapped in quietly nor declared to throw, so a runtime
        // exception from onProgress goes straight to the caller.
        head().handleProgress(progress);
    }

    @Override
    public void dispatchResume(PluginInfo pluginInfo, Bundle bundle, Context context) {
        quietly("resume", stage -> stage.handlePluginResume(pluginInfo, bundle, context));
    }

    @Override
    public void dispatchStateChange(int state, Map<String, Object> map, Context context) throws Exception {
        head().handleStateChanged(state, map, context);
    }

    @Override
    public void dispatchTransition(int oldState, int newState, Context context) {
        quietly("transition", stage -> stage.handleStateTransition(oldState, newState, context));
    }

    /**
     * A named filter of the chain.
     */
    private final class Node implements FilterNode {
        final String name;
        /**
         * Volatile because setFilter can run while another thread walks a snapshot holding this
         * node, and Stage reads the field when it calls the filter.
         */
        volatile PluginFilter filter;

        Node(String name, PluginFilter filter) {
            this.name = name;
            this.filter = filter;
        }

        @Override
        public PluginFilter getFilter() {
            return filter;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public FilterStage getNextFilter() {
            // Unlike head(), this copies the live list at call time. The returned stage therefore
            // reflects filters added or moved after the current event began.
            List<Node> snapshot;
            synchronized (DefaultFilterChain.this) {
                snapshot = new ArrayList<>(nodes);
            }
            // The stage starts just after this node's position in that fresh copy.
            return new Stage(snapshot, snapshot.indexOf(this) + 1);
        }

        @Override
        public void setFilter(PluginFilter pluginFilter) {
            filter = pluginFilter;
        }
    }

    /**
     * The filters from index on; past the last one an event ends.
     */
    private static final class Stage implements FilterStage {
        /**
         * A private copy of the chain, shared by every stage of one event and never changed.
         * Because of this, next() only has to move the index.
         */
        private final List<Node> nodes;
        private final int index;

        Stage(List<Node> nodes, int index) {
            this.nodes = nodes;
            this.index = index;
        }

        /**
         * Null past the last node. That makes every handle method a no-op there and ends the
         * event.
         */
        private PluginFilter filter() {
            return index < nodes.size() ? nodes.get(index).filter : null;
        }

        /**
         * A new Stage instead of advancing this one. A filter that keeps the stage it received
         * still finds it pointing at the same place.
         */
        private Stage next() {
            return new Stage(nodes, index + 1);
        }

        @Override
        public void handleBundleFinish(Bundle bundle, Context context) throws Exception {
            // Later filters see the event only if this filter calls the matching handle method on
            // the stage it receives. If it does not, the event stops here.
            if (filter() != null) filter().onBundleFinish(next(), bundle, context);
        }

        @Override
        public void handleBundleReady(Bundle bundle, Context context) throws Exception {
            if (filter() != null) filter().onBundleReady(next(), bundle, context);
        }

        @Override
        public void handleBundleReceived(Bundle bundle, Context context) throws Exception {
            if (filter() != null) filter().onBundleReceived(next(), bundle, context);
        }

        @Override
        public void handleBundleUpdate(Bundle bundle, Context context) throws Exception {
            if (filter() != null) filter().onBundleUpdate(next(), bundle, context);
        }

        @Override
        public void handleCommand(CommandMessage commandMessage, Context context) throws Exception {
            if (filter() != null) filter().onCommandReceived(next(), commandMessage, context);
        }

        @Override
        public void handleCommandDispatch(PluginInfo pluginInfo, CommandMessage commandMessage, Context context) throws Exception {
            if (filter() != null) filter().onCommandDispatch(next(), pluginInfo, commandMessage, context);
        }

        @Override
        public void handleContextReady(Context context) throws Exception {
            if (filter() != null) filter().onContextReady(next(), context);
        }

        @Override
        public void handleCountsCollected(HashMap<String, PluginFilter.FileBatch> hashMap, Context context) throws Exception {
            if (filter() != null) filter().onCountsCollected(next(), hashMap, context);
        }

        @Override
        public void handleMessage(FilterMessage filterMessage, Context context) throws Exception {
            if (filter() != null) filter().onMessageReceived(next(), filterMessage, context);
        }

        @Override
        public void handlePluginBackup(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception {
            if (filter() != null) filter().onPluginBackup(next(), pluginInfo, bundle, context);
        }

        @Override
        public void handlePluginCancel(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception {
            if (filter() != null) filter().onPluginCancel(next(), pluginInfo, bundle, context);
        }

        @Override
        public void handlePluginCommit(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception {
            if (filter() != null) filter().onPluginCommit(next(), pluginInfo, bundle, context);
        }

        @Override
        public void handlePluginComplete(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception {
            if (filter() != null) filter().onPluginComplete(next(), pluginInfo, bundle, context);
        }

        @Override
        public void handlePluginConfigure(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception {
            if (filter() != null) filter().onPluginConfigure(next(), pluginInfo, bundle, context);
        }

        @Override
        public void handlePluginCreate(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception {
            if (filter() != null) filter().onPluginCreate(next(), pluginInfo, bundle, context);
        }

        @Override
        public void handlePluginError(PluginInfo pluginInfo, Bundle bundle, Context context, Throwable throwable) throws Exception {
            if (filter() != null) filter().onPluginError(next(), pluginInfo, bundle, context, throwable);
        }

        @Override
        public void handlePluginExecute(PluginInfo pluginInfo, Bundle bundle, boolean isAsync) throws Exception {
            if (filter() != null) filter().onPluginExecute(next(), pluginInfo, bundle, isAsync);
        }

        @Override
        public void handlePluginFinish(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception {
            if (filter() != null) filter().onPluginFinish(next(), pluginInfo, bundle, context);
        }

        /**
         * The stage given is this one, as DefaultFilter hands it on.
         */
        @Override
        public void handlePluginPrepared(FilterStage filterStage, PluginInfo pluginInfo, Bundle bundle) throws Exception {
            // The stage parameter is not read. The next stage comes from this stage's own
            // position.
            if (filter() != null) filter().onPluginPrepared(next(), pluginInfo, bundle);
        }

        @Override
        public void handlePluginRestore(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception {
            if (filter() != null) filter().onPluginRestore(next(), pluginInfo, bundle, context);
        }

        @Override
        public void handlePluginResume(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception {
            if (filter() != null) filter().onPluginResume(next(), pluginInfo, bundle, context);
        }

        @Override
        public void handlePluginSkip(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception {
            if (filter() != null) filter().onPluginSkip(next(), pluginInfo, bundle, context);
        }

        @Override
        public void handlePluginStart(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception {
            if (filter() != null) filter().onPluginStart(next(), pluginInfo, bundle, context);
        }

        @Override
        public void handlePluginStop(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception {
            if (filter() != null) filter().onPluginStop(next(), pluginInfo, bundle, context);
        }

        @Override
        public void handlePluginUpdate(PluginInfo pluginInfo, Bundle bundle, Context context) throws Exception {
            if (filter() != null) filter().onPluginUpdate(next(), pluginInfo, bundle, context);
        }

        @Override
        public void handleProgress(float progress) {
            // No exception is declared here, matching dispatchProgress, which has no catch of its
            // own.
            if (filter() != null) filter().onProgress(next(), progress);
        }

        @Override
        public void handleStateChanged(int state, Map<String, Object> map, Context context) throws Exception {
            if (filter() != null) filter().onStateChanged(next(), state, map, context);
        }

        @Override
        public void handleStateTransition(int oldState, int newState, Context context) throws Exception {
            if (filter() != null) filter().onStateTransition(next(), oldState, newState, context);
        }
    }
}
