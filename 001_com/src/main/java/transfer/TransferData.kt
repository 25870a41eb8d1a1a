package transfer

/**
 * What a run of the processor covers: the chosen plugin ids ([selectedIds], with [childIds] when
 * only some children of a chosen plugin are wanted), the plugin ids of the data to restore, and
 * the applications to back up or restore, and the files it moves ([fileList]).
 */
class TransferData(
    val selectedIds: List<String>?,
    val childIds: List<String>? = null,
    val pluginIds: List<String>? = selectedIds,
    val backupPackages: List<String> = emptyList(),
    val restorePackages: List<String>? = null,
    val appNames: List<String>? = null,
    val fileList: List<String>? = null
)
