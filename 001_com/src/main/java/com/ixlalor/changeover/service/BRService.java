/*
 * Bound service whose binder configures and drives a BREngine for backup or restore. A client sets
 * the type, source, root path and listener, then calls a start method. Each start method runs
 * initConfig, which creates the engine if needed, picks a transport from the source and pushes a
 * fresh config, and then resolves plugin ids through the static maps before handing the plugins to
 * the engine handler. Those maps are filled by createPluginBundles, so it must run before a start
 * call for the ids to resolve. reset releases the engine so the next start builds a new one.
 */
package com.ixlalor.changeover.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import lib.backup.sdk.agent.AgentHelper;
import backup.core.clone.service.BRListenerAdapter;
import backup.core.clone.service.BRListenerCallback;
import backup.core.clone.service.IBRService;
import backup.core.clone.transport.LocalCloneTransport;
import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.compat.BREngineConfigCompatV1;
import com.ixlalor.backup.sdk.v2.compat.LocalTransport;
import com.ixlalor.backup.sdk.v2.host.BRPluginServiceInfo;
import com.ixlalor.backup.sdk.v2.host.BRPluginSource;
import com.ixlalor.backup.sdk.v2.host.process.BREngine;
import com.ixlalor.backup.sdk.v2.host.process.BREngineHandler;
import com.ixlalor.changeover.utils.VersionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * BRService implements the communication interface between {@link BREngine} and client.
 */
public class BRService extends Service {
    /**
     * Application context set in onCreate; getServiceContext hands it to the engine and
     * transports.
     */
    public Context context;

    // Plugins by unique id: type 0 uses backupPlugins, every other type restorePlugins
    public static ConcurrentHashMap<String, BRPluginServiceInfo> backupPlugins = new ConcurrentHashMap<>();

    /**
     * Used for every type other than 0 (backup).
     */
    public static ConcurrentHashMap<String, BRPluginServiceInfo> restorePlugins = new ConcurrentHashMap<>();

    /**
     * Raw-typed form of getPluginMapByType; startPlugin casts its lookups.
     */
    public static Map getPluginMap(int brType){
        return getPluginMapByType(brType);
    }

