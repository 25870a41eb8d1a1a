/*
 * Activity base that colors the status bar at creation and, on each focus gain, matches it to the
 * content drawn beneath. Unless skipTint is set, onCreate creates the handler. It then either
 * installs a SystemBarTintManager over a translucent bar (the default, since useTransStatusBar
 * starts true) or applies defaultStatusBarColor. applyWindowMode then uses statusBarMode to choose
 * between a fixed color and posting message 0 or 1. The handler samples one decor-view pixel,
 * optionally recolors with it, and toggles a reflected system-UI tint flag by comparing the sample
 * with statusBarBaseColor. The static fields are shared by every instance.
 */
package com.ixlalor.backuprestore.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.foundation.utils.WeakHandler;

public class BaseStatusBarActivity extends Activity {
    /**
     * Starts true, so by default onCreate creates the tint manager that message 0 writes to.
     */
    public static boolean useTransStatusBar = true;
    public static int defaultStatusBarColor = 0;
    /**
     * -1 until the reflected tint flag is found; once cached it is shared across instances.
     */
    public static int statusBarTintFlag = -1;
    /**
     * Stays null when skipTint was set before onCreate.
     */
    public Handler handler;
    public SystemBarTintManager tintManager;
    /**
     * Read in onCreate and in the focus callback; a subclass must set it before calling
     * super.onCreate to skip all status-bar handling.
     */
    public boolean skipTint = false;
    /**
     * A negative value means sample the bitmap's horizontal center.
     */
    public int sampleX = -1;
    /**
     * A negative value means sample 2 rows below the visible top.
     */
    public int sampleYOffset = -1;
    /**
     * Selects applyWindowMode's branch: 0 samples, 1 applies the fixed default color, 2 fits
     * system windows; other values are ignored.
     */
    public int statusBarMode = 0;
    public boolean tintEnabled = true;
    public int statusBarBaseColor = -1;
    /**
     * -1 means the color is sampled; any other value is used as the fixed tint and suppresses
     * sampling in message 0.
     */
    public int tintColor = -1;

    /**
     * Receives the activity from WeakHandler together with each message.
     */
    public static class StatusBarHandler extends WeakHandler<BaseStatusBarActivity> {

        public StatusBarHandler(BaseStatusBarActivity contentRef) {
            super(contentRef);
        }

