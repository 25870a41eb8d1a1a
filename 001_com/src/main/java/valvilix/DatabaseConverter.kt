/*
 * Turns the rows of a launcher SQLite table into an XML layout file. The expected order is
 * readSettings, then buildParameters, then writeOutput. readSettings fills items from the table.
 * buildParameters rewrites mapped component names, assigns consecutive slots to the desktop
 * screens in use and fills screens. writeOutput emits the screens, then the items grouped by types
 * 0, 2 and 4. Subclasses can change the source table by overriding tableName.
 */
package valvilix

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

/**
 * Converts the items of a launcher database table to an xml-based layout format.
 */
open class DatabaseConverter : LayoutConverter() {
    /**
     * Log tag used by readSettings and hasRows.
     */
    val tag = "StandardLayoutConverter"
    val items = ArrayList<ItemInfo>()
    var screens = ArrayList<ScreenEntry>()

    /**
     * Written verbatim into the MODE_PARAMETERS element. Both default to "5" until setCellCounts
     * changes them.
     */
    var cellCountX = "5"
    var cellCountY = "5"

    /**
     * Prepares the collected items for output.
     *
     * Replaces the component names found in the conversion map and maps every screen used by a
     * desktop item to a consecutive slot index.
     */
    override fun buildParameters(context: Context?) {
        // Use a hash set as a collection of all the screen ids used by desktop items.
        val screenIds = HashSet<Int>()

        // Replace the component name of each application item found in the conversion map,
        // and collect all screen ids.
        val componentNameMap = ComponentNameMap()
        // A null context throws here, before any item is changed.
        componentNameMap.loadComponentTable(context!!)
        val convertMap = componentNameMap.componentMap
        for (currItem in items) {
            if (currItem.isOnDesktop) {
                screenIds.add(currItem.screen)
            }
            if (currItem.itemType == 0) {
                // Type-0 items are expected to have a non-null componentName.
                val componentName = currItem.componentName!!
                if (convertMap.containsKey(componentName)) {
                    currItem.updateComponent(convertMap.get(componentName)!!)
                }
            }
        }

        val size = screenIds.size
        // With no desktop items, screens stays unchanged and no slotIndex is assigned.
        if (size > 0) {
            // Sort screen list and then map each screen in that list to a slot (aka screenId).
            val sortedScreenList = IntArray(size)
            val iter = screenIds.iterator()
            var i = 0
            while (iter.hasNext()) {
                sortedScreenList[i] = iter.next()
                i++
            }
            // Sorting keeps the relative screen order. Example: used screens {7, 2, 3} become [2,
            // 3, 7] and receive slot indexes 0, 1 and 2.
            sortedScreenList.sort()
            val screenMap = HashMap<Int, Int>()
            var slotIndex = 0
            for (oldScreenIndex in 0 until size) {
                val screenEntry = ScreenEntry(slotIndex, sortedScreenList[oldScreenIndex]
                )
                // Entries are appended without clearing, so each call adds more screens.
                screens.add(screenEntry)
                screenMap.put(sortedScreenList[oldScreenIndex], screenEntry.screenId)
                slotIndex += 1
            }

            for (currItem in items) {
                if (currItem.isOnDesktop) {
                    // The lookup always succeeds, because every desktop item's screen was added to
                    // screenIds above.
                    currItem.slotIndex = screenMap.get(currItem.screen)!!
                }
            }
        }
    }

    override fun readSettings(context: Context?, inputDir: String?) {
        var cursor: Cursor? = null
        // inputDir is used as the path of the database file itself, opened read-only.
        val db = SQLiteDatabase.openDatabase(inputDir!!, null,
            SQLiteDatabase.OPEN_READONLY)

        try {
            cursor = db.query(tableName, null, null, null,
                null, null, null)

            if (cursor != null) {
                var item: ItemInfo?

                while (cursor!!.moveToNext()) {
                    // Rows for which fromCursor returns null are skipped.
                    item = ItemInfo.fromCursor(cursor)
                    if (item != null) {
                        items.add(item)
                    }
                }
            }

        } catch (ex: SQLiteException) {
            // SQL errors are logged and swallowed. Items read before the failure stay in items.
            Log.w(tag, "readData: table = " + tableName + ", exception = " + ex.message)
        } finally {
            cursor?.close()
            db.close()
        }
    }

    override fun writeOutput(context: Context?, outputPath: String?) {
        val file = File(outputPath!!)
        // Removes any previous output before a new stream is opened on the same path.
        file.delete()

        val fileWriter = FileOutputStream(File(outputPath!!))
        // Output is buffered and written as UTF-8, matching the XML declaration.
        val bufferedWriter = BufferedWriter(OutputStreamWriter(fileWriter.buffered(), Charsets.UTF_8))
        bufferedWriter.write("<?xml version='1.0' encoding='UTF-8' standalone='no' ?>\n")

        bufferedWriter.write("<LAYOUT>\n")

        bufferedWriter.write("<MODE_PARAMETERS cellCountX=\"" + cellCountX
                + "\" cellCountY=\"" + cellCountY + "\" />\n")

        bufferedWriter.write("  <SCREENS>\n")
        for (currScreen in screens) {
            bufferedWriter.write(currScreen.toXml() + "\n")
        }
        bufferedWriter.write("  </SCREENS>\n")

        bufferedWriter.write("  <APPLICATIONS>\n")
        // Each item decides through acceptsType which section it belongs to: 0 applications, 2
        // folders, 4 widgets.
        writeItems(bufferedWriter, 0)
        bufferedWriter.write("  </APPLICATIONS>\n")

        bufferedWriter.write("  <FOLDERS>\n")
        writeItems(bufferedWriter, 2)
        bufferedWriter.write("  </FOLDERS>\n")

        bufferedWriter.write("  <WIDGETS>\n")
        writeItems(bufferedWriter, 4)
        bufferedWriter.write("  </WIDGETS>\n")

        bufferedWriter.write("</LAYOUT>\n")
        bufferedWriter.flush()
        bufferedWriter.close()
    }

    /**
     * Default source table. Subclasses override it to read another table with the same logic.
     */
    open val tableName: String
        get() = "favorites"

    /**
     * Returns false both for an empty table and when the query throws SQLiteException.
     */
    fun hasRows(context: Context?, inputDir: String?): Boolean {
        var cursor: Cursor? = null
        var hasRows = false
        val db = SQLiteDatabase.openDatabase(inputDir!!, null,
            SQLiteDatabase.OPEN_READONLY)

        try {
            cursor = db.query(tableName, null, null, null,
                null, null, null)

            if (cursor != null) {
                hasRows = cursor!!.getCount() > 0
            }

        } catch (ex: SQLiteException) {
            Log.w(tag, "readData: table = " + tableName + ", exception = " + ex.message)
        } finally {
            cursor?.close()
            db.close()
        }

        return hasRows
    }

    fun setCellCounts(column: String, row: String) {
        cellCountX = column
        cellCountY = row
    }

    /**
     * Items are written in the order they were read. An item that accepts none of the three types
     * is never written.
     */
    fun writeItems(openFileOutput: BufferedWriter, targetItemType: Int) {
        for (item in items) {
            if (item.acceptsType(targetItemType)) {
                openFileOutput.write(item.toXml() + "\n")
            }
        }
    }
}
