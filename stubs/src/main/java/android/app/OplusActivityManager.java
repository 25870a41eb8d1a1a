// Stand-in for the vendor framework's android.app.OplusActivityManager. Resource preloading is a
// vendor service Android lacks, so a preload request changes nothing here.
package android.app;

public class OplusActivityManager {
    public OplusActivityManager() {
    }

    public void executeResPreload(String packageName, int userId, int resType, String extra) {
    }
}