        @Override
        public void handleMessage(Message msg, BaseStatusBarActivity activity) {
            Logger.d("BaseActivity StaticHandler", "handleMessage start");
            int sampledColor;
            // Message 0: when tintColor is -1, sample, recolor the tint view or the window bar,
            // then update the tint flag; message 1 only updates the flag.
            switch (msg.what) {
                case 0:
                    if (BaseStatusBarActivity.getTintColor(activity) == -1) {
                        sampledColor = BaseStatusBarActivity.getSampledColor(activity);
                        if (BaseStatusBarActivity.isUseTransStatusBar()) {
                            BaseStatusBarActivity.getTintManager(activity).setTintColor(sampledColor);
                        } else {
                            BaseStatusBarActivity.applyStatusBarColor(activity, sampledColor);
                        }
                        BaseStatusBarActivity.applyTintForColor(activity, sampledColor);
                        break;
                    }
                    break;
                case 1:
                    BaseStatusBarActivity.applyTintForColor(activity, BaseStatusBarActivity.getSampledColor(activity));
                    break;
            }
            Logger.d("BaseActivity StaticHandler", "handleMessage end");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With skipTint the handler stays null; onWindowFocusChanged checks the same field, so
        // applyWindowMode never runs without a handler.
        if (!this.skipTint) {
            this.handler = new StatusBarHandler(this);
            // Both inner paths return, so the fixed-color lines below run only when translucency
            // is off.
            if (useTransStatusBar) {
                // API 21 and later add a window flag, set system UI visibility and apply the
                // default color; older releases set one window flag instead.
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
                // A preset tintColor is used as is; otherwise the tint starts at 0 until sampling
                // replaces it.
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
    }

    public final void applyWindowMode() {
        switch (this.statusBarMode) {
            case 0:
                int flag = getWindow().getAttributes().flags;
                // true when FLAG_FULLSCREEN (0x400) is set
                if ((~(flag | 0xfffffbff)) != 1024) {
                    // Full-screen window: apply the default color and only recheck the tint flag.
                    // With flags 0x400, ~0xFFFFFFFF is 0, not 1024, so this branch runs; with
                    // flags 0 the result is 1024 and message 0 is sent.
                    getWindow().addFlags(Integer.MIN_VALUE);
                    setStatusBarColor2(defaultStatusBarColor);
                    Logger.d("BaseActivity", "is WindowManager.LayoutParams.FLAG_FULLSCREEN, use 0x00ffffff, flag is" + flag);
                    scheduleTintCheck();
                    return;
                }
                // Sampling is posted to the handler instead of running inside the focus callback.
                this.handler.sendEmptyMessage(0);
                return;
            case 1:
                getWindow().addFlags(Integer.MIN_VALUE);
                setStatusBarColor2(defaultStatusBarColor);
                return;
            case 2:
                // Lets the decor view keep its content clear of the system bars, then only
                // rechecks the tint.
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
        // Does nothing when tintEnabled is false.
        if (this.tintEnabled) {
            this.handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus gain, reading statusBarMode afresh each time.
        if (!this.skipTint && hasFocus) {
            applyWindowMode();
        }
    }

    public void setStatusBarTint(boolean enable) {
        // The first call resolves the flag by reflection. On success the flag is cached in the
        // static and applied at once. On failure the call returns without any change, and later
        // calls try again.
        if (statusBarTintFlag == -1) {
            try {
                statusBarTintFlag = ((Integer) Class.forName("com.oplus.view.ColorStatusbarTintUtil").getField("SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT").get(null)).intValue();
                if (enable) {
                    getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | statusBarTintFlag);
                    return;
                } else {
                    getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & (~statusBarTintFlag));
                    return;
                }
            } catch (Exception e) {
                Logger.d("BaseActivity", "5.1 support this class and field \"com.oplus.view.ColorStatusbarTintUtil.SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT\"");
                return;
            }
        }
        // Cached path: OR sets the flag's bits and AND with the complement clears them, leaving
        // the other visibility bits unchanged.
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
        // The cache is rebuilt so the bitmap shows the current content.
        decorView.setDrawingCacheEnabled(true);
        decorView.destroyDrawingCache();
        decorView.buildDrawingCache();
        Bitmap viewBitmap = decorView.getDrawingCache();
        // Returns -1 when no cache bitmap exists.
        if (viewBitmap == null) {
            Logger.error("BaseActivity", "bitmap == null");
            return -1;
        }
        // Example: width 720 with sampleX -1 gives x 360; a visible top of 48 with sampleYOffset
        // 10 gives y 58.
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
        // Similar to statusBarBaseColor turns the tint flag on; anything else clears it.
        if (SystemBarTintManager.isSimilarColor(this.statusBarBaseColor, sampledColor)) {
            setStatusBarTint(true);
        } else {
            setStatusBarTint(false);
        }
    }

    public final void setStatusBarColor2(int statusColor) {
        // No effect below API 21; a method missing at runtime is caught and logged.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                getWindow().setStatusBarColor(statusColor);
            } catch (NoSuchMethodError e) {
                Logger.info("BaseActivity", "5.0 support setStatusBarColor");
            }
        }
    }

    /**
     * Static accessors the handler class uses to reach this activity's state.
     */
    public static int getTintColor(BaseStatusBarActivity activity) {
        return activity.tintColor;
    }

    public static int getSampledColor(BaseStatusBarActivity activity) {
        return activity.sampleDecorColor();
    }

    public static SystemBarTintManager getTintManager(BaseStatusBarActivity activity) {
        return activity.tintManager;
    }

    public static boolean isUseTransStatusBar() {
        return useTransStatusBar;
    }

    public static void applyStatusBarColor(BaseStatusBarActivity activity, int sampledColor) {
        activity.setStatusBarColor2(sampledColor);
    }

    public static void applyTintForColor(BaseStatusBarActivity activity, int sampledColor) {
        activity.updateTintForColor(sampledColor);
    }
}
