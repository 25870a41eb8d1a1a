/*
 * Preference screen that sets up the status bar at creation and, each time the window gains focus,
 * adjusts the bar to match the content beneath it. onCreate creates the message handler and either
 * installs a SystemBarTintManager over a translucent bar or applies defaultStatusBarColor.
 * onWindowFocusChanged calls applyWindowMode, which either sets the fixed color or posts message 0
 * or 1 to the handler, depending on statusBarMode. The handler samples one pixel of the decor
 * view's drawing cache and may recolor the bar with it. It then turns a reflected system-UI tint
 * flag on or off, depending on whether that pixel is similar to statusBarBaseColor. The static
 * fields are shared by every instance and must be set before onCreate to take effect there.
 */
package com.ixlalor.backuprestore.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;

import com.oplus.backuprestore.common.utils.Logger;

import java.lang.ref.WeakReference;

public class BasePreferenceActivity extends PreferenceActivity {
    /**
     * Static and false unless set elsewhere, so by default onCreate takes the plain
     * defaultStatusBarColor path and creates no tint manager.
     */
    public static boolean useTransStatusBar;
    public static int defaultStatusBarColor;
    /**
     * -1 means the reflected tint flag has not been resolved yet; see setStatusBarTint.
     */
    public static int statusBarTintFlag = -1;
    public PreferenceStatusHandler handler;
    /**
     * Created only in onCreate's translucent branch; message 0 uses it only when useTransStatusBar
     * is true.
     */
    public SystemBarTintManager tintManager;
    /**
     * Pixel column to sample; any negative value means the bitmap's horizontal center.
     */
    public int sampleX = -1;
    /**
     * Rows below the visible frame's top to sample; a negative value means the default offset of
     * 2.
     */
    public int sampleYOffset = -1;
    /**
     * 0 samples the content, 1 applies defaultStatusBarColor, 2 fits system windows and only
     * rechecks the tint; other values do nothing.
     */
    public int statusBarMode = 0;
    /**
     * When false, message 1 is never posted.
     */
    public boolean tintEnabled = true;
    /**
     * Reference color that each sample is compared with to decide whether the tint flag is on.
     */
    public int statusBarBaseColor = -1;
    /**
     * -1 means no fixed tint: onCreate gives the tint manager 0 and message 0 samples the color
     * instead.
     */
    public int tintColor = -1;

    /**
     * Holds the activity weakly so queued messages do not keep it reachable; a message that
     * arrives after the activity is collected is logged and dropped.
     */
    public static class PreferenceStatusHandler extends Handler {

        public WeakReference<BasePreferenceActivity> activityRef;

        public PreferenceStatusHandler(BasePreferenceActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BasePreferenceActivity activity = (BasePreferenceActivity) this.activityRef.get();
            if (activity == null) {
                Logger.w("BaseActivity StaticHandler", "ref.get is null.");
                return;
            }
            Logger.d("BaseActivity StaticHandler", "handleMessage start");
            int sampledColor;
            // Message 0 recolors the bar from the sample only when no fixed tintColor is set, then
            // updates the tint flag; message 1 only updates the tint flag; other codes do nothing.
            switch (msg.what) {
                case 0:
                    if (BasePreferenceActivity.getTintColor(activity) == -1) {
                        sampledColor = BasePreferenceActivity.getSampledColor(activity);
                        Logger.d("BaseActivity StaticHandler", Color.alpha(sampledColor) + ", " + Color.red(sampledColor) + ", " + Color.green(sampledColor) + ", " + Color.blue(sampledColor));
                        // Translucent mode paints the tint manager's view; otherwise the window's
                        // own status bar color is set.
                        if (BasePreferenceActivity.isUseTransStatusBar()) {
                            Logger.d("BaseActivity StaticHandler", "bUseTransStatusBarAndAddColorView = true");
                            BasePreferenceActivity.getTintManager(activity).setTintColor(sampledColor);
                        } else {
                            BasePreferenceActivity.applyStatusBarColor(activity, sampledColor);
                        }
                        BasePreferenceActivity.applyTintForColor(activity, sampledColor);
                        break;
                    }
                    break;
                case 1:
                    BasePreferenceActivity.applyTintForColor(activity, BasePreferenceActivity.getSampledColor(activity));
                    break;
            }
            Logger.d("BaseActivity StaticHandler", "handleMessage end");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any focus callback, because applyWindowMode and scheduleTintCheck post to
        // it without a null check.
        this.handler = new PreferenceStatusHandler(this);
        // Both inner paths return, so the plain-color lines after this block run only when
        // useTransStatusBar is false.
        if (useTransStatusBar) {
            // API 21 and later add a window flag, set system UI visibility and apply the default
            // color; older releases set a single window flag instead.
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().addFlags(Integer.MIN_VALUE);
                getWindow().getDecorView().setSystemUiVisibility(1280);
                setStatusBarColor2(defaultStatusBarColor);
            } else {
                getWindow().setFlags(67108864, 67108864);
            }
            this.tintManager = new SystemBarTintManager(this);
            this.tintManager.setStatusBarTintEnabled(true);
            this.tintManager.setNavigationBarTintEnabled(true);
            if (this.tintColor != -1) {
                this.tintManager.setTintColor(this.tintColor);
                return;
            } else {
                this.tintManager.setTintColor(0);
                return;
            }
        }
        getWindow().addFlags(Integer.MIN_VALUE);
        setStatusBarColor2(defaultStatusBarColor);
    }

