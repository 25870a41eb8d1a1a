package appinfo

/**
 * One row of an app's permission list: the permission's title and subtitle, and the row's view
 * type (a title row carries only the type).
 */
data class AppPermissionInfo(
    var title: String = "",
    var subtitle: String = "",
    var viewType: Int = 0,
)
