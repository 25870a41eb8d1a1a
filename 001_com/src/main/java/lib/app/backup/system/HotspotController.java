/*
 * Raises a thread to foreground priority and later puts back the priority it had before its first
 * boost. The saved priorities sit in a concurrent map keyed by thread id. A boost for a tid should
 * be paired with a later unboost for the same tid. A tid the system rejects is only logged.
 */
package lib.app.backup.system;

import android.os.Process;

import com.oplus.backuprestore.common.utils.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Raises a thread's priority while it does heavy work (copying an app's data) and gives it back
 * its own priority afterwards.
 */
public class HotspotController {
    private static final String TAG = "HotspotController";
    private static final Map<Integer, Integer> sPriorities = new ConcurrentHashMap<>();

    private HotspotController() {
    }

    public static void setThreadState(boolean boost, int tid) {
        try {
            if (boost) {
                // putIfAbsent keeps the priority from before the first boost, so a second boost
                // without an unboost does not overwrite it with the already raised foreground
                // value.
                sPriorities.putIfAbsent(tid, Process.getThreadPriority(tid));
                Process.setThreadPriority(tid, Process.THREAD_PRIORITY_FOREGROUND);
            } else {
                // Removing the entry means an unboost with no earlier boost, or a repeated
                // unboost, leaves the priority as it is.
                Integer priority = sPriorities.remove(tid);
                if (priority != null) {
                    Process.setThreadPriority(tid, priority);
                }
            }
        } catch (IllegalArgumentException | SecurityException e) {
            Logger.w(TAG, "setThreadState " + tid + ": " + e.getMessage());
        }
    }
}