    public final void applyWindowMode() {
        switch (this.statusBarMode) {
            case 0:
                int flag = getWindow().getAttributes().flags;
                Logger.d("BasePreferenceActivity", "getAttributes, flag is" + flag);
                // true when FLAG_FULLSCREEN (0x400) is set
                if ((~(flag | 0xfffffbff)) != 1024) {
                    // Full-screen window: no sampling, just the default color and at most a tint
                    // recheck. Example: flags 0x400 give ~0xFFFFFFFF = 0, which is not 1024, so
                    // this branch runs; flags 0 give 0x400 = 1024 and fall through to message 0.
                    getWindow().addFlags(Integer.MIN_VALUE);
                    setStatusBarColor2(defaultStatusBarColor);
                    Logger.d("BasePreferenceActivity", "is WindowManager.LayoutParams.FLAG_FULLSCREEN, use 0x00ffffff, flag is" + flag);
                    scheduleTintCheck();
                    return;
                }
                // Not full screen: the sampling is posted to the handler rather than run inside
                // this focus callback.
                this.handler.sendEmptyMessage(0);
                return;
            case 1:
                getWindow().addFlags(Integer.MIN_VALUE);
                setStatusBarColor2(defaultStatusBarColor);
                return;
            case 2:
                // Lets the decor view pad its content for the system bars instead of recoloring
                // them, then only rechecks the tint flag.
                View decorView = getWindow().getDecorView();
                decorView.setFitsSystemWindows(true);
                if (decorView instanceof ViewGroup) {
                    ((ViewGroup) decorView).setClipToPadding(true);
                }
                scheduleTintCheck();
                return;
            default:
                return;
        }
    }

    public final void scheduleTintCheck() {
        // Gated by tintEnabled; relies on the handler made in onCreate.
        if (this.tintEnabled) {
            this.handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Every focus gain reapplies the mode, so a change to statusBarMode takes effect at the
        // next focus.
        if (hasFocus) {
            applyWindowMode();
        }
    }

    public void setStatusBarTint(boolean enable) {
        // Looks the flag up by reflection and caches it in the shared static; on failure it stays
        // -1, so the lookup is retried on every call and the method changes nothing.
        if (statusBarTintFlag == -1) {
            try {
                statusBarTintFlag = ((Integer) Class.forName("com.oplus.view.ColorStatusbarTintUtil").getField("SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT").get(null)).intValue();
            } catch (Exception e) {
                Logger.info("BasePreferenceActivity", "5.1 support this class and field \"com.oplus.view.ColorStatusbarTintUtil.SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT\"");
            }
        }
        if (statusBarTintFlag == -1) {
            return;
        }
        // Sets or clears only this flag's bits and keeps the other system UI visibility bits.
        if (enable) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | statusBarTintFlag);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & (~statusBarTintFlag));
        }
    }

    public final int getVisibleTop() {
        // The top edge of the window's visible display frame is the base row for sampling.
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    public final int sampleDecorColor() {
        int visibleTop = getVisibleTop();
        View decorView = getWindow().getDecorView();
        // The cache is destroyed and rebuilt so the bitmap shows the current content rather than
        // an older capture.
        decorView.setDrawingCacheEnabled(true);
        decorView.destroyDrawingCache();
        decorView.buildDrawingCache();
        Bitmap viewBitmap = decorView.getDrawingCache();
        // -1 is returned when no cache bitmap could be built.
        if (viewBitmap == null) {
            Logger.error("BasePreferenceActivity", "bitmap == null");
            return -1;
        }
        // Example: with sampleX -1 on a 1080-pixel-wide bitmap, x is 540; with sampleYOffset -1
        // and a visible top of 72, y is 74.
        int x = this.sampleX;
        if (this.sampleX < 0) {
            x = viewBitmap.getWidth() / 2;
        }
        int y = visibleTop + 2;
        if (this.sampleYOffset >= 0) {
            y = visibleTop + this.sampleYOffset;
        }
        return viewBitmap.getPixel(x, y);
    }

    public final void updateTintForColor(int sampledColor) {
        // When isSimilarColor reports the sample as similar to statusBarBaseColor, the tint flag
        // is turned on; any other result clears it.
        if (SystemBarTintManager.isSimilarColor(this.statusBarBaseColor, sampledColor)) {
            setStatusBarTint(true);
        } else {
            setStatusBarTint(false);
        }
    }

    public final void setStatusBarColor2(int statusColor) {
        // Does nothing below API 21; a setStatusBarColor that is missing at runtime is caught and
        // logged instead of crashing.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                getWindow().setStatusBarColor(statusColor);
            } catch (NoSuchMethodError e) {
                Logger.error("BasePreferenceActivity", "5.0 support setStatusBarColor");
            }
        }
    }

    /**
     * These static accessors let the static handler class reach instance state; the handler only
     * passes them a non-null activity.
     */
    public static int getTintColor(BasePreferenceActivity activity) {
        return activity.tintColor;
    }

    public static int getSampledColor(BasePreferenceActivity activity) {
        return activity.sampleDecorColor();
    }

    public static SystemBarTintManager getTintManager(BasePreferenceActivity activity) {
        return activity.tintManager;
    }

    public static boolean isUseTransStatusBar() {
        return useTransStatusBar;
    }

    public static void applyStatusBarColor(BasePreferenceActivity activity, int sampledColor) {
        activity.setStatusBarColor2(sampledColor);
    }

    public static void applyTintForColor(BasePreferenceActivity activity, int sampledColor) {
        activity.updateTintForColor(sampledColor);
    }
}
