/*
 * Starts a system screen that asks the user to confirm their privacy password, lock pattern or
 * lock password. The screen is chosen from the device's lock state for the user read at
 * construction. confirmCredentialsAsync reads the privacy-password flag and stored password
 * quality on a background thread. It then posts launchConfirmationActivity to the main thread,
 * which tries the privacy screen first and then falls back to the pattern or password screen. Each
 * launch goes through the launcher if one is set, else the fragment, else the activity. When
 * nothing is launched, the caller's callback runs instead.
 */
package com.oplus.phoneclone.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;

import com.oplus.backuprestore.R;
import com.oplus.backuprestore.common.utils.DeviceUtils;
import com.oplus.backuprestore.common.utils.LogUtils;
import com.oplus.backuprestore.compat.internal.widget.LockPatternUtilsCompat;
import com.oplus.backuprestore.compat.os.UserHandleCompat;
import com.oplus.backuprestore.compat.systemlock.LockSettingCompat;
import com.ixlalor.backuprestore.BackupRestoreApplication;
import com.oplus.foundation.utils.TaskExecutorManager;

import java.util.List;

/**
 * 打开锁屏确认界面
 */
public final class ChooseLockSettingsHelper {

    public final String tag = "ChooseLockSettingsHelper";

    public static final String EXTRA_TYPE = "type";

    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_SECURE = "secure";

    public static final String SETTINGS_PACKAGE = "com.android.settings";

    public static final String EXTRA_HEADER = SETTINGS_PACKAGE + ".ConfirmLockPattern.header";

    public static final String EXTRA_FOOTER = SETTINGS_PACKAGE + ".ConfirmLockPattern.footer";

    public static final String EXTRA_HEADER_WRONG =
            SETTINGS_PACKAGE + ".ConfirmLockPattern.header_wrong";

    public static final String EXTRA_FOOTER_WRONG =
            SETTINGS_PACKAGE + ".ConfirmLockPattern.footer_wrong";

    public static final String EXTRA_START_TYPE = "start_type";

    public static final String LOCK_PATTERN_ACTIVITY = SETTINGS_PACKAGE + ".ConfirmLockPattern";
    public static final String LOCK_PATTERN_ACTIVITY_NEW = SETTINGS_PACKAGE + ".password.ConfirmLockPattern";
    public static final String INTERNAL_PASSWORD_ACTIVITY = SETTINGS_PACKAGE + ".ConfirmLockPassword$InternalActivity";
    public static final String SETTINGS_PACKAGE_ALT = SETTINGS_PACKAGE;
    public static final String LOCK_PASSWORD_ACTIVITY = SETTINGS_PACKAGE + ".ConfirmLockPassword";
    public static final String LOCK_PASSWORD_ACTIVITY_NEW = SETTINGS_PACKAGE + ".password.ConfirmLockPassword";
    public static final String CONFIRM_CREDENTIAL_ACTION = "android.app.action.CONFIRM_DEVICE_CREDENTIAL";
    /**
     * Read once, when the class loads; if it is empty, canHandleAction returns false and the
     * privacy step is skipped.
     */
    public static final String CONFIRM_PRIVACY_ACTION = LockSettingCompat.getInstance().getPrivacyPasswordAction();

    public final Activity activity;
    public Fragment fragment;

    /**
     * User whose lock state is queried; it stays at the int default 0 when the lookup in the
     * constructor throws.
     */
    public int userId;

    /**
     * When set, this takes priority over both fragment and activity for every launch, and
     * requestCode is not used.
     */
    public ActivityResultLauncher<Intent> launcher;

    public ChooseLockSettingsHelper(Activity activity) {
        this.activity = activity;
        try {
            userId = UserHandleCompat.getInstance().myUserId();
        } catch (Exception e) {
            LogUtils.e(tag, "ChooseLockSettingsHelper e = " + e.getMessage());
        }
    }

    public ChooseLockSettingsHelper(Activity activity, Fragment fragment) {
        this(activity);
        this.fragment = fragment;
    }

    public ChooseLockSettingsHelper(Activity activity, ActivityResultLauncher<Intent> launcher) {
        this(activity);
        this.launcher = launcher;
    }

