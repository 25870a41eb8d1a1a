// Stand-in for the vendor framework's android.app.OplusWhiteListManager. It keeps the listed apps from
// being stopped while a stage runs; Android stops no app on its own, so the stand-in only keeps the
// list.
package android.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OplusWhiteListManager {
    private static final Map<String, Long> PROTECTED = new HashMap<>();

    public OplusWhiteListManager(Context context) {
    }

    public void addStageProtectInfo(String packageName, long durationMs) {
        synchronized (PROTECTED) {
            PROTECTED.put(packageName, System.currentTimeMillis() + durationMs);
        }
    }

    public void removeStageProtectInfo(String packageName) {
        synchronized (PROTECTED) {
            PROTECTED.remove(packageName);
        }
    }
}
