package base.common.transfer.feature.manager;

/**
 * Tells the vendor's switch app to read its state again. That app is not on this device, so
 * there is nobody to tell.
 */
public class SwitchManager {
    /**
     * One shared instance. refresh holds no state.
     */
    private static final SwitchManager INSTANCE = new SwitchManager();

    private SwitchManager() {
    }

    public static SwitchManager getInstance() {
        return INSTANCE;
    }

    public void refresh() {
    }
}
