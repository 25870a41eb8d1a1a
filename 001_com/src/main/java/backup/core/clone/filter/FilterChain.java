package backup.core.clone.filter;

import com.coloros.changeover.msg.Message;
import com.coloros.changeover.processor.impl.CloneHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Consumer;

/**
 * The named filters a received message passes, in the order they were added, before the session
 * hands it to its callbacks. A filter passes a message on with {@link Chain#proceed}; one that
 * does not, stops it.
 */
public class FilterChain {
    private final LinkedHashMap<String, Filter> filters = new LinkedHashMap<>();

    /**
     * Puts the filter last under the name, replacing a filter of that name.
     */
    public synchronized void add(String name, Filter filter) {
        // Removing first moves a replaced name to the end; put alone would keep its old place in a
        // LinkedHashMap.
        filters.remove(name);
        filters.put(name, filter);
    }

    public void add(Filter filter) {
        add(filter.getName(), filter);
    }

    public synchronized boolean contains(String name) {
        return filters.containsKey(name);
    }

    public synchronized void remove(String name) {
        filters.remove(name);
    }

    public void remove(Filter filter) {
        remove(filter.getName());
    }

    /**
     * Runs the message through the filters as they stand now; whatever comes out of the last one
     * goes to end.
     */
    public void process(Message message, CloneHelper clone, Consumer<Message> end) {
        List<Filter> snapshot;
        synchronized (this) {
            // Copied under the lock, so filters added or removed while a message runs do not
            // affect it, and the map is never iterated while it changes.
            snapshot = new ArrayList<>(filters.values());
        }
        new Chain(snapshot, end).proceed(message, clone);
    }

    /**
     * The rest of the chain as one filter sees it.
     */
    public static final class Chain {
        private final List<Filter> filters;
        private final Consumer<Message> end;
        private int next;

        Chain(List<Filter> filters, Consumer<Message> end) {
            this.filters = filters;
            this.end = end;
        }

        /**
         * Hands the message to the next filter, or past the last one to the session's callbacks.
         */
        public void proceed(Message message, CloneHelper clone) {
            if (next < filters.size()) {
                // Advanced before the call, so the filter's own proceed reaches the one after it.
                filters.get(next++).process(this, message, clone);
            } else {
                end.accept(message);
            }
        }
    }
}
