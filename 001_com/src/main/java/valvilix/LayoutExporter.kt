/*
 * Exports a launcher data directory as XML files. The layout parameters come from the preference
 * files first, and the drawer layout and main layout then come from the database. Settings
 * conversion must run first because both database converters take its cell counts.
 */
package valvilix

import android.content.Context

class LayoutExporter() {
    val version: Int
        get() = VERSION

    fun exportLayout(context: Context?, inputDir: String, outputDir: String) {
        val settingsConverter = SettingsConverter()
        settingsConverter.convert(context, inputDir, outputDir + "/" + LAYOUT_PARAMS_FILE)

        val drawConvert = DatabaseConverter()
        drawConvert.setCellCounts(settingsConverter.cellCountX, settingsConverter.cellCountY)
        drawConvert.convert(context, inputDir + "/" + DB_PATH, outputDir + "/" + DRAW_LAYOUT_FILE)

        val simpleConvert = SimplifyConverter()
        // When the simplify table has rows, the main layout is built from that table. Otherwise a
        // new DatabaseConverter writes the main layout the same way the drawer layout was written.
        if (simpleConvert.hasRows(context, inputDir + "/" + DB_PATH)) {
            simpleConvert.setCellCounts(settingsConverter.cellCountX, settingsConverter.cellCountY)
            simpleConvert.convert(context, inputDir + "/" + DB_PATH, outputDir + "/" + LAYOUT_FILE)
        } else {
            val drawConvert = DatabaseConverter()
            drawConvert.setCellCounts(settingsConverter.cellCountX, settingsConverter.cellCountY)
            drawConvert.convert(context, inputDir + "/" + DB_PATH, outputDir + "/" + LAYOUT_FILE)
        }
    }

    companion object {
        const val VERSION = 2
        const val LAYOUT_PARAMS_FILE = "launcher_layout_parameters.xml"
        const val DB_PATH = "databases/launcher.db"
        const val DRAW_LAYOUT_FILE = "launcher_draw_layout.xml"
        const val LAYOUT_FILE = "launcher_layout.xml"
    }
}
