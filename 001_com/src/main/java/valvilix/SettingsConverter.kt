/*
 * Reads the grid size and launcher mode from the launcher's shared-preference XML files, builds
 * one LAYOUT_PARAMETERS element from them, and writes it after the XML declaration. Each value
 * starts at its default and keeps it when its key is not found. cellCountX and cellCountY hold the
 * read values once convert has run, and later converters take them from here.
 */
package valvilix

import android.content.Context
import java.io.File
import java.io.FileInputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class SettingsConverter : LayoutConverter() {
    var cellCountY = "5"
        private set
    var cellCountX = "5"
        private set
    private var launcherMode = "1"
    private var layoutParameters = ""
    private val prefsPath = "shared_prefs/net.oneplus.launcher.prefs.xml"
    private val gesturePrefsPath = "shared_prefs/gesture_settings.xml"

    private val rowsKey = "workspace_rows"
    private val columnsKey = "workspace_columns"
    private val launcherModeKey = "launcher_mode"

    /**
     * Maps the stored mode to the output mode. Any other stored value makes the lookup null, and
     * string concatenation then writes the text "null" into the attribute.
     */
    private val modeMap = hashMapOf(
            "1" to "2",
            "2" to "0"
    )

    override fun buildParameters(context: Context?) {
        var mode = modeMap[launcherMode]
        var parameters = "<LAYOUT_PARAMETERS" + " cellCountX=\"" + cellCountX + "\"" +
                " cellCountY=\"" + cellCountY + "\"" +
                " current_launcher_mode=\"" + mode + "\"" +
                " />\n"

        layoutParameters = parameters
    }

    override fun readSettings(context: Context?, inputDir: String?) {
        // The rows key feeds cellCountY and the columns key feeds cellCountX. The first two reads
        // use the launcher prefs file and the third uses the gesture prefs file.
        cellCountY = readPrefValue(inputDir + "/" + prefsPath, rowsKey, cellCountY)
        cellCountX = readPrefValue(inputDir + "/" + prefsPath, columnsKey, cellCountX)
        launcherMode = readPrefValue(inputDir + "/" + gesturePrefsPath, launcherModeKey, launcherMode)
    }

    override fun writeOutput(context: Context?, outputPath: String?) {
        // Delete old settings if exists.
        File(outputPath).delete()

        super.writeOutput(context, outputPath)

        val outputFile = File(outputPath)
        outputFile.appendText(layoutParameters)
    }

    /**
     * Returns the value attribute of the first start tag whose name attribute equals key, so a
     * later duplicate is ignored. If the file cannot be opened, FileInputStream throws and the
     * exception passes out of convert.
     */
    private fun readPrefValue(filePath: String, key: String, defaultValue: String): String {
        var returnValue = defaultValue
        val prefsFile = File(filePath)

        var factory = XmlPullParserFactory.newInstance()
        val parser = factory.newPullParser()
        var fis = FileInputStream(prefsFile)
        parser.setInput(fis, "UTF-8")
        var eventType = parser.getEventType()
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Every branch advances the parser except a match, where break leaves the loop with
            // the parser still on the matching tag.
            eventType = when (eventType) {
                XmlPullParser.START_TAG -> {
                    val name = parser.getAttributeValue(null, "name")
                    if (name != null && name == key) {
                        returnValue = parser.getAttributeValue(null, "value")
                        break
                    }
                    parser.next()
                }
                else -> parser.next()
            }
        }
        fis.close()
        return returnValue
    }
}
