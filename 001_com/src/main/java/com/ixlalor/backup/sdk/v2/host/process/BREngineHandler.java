/*
 * Control interface for the engine. It starts plugins singly or as a list with an optional run
 * type, pauses, continues or cancels one plugin or all, and sets the config and listener. The
 * RUN_TYPE constants are the values that each task's run type dispatches on.
 */
package com.ixlalor.backup.sdk.v2.host.process;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.host.BRPluginServiceInfo;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;

import java.util.List;

public interface BREngineHandler {
    int RUN_TYPE_AUTO = 0;
    int RUN_TYPE_MANUAL_BEGIN = 1;
    int RUN_TYPE_MANUAL_END = 3;
    int RUN_TYPE_MANUAL_STEP = 2;
    int RUN_TYPE_PREVIEW = 4;
    /**
     * Bundle key under which each run's type is passed to the plugin proxy.
     */
    String RUN_TYPE = "runType";

    void cancelAll();

    void cancelPlugin(BRPluginServiceInfo brPluginServiceInfo);

    void continueAll();

    void continuePlugin(BRPluginServiceInfo brPluginServiceInfo);

    void pauseAll();

    void pausePlugin(BRPluginServiceInfo brPluginServiceInfo);

    void setBRConfig(BREngineConfig brEngineConfig);

    void setBRListener(BRListener brListener);

    void start(List<BRPluginServiceInfo> list);

    void start(List<BRPluginServiceInfo> list, int runType);

    void startPlugin(BRPluginServiceInfo brPluginServiceInfo);

    void startPlugin(BRPluginServiceInfo brPluginServiceInfo, int runType);
}
