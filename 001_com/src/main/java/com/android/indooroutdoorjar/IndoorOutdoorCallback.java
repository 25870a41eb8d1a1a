/*
 * Receives each round's result: true means indoor, false outdoor.
 */
package com.android.indooroutdoorjar;

public abstract class IndoorOutdoorCallback {
    public abstract void onResultCallback(Boolean vIndoorOutdoor);
}
