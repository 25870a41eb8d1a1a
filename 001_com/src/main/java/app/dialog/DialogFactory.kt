/*
 * Defines how a dialog provider is asked to build a dialog for an integer id. createDialog is
 * abstract and returns null for an id the provider does not handle. attachDialog and
 * createFollowHandDialogBuilder have empty defaults, so an implementer overrides only what it
 * supports.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.view.View

import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder

/**
 * 弹窗工厂接口
 */
interface DialogFactory {
    /**
     * 创建弹窗
     *
     * @param activity 上下文
     * @param dialogId 弹窗ID
     * @param onFirstButtonClick 第一个按钮点击回调
     * @param onSecondButtonClick 第二个按钮点击回调
     * @param onCancelButtonClick 取消回调
     * @return 弹窗实例，如果未创建则返回 null
     */
    fun createDialog(
        activity: ComponentActivity,
        dialogId: Int,
        onFirstButtonClick: ((DialogInterface, Int) -> Unit)? = null,
        onSecondButtonClick: ((DialogInterface, Int) -> Unit)? = null,
        onCancelButtonClick: ((DialogInterface) -> Unit)?,
        vararg args: Any,
    ): Dialog?

    /**
     * 绑定弹窗，默认不做处理。
     */
    fun attachDialog(
        owner: LifecycleOwner,
        dialog: AlertDialog,
        dialogId: Int,
    ) {
    }

    /**
     * The default returns null, so callers must accept a null builder. Unlike createDialog, this
     * takes a custom view and no cancel callback. It returns a builder rather than a built dialog,
     * so the caller can still change it before creating.
     */
    fun createFollowHandDialogBuilder(
        activity: ComponentActivity,
        dialogId: Int,
        onFirstButtonClick: ((DialogInterface, Int) -> Unit)? = null,
        onSecondButtonClick: ((DialogInterface, Int) -> Unit)? = null,
        dialogView: View? = null,
        vararg args: Any,
    ): COUIAlertDialogBuilder? = null
}