    public static Map<String, BRPluginServiceInfo> getPluginMapByType(int brType) {
        if (brType == 0) {
            return backupPlugins;
        }
        return restorePlugins;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets its own Stub with its own engine and settings; lock is taken only in
        // reset and initConfig.
        return new IBRService.Stub() {
            public final Object lock = new Object();

            public BREngine engine;
            public BREngineHandler engineHandler;

            public BRListenerAdapter listener;
            public int bRType;
            public String source;
            public String rootPath;
            public AgentHelper transport;

            @Override
            public void startPluginsManually(Bundle[] pParcelables) {
                initConfig();

                int size = pParcelables.length;

                if (null != pParcelables && size > 0) {
                    List<BRPluginServiceInfo> l = new ArrayList<>(size);
                    Map<String, BRPluginServiceInfo> pluginMap = getPluginMap(bRType);
                    for (Bundle b : pParcelables) {
                        // The id is looked up in the map for the current bRType. The params bundle
                        // is stored on the shared BRPluginServiceInfo, so the latest caller's
                        // params are the ones kept.
                        Object pluginId = b.get("plugin_id");
                        BRPluginServiceInfo plugin = pluginMap.get(pluginId);
                        if (plugin != null) {
                            plugin.setParams(b.getBundle("params"));
                            l.add(plugin);
                        }
                    }

                    // For example, 5 bundles with 4 known ids logs the mismatch and starts those
                    // 4.
                    if (l.size() != size) {
                        Logger.info("BRService", "start plugin size is inconsistent.");
                    }

                    engineHandler.start(l, 4);
                }
            }

            @Override
            public void startPlugins(Bundle[] pParcelables) {
                initConfig();
                int size = pParcelables.length;

                if (null != pParcelables && size > 0) {
                    List<BRPluginServiceInfo> l = new ArrayList<>(size);
                    Map<String, BRPluginServiceInfo> pluginMap = getPluginMap(bRType);
                    for (Bundle b : pParcelables) {
                        Object pluginId = b.get("plugin_id");
                        BRPluginServiceInfo plugin = pluginMap.get(pluginId);
                        if (plugin != null) {
                            plugin.setParams(b.getBundle("params"));
                            l.add(plugin);
                        }
                    }

                    if (l.size() != size) {
                        Logger.info("BRService", "start plugin size is inconsistent.");
                    }

                    engineHandler.start(l);
                }
            }

            @Override
            public void startPlugin(Bundle pParcelable, int brType) {
                initConfig();
                if (null != pParcelable) {
                    Object pluginId = pParcelable.get("plugin_id");
                    BRPluginServiceInfo plugin = (BRPluginServiceInfo) getPluginMap(bRType).get(pluginId);
                    if (plugin != null) {
                        plugin.setParams(pParcelable.getBundle("params"));
                        engineHandler.startPlugin(plugin, brType);
                    }
                    Logger.info("BRService", "startManaul type =" + brType);
                }
            }

            @Override
            public void reset() {
                Logger.d("BRService", "reset");
                synchronized (lock) {
                    if (engine != null) {
                        engine.release();
                    }
                    engine = null;
                    engineHandler = null;
                    listener = null;
                    bRType = 0;
                    rootPath = null;
                    source = null;
                    transport = null;
                }
            }

            @Override
            public void pauseAll() {
                // Does nothing before any start call has created the engine.
                if (engineHandler != null) {
                    engineHandler.pauseAll();
                }
            }

            @Override
            public void continueAll() {
                if (engineHandler != null) {
                    engineHandler.continueAll();
                }
            }

            @Override
            public void stop() {
                Logger.info("BRService", "stop()");
                if (engineHandler != null) {
                    engineHandler.cancelAll();
                }
            }

            @Override
            public void setRootPath(String rootPath) {
                // setBRType and setSource only store their values; settings reach the engine when
                // initConfig next runs, here or in a start call.
                Logger.d("BRService", "setRootPath:" + rootPath);
                this.rootPath = rootPath;
                initConfig();
            }

            @Override
            public void setBRType(int brType) {
                Logger.d("BRService", "setBRType:" + brType);
                bRType = brType;
            }

            @Override
            public void setSource(String source) {
                Logger.d("BRService", "setSource:" + source);
                this.source = source;
            }

            @Override
            public void setBRListener(BRListenerCallback callback) {
                // Kept so initConfig can attach it to an engine created later.
                listener = new BRListenerAdapter(callback);
                if (engineHandler != null) {
                    engineHandler.setBRListener(listener);
                }
            }

            /**
             * Creates the engine if needed and applies the current configuration to it.
             */
            public final void initConfig() {
                Logger.d("BRService", "initConfig mBREngine: " + engine);
                synchronized (lock) {
                    // The engine and its handler are created once and reused until reset.
                    if (engine == null) {
                        engine = new BREngine(getServiceContext(BRService.this));
                        engineHandler = engine.getBREngineHandler();
                    }
                    if (listener != null) {
                        engineHandler.setBRListener(listener);
                    }

                    Logger.d("BRService", "initConfig mSource: " + source + ", mTransport = " + transport);

                    // The transport is chosen once per engine lifetime; an unrecognized source
                    // leaves it null, and the code below checks for that.
                    if (transport == null) {
                        if ("BackupRestore".equals(source)) {
                            transport = new LocalTransport(getServiceContext(BRService.this));
                        } else if ("PloneClone".equals(source)) {
                            transport = new LocalCloneTransport(getServiceContext(BRService.this));
                        }
                        // Backup initialization on the transport runs only when it is first
                        // created.
                        if (bRType == 0) {
                            if (transport != null) {
                                transport.onInitBackup();
                            }
                        }
                    }

                    // A new config on every call. Type 0 takes its backup root from the transport;
                    // type 1 calls onInitRestore and uses rootPath; other types set only the
                    // source and transport.
                    BREngineConfigCompatV1 config = new BREngineConfigCompatV1();
                    config.setBRType(bRType);
                    if (bRType == 0) {
                        if (transport != null) {
                            config.setBackupRootPath(transport.getBackupPath());
                        } else {
                            Logger.d("BRService", "initConfig mTransport is null, may cause exception");
                        }
                    } else if (1 == bRType) {
                        if (transport != null) {
                            transport.onInitRestore(rootPath);
                        } else {
                            Logger.d("BRService", "initConfig mTransport is null, may cause exception");
                        }
                        config.setRestoreRootPath(rootPath);
                    }
                    config.setSource(source);
                    if (transport != null) {
                        config.setTransport(transport);
                    }
                    engineHandler.setBRConfig(config);
                }
            }
        };
    }

    @Override
    public void onCreate() {
        // Stored before any bind so getServiceContext has a context to return.
        context = this.getApplicationContext();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static Context getServiceContext(BRService service) {
        return service.context;
    }

    /**
     * Lists the plugin infos for the type, with flavor 1 or 2 chosen by the VersionUtils check,
     * and records each by unique id in the matching map, where a duplicate id overwrites the
     * earlier entry. It returns one bundle per plugin with its id, package and class; start calls
     * later send the id back.
     */
    public static Bundle[] createPluginBundles(Context context, int brtype) {
        List<BRPluginServiceInfo> brPluginList = BRPluginSource.getBRPluginServiceInfosCompat(context, brtype,
                VersionUtils.isAboveOnePlusOS30() ? 1 : 2);
        Bundle[] pParcelables = new Bundle[brPluginList.size()];

        Map<String, BRPluginServiceInfo> plugins = getPluginMapByType(brtype);
        int i = 0;
        for (BRPluginServiceInfo plugin : brPluginList) {
            String pkgName = plugin.getPackageName();
            String clsName = plugin.getClassName();
            String uniqueID = plugin.getUniqueID();
            plugins.put(uniqueID, plugin);

            Bundle pBundle = new Bundle();
            pBundle.putString("plugin_id", uniqueID);
            pBundle.putString("packageName", pkgName);
            pBundle.putString("className", clsName);
            pParcelables[i] = pBundle;
            i++;
        }
        return pParcelables;
    }
}
