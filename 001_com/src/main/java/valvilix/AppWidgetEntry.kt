/*
 * Represents a home-screen widget row read from a launcher database cursor. Package and class
 * names come from the row's flattened provider component. It answers only to item type 4 and
 * writes itself as a single <widget> XML element.
 */
package valvilix

import android.content.ComponentName
import android.database.Cursor

open class AppWidgetEntry(cursor: Cursor) : ItemInfo(cursor) {
    init {
        // appWidgetProvider must be non-null and in "package/class" form. Otherwise
        // unflattenFromString yields null and the !! below throws.
        val componentName = ComponentName.unflattenFromString(appWidgetProvider!!)

        // Both intent and packageName end up holding the provider's package name.
        intent = componentName!!.packageName
        packageName = intent!!
        className = componentName.className
    }

    override fun acceptsType(type: Int): Boolean {
        // Type 4 is what DatabaseConverter passes when it writes the WIDGETS section.
        return type == 4
    }

    override fun toXml(): String {
        val sb = StringBuffer()
        // screenId carries the remapped slotIndex and screen carries the raw screen number from
        // the database.
        sb.append("    <widget" +
                " _id=\"" + itemId + "\"" +
                " intent=\"" + intent + "\"" +
                " packageName=\"" + packageName + "\"" +
                " className=\"" + className + "\"" +
                " container=\"" + container + "\"" +
                " screenId=\"" + slotIndex + "\"" +
                " screen=\"" + screen + "\"" +
                " cellX=\"" + cellX + "\"" +
                " cellY=\"" + cellY + "\"" +
                " spanX=\"" + spanX + "\"" +
                " spanY=\"" + spanY + "\"" +
                " appWidgetId=\"" + appWidgetId + "\"" +
                " restored=\"" + restored + "\"" +
                " appWidgetProvider=\"" + appWidgetProvider + "\"" +
                " />")

        return sb.toString()
    }
}
