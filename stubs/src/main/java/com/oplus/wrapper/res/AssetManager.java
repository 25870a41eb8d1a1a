// Stand-in for the vendor OS SDK's com.oplus.wrapper.res.AssetManager: wraps
// android.content.res.AssetManager.
package com.oplus.wrapper.res;

public class AssetManager {
    private final android.content.res.AssetManager mAssetManager;

    public AssetManager(android.content.res.AssetManager assetManager) {
        mAssetManager = assetManager;
    }

    /** Adds the apk at [path]; the cookie of the added path, 0 on failure. */
    public int addAssetPath(String path) {
        return mAssetManager.addAssetPath(path);
    }
}
