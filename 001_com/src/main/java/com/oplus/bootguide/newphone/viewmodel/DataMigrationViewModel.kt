/*
 * ViewModel for a new-phone data migration setup flow. It keeps the current page index in
 * SavedStateHandle so the index survives process recreation. It turns the user's phone-type choice
 * into an event: onPhoneSelected calls notifyPhoneTypeSelected, which calls
 * checkNewPhonePermissions, and mRuntimePermissionAlert's callback then posts to phoneTypeEvent.
 * mRuntimePermissionAlert must be assigned before any permission check runs with a callback. It
 * also offers helpers for login state, Wi-Fi settings, account login, transfer connection status
 * and network availability.
 */
package com.oplus.bootguide.newphone.viewmodel

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.provider.Settings
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.heytap.usercenter.accountsdk.AccountAgent
import com.oplus.backuprestore.common.event.ConsumableLiveEvent
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.DeviceUtils as SdkVersionUtils
import com.oplus.backuprestore.compat.constant.ConstantCompat
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.foundation.utils.CloudBackupUtil
import com.oplus.foundation.utils.RuntimePermissionAlert
import com.oplus.phoneclone.file.transfer.FileTransferHelper
import com.oplus.phoneclone.processor.PluginProcess
import com.oplus.phoneclone.processor.PluginProcessFactory

class DataMigrationViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    /**
     * Must be assigned by the owner before checkNewPhonePermissions runs with a non-null callback,
     * or reading this lateinit property throws UninitializedPropertyAccessException.
     */
    lateinit var mRuntimePermissionAlert: RuntimePermissionAlert
    /**
     * Cached login result that starts as false and is changed only by refreshLoginStatus.
     */
    private var isLoggedIn = false
    /**
     * Created on first access from the application context, so it holds no Activity reference and
     * can outlive screen rotation with this ViewModel.
     */
    val pluginProcess: PluginProcess by lazy { PluginProcessFactory.create(BackupRestoreApplication.getAppContext(), 1) }
    /**
     * The safe cast yields null instead of throwing when the service is missing or of another
     * type, and isNetworkAvailable treats that null as no network.
     */
    val connectivityManager: ConnectivityManager? by lazy {
        BackupRestoreApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }

    /**
     * Receives the selected phone type only from inside the permission callback; postValue lets
     * that callback run on any thread.
     */
    val phoneTypeEvent = ConsumableLiveEvent<Int>()

    /**
     * 当前页面索引的LiveData表示
     *
     * 页面索引保存在SavedStateHandle中，默认值为0
     */
    val pageIndexLiveData: LiveData<Int> = savedStateHandle.getLiveData(KEY_PAGE_INDEX, 0)

    /**
     * 根据手机类型处理事件分发
     *
     * @param type 手机类型
     * 该方法会先检查所需权限，再根据传入的类型分发对应的事件通知
     */
    private fun notifyPhoneTypeSelected(type: Int) {
        LogUtils.d(TAG, "onSelectAndroidOrIPhone phoneType: $type")
        // Nothing is posted unless RuntimePermissionAlert invokes this callback, so a refused or
        // pending permission request emits no event.
        checkNewPhonePermissions {
            // Only 0, 1 and 2 are forwarded; any other type, for example 5, is dropped after the
            // permission check without posting.
            when (type) {
                PHONE_TYPE_ANDROID -> phoneTypeEvent.postValue(PHONE_TYPE_ANDROID)
                PHONE_TYPE_IPHONE -> phoneTypeEvent.postValue(PHONE_TYPE_IPHONE)
                2 -> {
                    phoneTypeEvent.postValue(2)
                }
            }
        }
    }

    /**
     * 检查账号登录状态
     * 
     * 通过 AccountAgent 查询当前应用的账号登录状态
     * 
     * @param context Android 上下文
     * @return Boolean 是否已登录，查询失败时返回 false
     */
    fun isLogin(context: Context): Boolean {
        // Any throwable from the account SDK is caught and logged, and the method then returns
        // false, so an error is read as logged out.
        return runCatching {
            AccountAgent.isLogin(context, BACKUP_RESTORE_PACKAGE)
        }.onFailure { e ->
            LogUtils.w(TAG, "isLogin ${e.message}")
        }.getOrDefault(false)
    }

    /**
     * 检查指定包名的应用是否存在
     * 
     * 通过 PackageManager 检查已安装应用中是否存在指定包名的应用
     * 
     * @param context Android 上下文
     * @param packageName 要检查的包名
     * @return Boolean 应用是否存在，包名为空或应用不存在返回 false
     */
    fun isPackageExist(context: Context, packageName: String?): Boolean {
        var isExist = false
        // A null or empty name returns false without querying PackageManager.
        if (!packageName.isNullOrEmpty()) {
            try {
                // An uninstalled package makes getPackageInfo throw NameNotFoundException, which
                // is caught below and leaves the result false.
                if (context.packageManager.getPackageInfo(packageName, PackageManager.GET_GIDS) != null) {
                    isExist = true
                }
            } catch (e: PackageManager.NameNotFoundException) {
                LogUtils.w(TAG, "isPackageExist ERROR: ${e.message}")
            }
        }
        return isExist
    }

    /**
     * 跳转到系统设置页面的WiFi设置界面
     * 
     * 仅在无线设置应用存在时进行跳转，并带上向导运行相关的标识。
     * 
     * @param activity Android Activity，用于启动WiFi设置界面
     */
    fun jumpToSettingWifi(activity: Activity) {
        // When the settings package is absent, nothing is launched and no activity result will
        // arrive.
        if (isPackageExist(activity, WIRELESS_SETTINGS_PACKAGE)) {
            // Launch failures such as a missing matching activity are logged here instead of
            // propagating to the caller.
            runCatching {
                Intent(Settings.ACTION_WIFI_SETTINGS).apply {
                    setPackage(WIRELESS_SETTINGS_PACKAGE)
                    putExtra(EXTRA_WIZARD_RUN, true)
                    putExtra(EXTRA_WIZARD_RUN_FINISH, true)
                }.let { jumpIntent ->
                    activity.startActivityForResult(jumpIntent, REQUEST_CODE_WIFI_SETTINGS)
                }
            }.onFailure {
                LogUtils.w(TAG, "jumpToSettingWifi ${it.message}")
            }
        }
    }

    /**
     * 处理手机类型选择事件
     *
     * 根据用户选择的手机类型执行相应的操作：
     * - 类型为3时，打开云备份
     * - 其他类型时，通知ViewModel处理相关逻辑
     *
     * @param context 上下文，可以为null
     * @param phoneType 用户选择的手机类型
     * @return Boolean 表示事件是否已被消费，当前始终返回false
     */
    fun onPhoneSelected(context: Context?, phoneType: Int): Boolean {
        LogUtils.d(TAG, "onPhoneSelected phoneType: $phoneType ")
        // Type 0 and every unlisted type go through the permission check. Type 3 skips both the
        // permission check and the event, and opens cloud restore only when context is non-null.
        when (phoneType) {
            PHONE_TYPE_ANDROID -> {
                notifyPhoneTypeSelected(PHONE_TYPE_ANDROID)
            }
            3 -> {
                context?.let {
                    CloudBackupUtil.startCloudRestore(it, false, "PhoneClone", false)
                }
            }
            else -> {
                LogUtils.d(TAG, "Android onClick")
                notifyPhoneTypeSelected(phoneType)
            }
        }
        // Returns false on every branch.
        return false
    }

    /**
     * 更新当前页面索引
     *
     * 该方法用于改变当前显示的页面索引值，通过SavedStateHandle
     * 持久化存储页面索引状态，索引未变化时不更新。
     *
     * @param index 新的页面索引值
     */
    fun setCurrentPageIndex(index: Int) {
        LogUtils.d(TAG, "setCurrentPageIndex index: $index ,current: ${pageIndexLiveData.value}")
        // Skips redundant writes so observers are not re-notified. For example, with the current
        // index at 1, index 1 writes nothing, while index 2 is saved and observers receive 2.
        if (pageIndexLiveData.value == null || index != pageIndexLiveData.value) {
            savedStateHandle.set(KEY_PAGE_INDEX, index)
        }
    }

    /**
     * 启动账号登录页面并等待返回结果
     *
     * 该方法用于启动账号登录界面，并通过startActivityForResult
     * 方式接收登录结果。启动的页面关联当前应用的包名。
     *
     * @param activity 当前Activity实例，用于发起页面跳转
     * @param requestCode 请求码
     *
     * @see startActivityForResult
     */
    fun startAccountForResult(activity: Activity, requestCode: Int = REQUEST_CODE_ACCOUNT_LOGIN) {
        LogUtils.d(TAG, "startAccountForResult starts.")
        runCatching {
            val intent = Intent()
            intent.action = ACCOUNT_ACTION_FROM_BOOT
            intent.putExtra(EXTRA_PACKAGE_NAME, activity.packageName)
            // SINGLE_TOP reuses the login activity if it is already at the top of the task instead
            // of stacking a second copy.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            // The login result comes back through onActivityResult with the given code, which
            // defaults to 2001.
            activity.startActivityForResult(intent, requestCode)
        }.onFailure { e ->
            LogUtils.e(TAG, "startAccountForResult: Exception = ${e.message}")
        }
    }

    /**
     * 检查数据迁移是否已经开始连接
     *
     * @return Boolean 已连接或正在连接时返回true
     */
    fun isAlreadyConnecting(): Boolean {
        // Reading pluginProcess here creates it lazily if this is its first use.
        val processor = FileTransferHelper.getTransferClient(pluginProcess)
        LogUtils.d(TAG, "alreadyStartConnect isNewPhone isConnected:" +
                "${processor.isConnected()}, isConnecting:${processor.isConnecting()}")
        // Returns true while a connection attempt is in progress, not only once a connection
        // exists.
        return processor.isConnected() || processor.isConnecting()
    }

    /**
     * 刷新并获取登录状态
     * 
     * 上下文不为null时重新查询登录状态并更新，否则返回上次记录的状态
     * 
     * @param context 可能为null的上下文
     * @return Boolean 当前登录状态
     */
    fun refreshLoginStatus(context: Context?): Boolean {
        // A null context keeps the cached value, so after an earlier true result,
        // refreshLoginStatus(null) still returns true without querying.
        context?.let { isLoggedIn = isLogin(it) }
        return isLoggedIn
    }

    /**
     * 检查新手机权限并执行回调
     * 
     * 该方法会收集新手机运行时所需的权限，回调不为null时交给RuntimePermissionAlert检查
     * 
     * @param callback 权限检查后要执行的回调函数，可以为null
     */
    fun checkNewPhonePermissions(callback: (() -> Unit)? = null) {
        // The list is rebuilt on every call, so the SDK checks are re-evaluated each time.
        val permissionList = ArrayList<String>()
        if (RuntimePermissionAlert.isGetInstalledAppsSupported(BackupRestoreApplication.getAppContext())) {
            permissionList.add("com.android.permission.GET_INSTALLED_APPS")
        }
        // The two Bluetooth permissions are added on S and later, and notification and nearby
        // Wi-Fi permissions on T and later. A T device therefore gets all four, plus any entries
        // added before or after.
        if (SdkVersionUtils.isAtLeastS()) {
            permissionList.add(Manifest.permission.BLUETOOTH_CONNECT)
            permissionList.add(Manifest.permission.BLUETOOTH_ADVERTISE)
        }
        if (SdkVersionUtils.isAtLeastT()) {
            permissionList.add(Manifest.permission.POST_NOTIFICATIONS)
            permissionList.add(Manifest.permission.NEARBY_WIFI_DEVICES)
        }

        // Compat-required permissions are appended last without removing duplicates already in the
        // list.
        permissionList += ConstantCompat.getInstance().requiredPermissions
        val permissions: Array<String> = permissionList.toTypedArray()
        LogUtils.d(TAG, "checkNewPhoneNeedPermission :$permissions")
        // With a null callback the list is only built and logged, and mRuntimePermissionAlert is
        // never touched.
        callback?.let { mRuntimePermissionAlert.requestPermissions(permissions, false, it) }
    }

    /**
     * 检查当前网络是否可用
     * 
     * 通过ConnectivityManager获取当前活动网络信息，并检查其可用性
     * 
     * @return Boolean 如果网络可用返回true，否则返回false
     */
    fun isNetworkAvailable(): Boolean {
        // Returns false when the manager is null or there is no active network.
        return connectivityManager?.activeNetworkInfo?.isAvailable ?: false
    }

    companion object {
        const val TAG = "DataMigrationViewModel"
        /**
         * The same key is read by pageIndexLiveData and written by setCurrentPageIndex, so both
         * must stay identical.
         */
        const val KEY_PAGE_INDEX = "pageIndex"
        const val PHONE_TYPE_ANDROID = 0
        const val PHONE_TYPE_IPHONE = 1

        /**
         * 无线设置包名
         */
        const val WIRELESS_SETTINGS_PACKAGE = "com.oplus.wirelesssettings"

        const val WIZARD_RUN_ACTION = "oppoWizardRun"

        /**
         * 向导页跳转设置的Extra标识
         */
        const val EXTRA_WIZARD_RUN = "extra_wizard_run"

        /**
         * 向导页完成标识
         */
        const val EXTRA_WIZARD_RUN_FINISH = "WizardRunFinish"

        const val WIZARD_RUN_FINISH_ACTION = "oppoWizardRunFinish"

        //账号action
        const val ACCOUNT_ACTION_FROM_BOOT = "com.usercenter.action.activity.FROM_BOOT"

        const val BACKUP_RESTORE_PACKAGE = "com.coloros.backuprestore"

        /**
         * Request codes let the activity tell account login results (2001) apart from Wi-Fi
         * settings results (2002).
         */
        internal const val REQUEST_CODE_ACCOUNT_LOGIN = 2001

        const val REQUEST_CODE_WIFI_SETTINGS = 2002

        internal const val REQUEST_CODE_OTHER = 11

        const val EXTRA_PACKAGE_NAME = "extra_package_name"
    }
}
