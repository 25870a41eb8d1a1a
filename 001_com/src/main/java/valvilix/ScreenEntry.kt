/*
 * One workspace screen rendered as a self-closing screen element. For example, ScreenEntry(2, 5)
 * gives rowId 6, screenId 1002, screenNum 2, newId 5 and screenRank 2.
 */
package valvilix

class ScreenEntry(screenCount: Int, preScreenId: Int) {
    @JvmField var rowId: Int = preScreenId + 1
    var screenId: Int = (1000 + screenCount).toInt()
    @JvmField var screenNum: Int = screenCount
    @JvmField var newId: Int
    @JvmField var screenRank : Int = screenCount

    fun toXml(): String {
        val screenXml = StringBuffer()
                .append("    <screen _id=\"" + rowId + "\"")
                .append(" screenId=\"" + screenId + "\"")
                .append(" screenNum=\"" + screenNum + "\"")
                .append(" new_id=\"" + newId + "\"")
                .append(" screenRank=\"" + screenRank + "\"")
                .append(" />")
                .toString()
        return screenXml
    }

    init {
        newId = preScreenId
    }
}
