/*
 * Declares the settings write each versioned implementation provides: store value under key in the
 * given table as the given field type, returning whether it succeeded.
 */
package com.oplus.backuprestore.compat.provider

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.compat.provider.SettingsCompat.FieldType
import com.oplus.backuprestore.compat.provider.SettingsCompat.TableType

interface ISettingsCompat : ReflectClassNameInstance {

    fun putValue(
        tableType: TableType,
        fieldType: FieldType,
        key: String,
        value: Any?
    ): Boolean
}
