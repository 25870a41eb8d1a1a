package valvilix

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A third-party launcher's database and prefs become the layout files the new phone reads. */
@RunWith(RobolectricTestRunner::class)
class LayoutExporterTest {
    @get:Rule
    val tmp = TemporaryFolder()

    companion object {
        /** A launcher's data folder: its grid and mode, and a home screen of two icons. */
        @JvmStatic
        fun writeLauncherData(input: File) {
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
        }

        /**
         * Stands in for the launcher app, which is another app: net.oneplus.launcher installed with
         * that data folder and its APK (launcher.apk: aapt's package of a manifest of that name,
         * versionCode 1). Returns its database.
         */
        @JvmStatic
        fun installLauncher(app: Application, root: File): File {
            val data = File(root, "data/net.oneplus.launcher").apply { writeLauncherData(this) }
            val apk = File(root, "base.apk")
            LayoutExporterTest::class.java.getResourceAsStream("launcher.apk")!!.use { apk.writeBytes(it.readBytes()) }
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = data.name
                versionCode = 1
                applicationInfo = ApplicationInfo().apply {
                    packageName = data.name
                    sourceDir = apk.path
                    publicSourceDir = apk.path
                    dataDir = data.path
                }
            })
            return File(data, LayoutExporter.DB_PATH)
        }

        /** The home screen's icons of a launcher database, as title@cellX,cellY. */
        @JvmStatic
        fun icons(db: File): List<String> = SQLiteDatabase.openDatabase(db.path, null, 0).use {
            it.rawQuery("SELECT title, cellX, cellY FROM favorites ORDER BY _id", null).use { c ->
                generateSequence { if (c.moveToNext()) "${c.getString(0)}@${c.getInt(1)},${c.getInt(2)}" else null }.toList()
            }
        }
    }

    @Test
    fun exportsGridScreensAndConvertedApps() {
        val input = tmp.newFolder("launcher")
        writeLauncherData(input)
        SQLiteDatabase.openDatabase(File(input, LayoutExporter.DB_PATH).path, null, 0).use {
            it.execSQL("INSERT INTO favorites VALUES (3, NULL, '#Intent;component=com.example/.Mail;end', -100, 3, 2, 1, 1,"
                    + " 1, 0, -1, 0, 0, 0, NULL)")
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
        // an icon without a title is written with an empty one
        assertTrue(layout, layout.contains("title=\"\" packageName=\"com.example\" className=\"com.example.Mail\""))
    }
}
