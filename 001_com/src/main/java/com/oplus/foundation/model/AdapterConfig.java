package com.oplus.foundation.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.oplus.backuprestore.common.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Icons of the list items, shared by the data and progress screens. An application's icon is
 * loaded from the package manager in the background; {@link #getIcon} answers null until it is
 * there, and the listeners are then told with the item's icon key.
 */
public class AdapterConfig {
    private static final String TAG = "AdapterConfig";
    private static volatile AdapterConfig instance;

    /**
     * Told on the main thread when an icon has been loaded.
     */
    public interface DataManagerListener {
        void onIconLoaded(String key, Drawable drawable);
    }

    private final Context context;
    private final Map<String, Drawable> icons = new HashMap<>();
    /**
     * Every key ever requested. A key stays here after a failed load, so a missing icon is not
     * retried until refresh or release.
     */
    private final Map<String, Boolean> loading = new HashMap<>();
    private final CopyOnWriteArrayList<DataManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;
    private int type;

    private AdapterConfig(Context context) {
        // Keeps the application context, so the singleton never holds an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is used; contexts passed later are ignored.
     */
    public static AdapterConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (AdapterConfig.class) {
                if (instance == null) {
                    instance = new AdapterConfig(context);
                }
            }
        }
        return instance;
    }

    public void addListener(DataManagerListener listener) {
        // Each listener is added only once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DataManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * The kind of screen the icons are for (0: data selection).
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return the icon when loaded; null while it loads or when the item has no package
     */
    public synchronized Drawable getIcon(DataItem item) {
        if (item == null || TextUtils.isEmpty(item.packageName)) {
            return null;
        }
        final String key = item.getIconKey();
        Drawable icon = icons.get(key);
        // A key that is still loading, or that failed, returns null without starting a new load.
        if (icon != null || loading.containsKey(key)) {
            return icon;
        }
        loading.put(key, true);
        final String packageName = item.packageName;
        if (executor == null) {
            // A single thread, so icons load one after another in request order.
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(() -> load(key, packageName));
        return null;
    }

    private void load(final String key, String packageName) {
        Drawable drawable = null;
        try {
            drawable = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // type appears only in this log.
            Logger.w(TAG, "no icon for " + packageName + ", type " + type);
        }
        final Drawable icon = drawable;
        // Stores the icon under the lock, but tells listeners on the main thread outside it.
        synchronized (this) {
            if (icon != null) {
                icons.put(key, icon);
            }
        }
        // Listeners hear only about icons that loaded.
        if (icon != null) {
            mainHandler.post(() -> {
                for (DataManagerListener listener : listeners) {
                    listener.onIconLoaded(key, icon);
                }
            });
        }
    }

    /**
     * Drops the loaded icons, so they load again (e.g. for a new theme).
     */
    public synchronized void refresh() {
        icons.clear();
        // Clearing loading as well lets every key load again on its next getIcon.
        loading.clear();
    }

    /**
     * Drops the loaded icons and stops loading.
     */
    public synchronized void release() {
        icons.clear();
        loading.clear();
        if (executor != null) {
            // Interrupts a running load. A later getIcon creates a new executor.
            executor.shutdownNow();
            executor = null;
        }
    }
}
