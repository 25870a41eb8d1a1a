package valvilix

import android.database.Cursor

open class ShortcutEntry(cursor: Cursor) : ItemInfo(cursor) {

    override fun acceptsType(type: Int): Boolean {
        // 0 is the code DatabaseConverter.writeOutput uses for the APPLICATIONS section.
        return type == 0
    }

    override fun toXml(): String {
        val sb = StringBuffer()
        // A null title is written as empty. "&" is replaced first so that the entities added by the
        // later replacements are not escaped again. Example: `a<b` becomes `a&lt;b`, not `a&amp;lt;b`.
        val title = (this.title ?: "")
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("'", "&apos;")
            .replace("\"", "&quot;")

        sb.append("    <application" +
                " _id=\"" + itemId + "\""
                + " title=\"" + title + "\""
                + " packageName=\"" + packageName + "\""
                + " className=\"" + className + "\""
                + " container=\"" + container + "\""
                + " screenId=\"" + slotIndex + "\""
                + " screen=\"" + screen + "\""
                + " cellX=\"" + cellX + "\""
                + " cellY=\"" + cellY + "\""
                + " rank=\"" + rank + "\""
                + " user_id=\"" + profileRank + "\""
                + " intent=\"" + intent + "\""
                + " restored=\"" + restored +"\""
                + " profileId=\"" + profileId + "\"" +
                " />")

        return sb.toString()
    }
}
