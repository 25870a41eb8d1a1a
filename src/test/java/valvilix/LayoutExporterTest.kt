package valvilix

import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Job 45: a third-party launcher's database and prefs become the layout files the new phone reads. */
@RunWith(RobolectricTestRunner::class)
class LayoutExporterTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun exportsGridScreensAndConvertedApps() {
        val input = tmp.newFolder("launcher")
        File(input, "shared_prefs").mkdirs()
        File(input, "shared_prefs/net.oneplus.launcher.prefs.xml").writeText("<map><int name=\"workspace_rows\""
                + " value=\"6\" /><int name=\"workspace_columns\" value=\"4\" /></map>")
        File(input, "shared_prefs/gesture_settings.xml").writeText("<map><string name=\"launcher_mode\" value=\"2\" /></map>")
        File(input, "databases").mkdirs()
        SQLiteDatabase.openOrCreateDatabase(File(input, LayoutExporter.DB_PATH), null).use { db ->
            db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT, intent TEXT, container INTEGER,"
                    + " screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, itemType INTEGER,"
                    + " appWidgetId INTEGER, restored INTEGER, rank INTEGER, profileId INTEGER, appWidgetProvider TEXT)")
            db.execSQL("INSERT INTO favorites VALUES (1, 'Phone & Co', '#Intent;component=com.android.dialer/"
                    + "com.android.dialer.main.impl.MainActivity;end', -100, 7, 0, 4, 1, 1, 0, -1, 0, 0, 0, NULL)")
            db.execSQL("INSERT INTO favorites VALUES (2, 'Notes', '#Intent;component=com.example/.Notes;end', -100, 3,"
                    + " 1, 1, 1, 1, 0, -1, 0, 0, 0, NULL)")
        }
        val output = tmp.newFolder("out")

        LayoutExporter().exportLayout(RuntimeEnvironment.getApplication(), input.path, output.path)

        val params = File(output, LayoutExporter.LAYOUT_PARAMS_FILE).readText()
        assertTrue(params, params.contains("cellCountX=\"4\" cellCountY=\"6\" current_launcher_mode=\"0\""))
        val layout = File(output, LayoutExporter.LAYOUT_FILE).readText()
        assertTrue(layout, layout.contains("<MODE_PARAMETERS cellCountX=\"4\" cellCountY=\"6\" />"))
        assertTrue(layout, layout.contains("screenId=\"1000\" screenNum=\"0\" new_id=\"3\""))
        assertTrue(layout, layout.contains("title=\"Phone &amp; Co\" packageName=\"com.google.android.dialer\""
                + " className=\"com.google.android.dialer.extensions.GoogleDialtactsActivity\" container=\"-100\""
                + " screenId=\"1001\" screen=\"7\""))
        assertTrue(File(output, LayoutExporter.DRAW_LAYOUT_FILE).readText().contains("packageName=\"com.example\""))
    }
}
