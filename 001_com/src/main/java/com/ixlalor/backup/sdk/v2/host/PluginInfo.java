package com.ixlalor.backup.sdk.v2.host;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * A plugin service as the host sees it: the component to bind, its place in the plugin tree and
 * the parameters handed to it for one run.
 */
public class PluginInfo extends SimplePluginInfo {
    public String mClassName;
    public String mParentID;
    public boolean mIsParent;
    public Bundle mParams;
    public String mRootPath;

    public String getClassName() {
        return mClassName;
    }

    /**
     * Explicit intent for the plugin service's component.
     */
    public Intent getIntent() {
        Intent intent = new Intent();
        // Both package and class name must be set, or the intent names no usable component.
        intent.setComponent(new ComponentName(getPackageName(), getClassName()));
        return intent;
    }

    /**
     * Unique ID of the plugin this one is a child of; null for a top-level plugin.
     */
    public String getParentID() {
        return mParentID;
    }

    public boolean isParent() {
        return mIsParent;
    }

    public Bundle getParams() {
        return mParams;
    }

    public void setParams(Bundle params) {
        mParams = params;
    }

    /**
     * The folder the run backs up into or restores from, set by the processor that runs it.
     */
    public String getRootPath() {
        return mRootPath;
    }

    public void setRootPath(String rootPath) {
        mRootPath = rootPath;
    }

    /**
     * Two infos are the same plugin when ID, package and class agree.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PluginInfo other = (PluginInfo) o;
        // Equal infos always share a unique ID, so hashCode can use the ID alone and stay
        // consistent with equals.
        return equal(getUniqueID(), other.getUniqueID()) && equal(getPackageName(), other.getPackageName())
                && equal(getClassName(), other.getClassName());
    }

    private static boolean equal(Object a, Object b) {
        // Null-safe comparison: two nulls count as equal, and a null never equals a non-null
        // value.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        String uniqueID = getUniqueID();
        // Infos with a null ID all hash to -1. They are still told apart by package and class in
        // equals.
        return uniqueID != null ? uniqueID.hashCode() : -1;
    }

    @Override
    public String toString() {
        return "PluginInfo[" + getUniqueID() + ", v" + getVersion() + ", " + getPackageName() + "/" + getClassName() + "]";
    }
}
