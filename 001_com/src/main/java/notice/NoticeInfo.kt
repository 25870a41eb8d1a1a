package notice

/**
 * A notice of a transfer record (what went through, what did not), as the record's notice list
 * shows it: an id that gives its icon, title and description, or the names of its title and
 * description strings; notices of [TYPE_SUMMARY] have no description row.
 */
data class NoticeInfo(
    val noticeId: Int,
    val titleKey: String? = null,
    val descKey: String? = null,
    val type: Int = TYPE_DETAIL,
    val isExpandable: Boolean = false,
    val isGroupStart: Boolean = false,
    val order: Int = 0
) {
    companion object {
        /**
         * The default; the notice shows a description row.
         */
        const val TYPE_DETAIL = 0
        /**
         * Title only, no description row.
         */
        const val TYPE_SUMMARY = 1
    }
}
