/*
 * Adds an AgentHelper transport to the engine config; BRPluginProxyCompatV1.onCreate casts its
 * engine config to this type to read the transport.
 */
package com.ixlalor.backup.sdk.v2.compat;

import lib.backup.sdk.agent.AgentHelper;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;

public class BREngineConfigCompatV1 extends BREngineConfig {
    public AgentHelper mITransport;

    public AgentHelper getTransport() {
        return mITransport;
    }

    public void setTransport(AgentHelper agentHelper) {
        mITransport = agentHelper;
    }
}
