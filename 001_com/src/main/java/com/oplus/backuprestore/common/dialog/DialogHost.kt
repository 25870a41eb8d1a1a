package com.oplus.backuprestore.common.dialog

import app.dialog.DialogFactory

/**
 * A page that shows dialogs through [DialogManager]: it builds them by id (as a [DialogFactory])
 * and tells the dialogs what they need to know about the page.
 */
interface DialogHost : DialogFactory {

    /** Whether the permissions the page asked for are granted. */
    fun isPermissionGranted(): Boolean = true

    /** Ids of the page's views that show tips. */
    fun getTipViewIds(): IntArray = IntArray(0)

    /** The phone type the page stands for (0 when it stands for none). */
    fun getPhoneType(): Int = 0
}
