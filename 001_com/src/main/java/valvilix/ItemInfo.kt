/*
 * Base record for one launcher database row. The constructor copies the columns of the cursor's
 * current row and pulls the component out of the intent string. fromCursor chooses the subclass by
 * itemType, and subclasses override acceptsType and toXml. updateComponent rewrites the component
 * fields and the intent together so that they stay in step.
 */
package valvilix

import android.content.ComponentName
import android.database.Cursor

abstract class ItemInfo(cursor: Cursor) {
    var itemId = 0
    var screen = 0
    var slotIndex = 0
    var cellX = 0
    var cellY = 0
    var container = 0
    var title: String? = null
    var intent: String? = null
    var profileId = 0
    var itemType = 0

    var spanX = 0
    var spanY = 0

    var packageName = ""
    var className = ""
    var componentName: ComponentName? = null

    var appWidgetId = 0
    var restored = 0
    var rank = 0
    var profileRank = 0
    var appWidgetProvider: String? = null

    /**
     * Return if this item can be put to the specified page type or not.
     *
     * @param type The type of the folder that this entry place to
     * @return If this item can place into the folder
     */
    open fun acceptsType(type: Int): Boolean {
        return true
    }

    open fun toXml(): String {
        return ""
    }

    val isOnDesktop: Boolean
        get() = container == -100

    fun updateComponent(newComponent: ComponentName) {
        packageName = newComponent.packageName
        componentName = newComponent
        className = newComponent.className
        // offset points just past the 10 characters of "component=", and everything after it is
        // replaced. For example, "#Intent;component=a.b/.C;end" gives indexOf 8 and offset 18, so
        // the result becomes "#Intent;component=" plus package/class plus ";end". intent must be
        // non-null.
        val offset = intent!!.indexOf("component=") + 10
        intent = java.lang.StringBuilder()
                .append(intent!!.subSequence(0, offset))
                .append(packageName)
                .append("/")
                .append(className)
                .append(";end").toString()
    }

    companion object {
        const val TYPE_SHORTCUT = 0
        const val TYPE_FOLDER = 2
        const val TYPE_APPWIDGET = 4
        const val TYPE_SPECIAL = 997

        @JvmStatic
        fun fromCursor(cursor: Cursor): ItemInfo? {
            val iItemType = cursor.getColumnIndex("itemType")
            val itemType =  cursor.getInt(iItemType)
            return when (itemType) {
                TYPE_FOLDER, TYPE_SPECIAL -> FolderEntry(cursor)
                TYPE_SHORTCUT -> ShortcutEntry(cursor)
                TYPE_APPWIDGET -> AppWidgetEntry(cursor)
                else -> return null
            }
        }

    }
    /**
     * Property initializers and init blocks run in the order they are written. This block comes
     * last, so the cursor values replace the defaults above. The cursor must be on a row that has
     * every column named here.
     */
    init {
        val iId = cursor.getColumnIndex("_id")
        val iScreen = cursor.getColumnIndex("screen")
        val iX = cursor.getColumnIndex("cellX")
        val iY = cursor.getColumnIndex("cellY")
        val iContainer = cursor.getColumnIndex("container")
        val iItemType = cursor.getColumnIndex("itemType")
        val iTitle = cursor.getColumnIndex("title")
        val iIntent = cursor.getColumnIndex("intent")
        val iProfileId = cursor.getColumnIndex("profileId")
        val iSpanX = cursor.getColumnIndex("spanX")
        val iSpanY = cursor.getColumnIndex("spanY")
        val iWidgetId = cursor.getColumnIndex("appWidgetId")
        val iRestored = cursor.getColumnIndex("restored")
        val iRank = cursor.getColumnIndex("rank")
        val iWgtProvider = cursor.getColumnIndex("appWidgetProvider")

        // Read cursor
        itemId = cursor.getInt(iId)
        screen = cursor.getInt(iScreen)
        cellX = cursor.getInt(iX)
        cellY = cursor.getInt(iY)
        container = cursor.getInt(iContainer)
        itemType = cursor.getInt(iItemType)
        title = cursor.getString(iTitle)
        intent = cursor.getString(iIntent)
        profileId = cursor.getInt(iProfileId)
        spanX = cursor.getInt(iSpanX)
        spanY = cursor.getInt(iSpanY)
        appWidgetId = cursor.getInt(iWidgetId)
        restored = cursor.getInt(iRestored)
        appWidgetProvider = cursor.getString(iWgtProvider)
        rank = cursor.getInt(iRank)
        profileRank = profileId

        // Extract the component from the intent's "component=" part
        if (intent != null) {
            // The name runs from just after "component=" to the next semicolon. For
            // "#Intent;component=com.x/.Main;end", beginId is 8, nameBegin is 18, and the slice
            // "com.x/.Main" unflattens to package com.x and class com.x.Main. A match at index 0
            // is not taken.
            val beginId = intent!!.indexOf("component=")
            if (beginId > 0) {
                val nameBegin = beginId + "component=".length
                val nameEnd = intent!!.indexOf(";", nameBegin, false)
                componentName = ComponentName.unflattenFromString(intent!!.subSequence(nameBegin, nameEnd).toString())
                packageName = componentName!!.packageName
                className = componentName!!.className
            }
        }
    }
}
