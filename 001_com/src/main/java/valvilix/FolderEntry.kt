/*
 * A folder row from the launcher database that accepts only the folder and special types and
 * writes itself as one self-closing folder element.
 */
package valvilix

import android.database.Cursor

open class FolderEntry(cursor: Cursor) : ItemInfo(cursor) {
    override fun acceptsType(type: Int) : Boolean {
        return if (type == TYPE_FOLDER || type == TYPE_SPECIAL) {
            true
        } else {
            false
        }
    }

    override fun toXml(): String {
        // Ampersands are escaped first so that the entities added by the later replacements are
        // not escaped again. title must be non-null here.
        val replaceTitle = title!!.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;")
        val folderXml = StringBuffer()
                .append("    <folder _id=\"" + itemId + "\"")
                .append(" title=\"" + replaceTitle + "\"")
                .append(" container=\"" + container + "\"")
                .append(" screenId=\"" + slotIndex + "\"")
                .append(" screen=\"" + screen + "\"")
                .append(" cellX=\"" + cellX + "\"")
                .append(" cellY=\"" + cellY + "\"")
                .append(" />")
                .toString()
        return folderXml
    }
}
