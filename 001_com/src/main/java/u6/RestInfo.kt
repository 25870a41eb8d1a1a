package u6

import w4.TitleProvider

/**
 * One piece of what the rest screen shows while a transfer runs: the [type] of the view it
 * fills ("percent", "main_title", "sub_title" or "mtp_state"), its text, its data and whether the
 * view shows.
 */
class RestInfo(
    val type: String,
    var title: TitleProvider?,
    val data: Any?,
    val visible: Boolean = true
)
