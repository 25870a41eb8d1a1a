/*
 * Implements BackupAgentIPCService as a stub that answers zero for the count and state, false for
 * the active check and both lifecycle hooks, and returns one fixed TargetInfo.
 */
package com.brilanex.backup.sdk.backup;

import backup.sdk.core.info.TargetInfo;

public class BackupAgentIPCServiceProxy extends BackupAgentIPCService {
    /**
     * getDelegate returns this same public instance, so any caller that changes it alters what
     * later callers get.
     */
    public TargetInfo delegate = new TargetInfo();

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public TargetInfo getDelegate() {
        return this.delegate;
    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean onEnd() {
        return false;
    }

    @Override
    public boolean onStart() {
        return false;
    }
}