    /**
     * 启动密码组件
     *
     * @param requestCode 请求码
     * @param header      标题
     * @param cancelable  是否启动内部密码界面
     * @param startType   启动类型
     */
    public final boolean launchConfirmLockPassword(int requestCode, final CharSequence header,
                                                   final boolean cancelable, String startType) {
        LockPatternUtilsCompat lockPatternUtils = LockPatternUtilsCompat.getInstance();
        // With no password lock for userId this returns false, so launchConfirmationActivity runs
        // the callback instead.
        if (!lockPatternUtils.isLockPasswordEnabled(userId)) {
            return false;
        }

        boolean fingerprintUnlockEnabled = LockSettingCompat.getInstance().isFingerprintUnlockEnabled();

        final Intent intent = new Intent();
        // The generic credential action is used only when fingerprint unlock is on, the device
        // supports it and some activity resolves it. Otherwise an explicit Settings component is
        // targeted, carrying the header and start type as extras.
        if (fingerprintUnlockEnabled && DeviceUtils.isConfirmCredentialSupported() && canHandleAction(activity, CONFIRM_CREDENTIAL_ACTION)) {
            intent.setAction(CONFIRM_CREDENTIAL_ACTION);
        } else {
            intent.putExtra(EXTRA_HEADER, header);
            intent.putExtra(EXTRA_START_TYPE, startType);
            String componentName;
            // A cancelable request always gets the internal password activity, whatever the SDK
            // level. Otherwise the class name depends on the SDK level: the old name below Q, the
            // password-package name from Q on.
            if (cancelable) {
                componentName = INTERNAL_PASSWORD_ACTIVITY;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                componentName = LOCK_PASSWORD_ACTIVITY;
            } else {
                componentName = LOCK_PASSWORD_ACTIVITY_NEW;
            }
            intent.setComponent(new ComponentName(SETTINGS_PACKAGE_ALT, componentName));
        }
        // If the chosen intent does not resolve, for example because this Settings build lacks the
        // component, the method returns false before any launch is tried.
        if (!canResolveIntent(intent)) {
            return false;
        }
        // Launch precedence is launcher, then fragment, then activity; a thrown exception is only
        // logged, and the method still returns true.
        try {
            if (launcher != null) {
                launcher.launch(intent);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        } catch (Exception e) {
            LogUtils.i(tag, "startActivityForResult error:  " + e.getMessage());
        }
        // The custom enter and exit animation is applied only to non-cancelable launches, on the
        // fragment's host activity when a fragment is set.
        if (!cancelable) {
            if (fragment != null) {
                overrideTransition(fragment.getActivity());
            } else {
                overrideTransition(activity);
            }
        }
        return true;
    }

    /**
     * 启动图案组件
     *
     * @param requestCode 请求码
     * @param header      标题
     * @param message     消息内容
     * @param cancelable  是否启动内部密码界面
     * @param startType   启动类型
     */
    public final boolean launchConfirmLockPattern(int requestCode, final CharSequence header,
                                                  final CharSequence message, final boolean cancelable, String startType) {
        LockPatternUtilsCompat lockPatternUtils = LockPatternUtilsCompat.getInstance();

        // With no pattern lock for userId this returns false, so the caller's callback can run.
        if (!lockPatternUtils.isLockPatternEnabled(userId)) {
            return false;
        }

        boolean fingerprintUnlockEnabled = LockSettingCompat.getInstance().isFingerprintUnlockEnabled();

        final Intent intent = new Intent();
        if (fingerprintUnlockEnabled && DeviceUtils.isConfirmCredentialSupported() && canHandleAction(activity, CONFIRM_CREDENTIAL_ACTION)) {
            intent.setAction(CONFIRM_CREDENTIAL_ACTION);
        } else {
            intent.putExtra(EXTRA_HEADER, header);
            intent.putExtra(EXTRA_FOOTER, message);
            intent.putExtra(EXTRA_START_TYPE, startType);

            String componentName;
            // Both branches pick the same class: the old pattern activity below Q, the
            // password-package one from Q on.
            if (cancelable) {
                componentName = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? LOCK_PATTERN_ACTIVITY : LOCK_PATTERN_ACTIVITY_NEW;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                componentName = LOCK_PATTERN_ACTIVITY;
            } else {
                componentName = LOCK_PATTERN_ACTIVITY_NEW;
            }
            intent.setComponent(new ComponentName(SETTINGS_PACKAGE, componentName));
        }

        // Here the intent is not checked with canResolveIntent first; a launch failure is caught
        // and logged, and the method still returns true.
        try {
            if (launcher != null) {
                launcher.launch(intent);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        } catch (Exception e) {
            LogUtils.i(tag, "confirmPattern , startActivityForResult  fail, skip, intent action:"
                    + intent.getAction() + ", " + e.getMessage());
        }
        if (!cancelable) {
            // The host activity is null-checked here, and if it is null the transition goes to
            // activity instead.
            if (fragment != null && fragment.getActivity() != null) {
                overrideTransition(fragment.getActivity());
            } else {
                overrideTransition(activity);
            }
        }
        return true;
    }

    /**
     * Returns true once a launch has been tried, even if it then failed with one of the two caught
     * exceptions, and returns false when no activity handles the privacy action.
     */
    public final boolean launchPrivacyConfirm(int requestCode) {
        if (canHandleAction(activity, CONFIRM_PRIVACY_ACTION)) {
            final Intent intent = new Intent();
            intent.setAction(CONFIRM_PRIVACY_ACTION);
            // Limits resolution of the implicit action to the Settings package.
            intent.setPackage("com.android.settings");
            try {
                if (launcher != null) {
                    launcher.launch(intent);
                } else {
                    if (fragment != null) {
                        fragment.startActivityForResult(intent, requestCode);
                    } else {
                        activity.startActivityForResult(intent, requestCode);
                    }
                }
            } catch (IllegalStateException e) {
                LogUtils.w(tag, "confirmPrivacy IllegalStateException " + e);
            } catch (ActivityNotFoundException e) {
                LogUtils.w(tag, "confirmPrivacy ActivityNotFoundException " + e);
            }
            return true;
        }
        return false;
    }

    /**
     * Only activities that accept the default category count, because of MATCH_DEFAULT_ONLY; a
     * null or empty action gives false without a query.
     */
    public final boolean canHandleAction(Context context, String action) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        List<ResolveInfo> resolveInfo = context.getPackageManager()
                .queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    /**
     * Queries through the application context with no flags, so an explicit component intent
     * resolves if that activity exists.
     */
    public final boolean canResolveIntent(Intent intent) {
        PackageManager packageManager = BackupRestoreApplication.getAppContext().getPackageManager();
        if (packageManager != null) {
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            return (list != null) && (list.size() >= 1);
        }
        return false;
    }

    /**
     * Tries the privacy screen only when it is both wanted and set. Quality decides the lock
     * screen: SOMETHING gives the pattern screen, and the numeric, alphabetic and complex
     * qualities give the password screen. For example, with privacy wanted but not set, keyguard
     * wanted, NUMERIC quality and a resolvable password screen, the password screen opens and the
     * callback does not run.
     */
    public final void launchConfirmationActivity(boolean needCheckPrivacy, boolean isPrivacySet, int requestCode,
                                                 boolean needCheckKeyguard, int quality, CharSequence header,
                                                 CharSequence footer, boolean cancelable, String startType,
                                                 Runnable callback) {
        boolean result = false;
        if (needCheckPrivacy && isPrivacySet) {
            result = launchPrivacyConfirm(requestCode);
        }
        if (!result && needCheckKeyguard) {
            LogUtils.d(tag, "launchConfirmationActivity quality: " + quality);
            // Any other quality, such as unspecified, matches no case, so result stays false and
            // the callback runs.
            switch (quality) {
                case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
                    result = launchConfirmLockPattern(requestCode, header, footer, cancelable, startType);
                    break;

                case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
                case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX:
                case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
                case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
                case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
                    result = launchConfirmLockPassword(requestCode, header, cancelable, startType);
                    break;
            }
        }
        LogUtils.d(tag, "launchConfirmationActivity: " + result);
        if (!result) {
            // 没有屏幕锁，或者启动失败
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * The lock-state lookups run on the calling thread and their results are captured. The launch,
     * which starts activities and changes transitions, is then posted to the main thread.
     */
    public final void dispatchConfirmation(boolean needPrivacyCheck, int requestCode, boolean needKeyguardCheck,
                                           CharSequence header, CharSequence message, boolean cancelable, String startType,
                                           Runnable callback) {
        final boolean isPrivacyPwdSet =
                LockSettingCompat.getInstance().hasPrivacyPassword();
        final int quality = LockPatternUtilsCompat.getInstance()
                .getKeyguardStoredPasswordQuality(userId);
        TaskExecutorManager.runOnMainThread(() -> launchConfirmationActivity(needPrivacyCheck, isPrivacyPwdSet,
                requestCode, needKeyguardCheck, quality, header, message, cancelable, startType,
                callback));
    }

    /**
     * Always non-cancelable. Note that needKeyguardCheck comes before needPrivacyCheck in this
     * signature, and both are passed on in the async method's order.
     */
    public void confirmCredentials(int requestCode, final CharSequence header, final CharSequence message,
                                   String startType, boolean needKeyguardCheck, boolean needPrivacyCheck, Runnable callback) {
        confirmCredentialsAsync(requestCode, header, message, false, startType, needKeyguardCheck, needPrivacyCheck, callback);
    }

    /**
     * Returns at once; the screen launch or the callback happens later on the main thread.
     */
    public void confirmCredentialsAsync(int commonRequestConfirmCredentialCode,
                                        CharSequence header,
                                        CharSequence message,
                                        boolean cancelable,
                                        String startType,
                                        boolean needCheckKeyguard,
                                        boolean needCheckPrivacy,
                                        Runnable callback) {
        TaskExecutorManager.runOnBackgroundThread(() -> dispatchConfirmation(needCheckPrivacy, commonRequestConfirmCredentialCode,
                needCheckKeyguard, header, message, cancelable, startType, callback));
    }

    /**
     * A null activity is ignored, so a detached fragment causes no crash here.
     */
    public final void overrideTransition(Activity context) {
        if (context != null) {
            context.overridePendingTransition(R.anim.push_up_enter_anim, R.anim.zoom_fade_exit_anim);
        }
    }
}
