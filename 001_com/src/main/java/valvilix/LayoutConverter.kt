/*
 * Template for converters. convert calls readSettings, buildParameters and writeOutput in that
 * order, so subclasses gather state in the first two steps and emit it in the last. The default
 * writeOutput replaces the file with only an XML declaration, and overrides append after calling
 * it.
 */
package valvilix

import android.content.Context
import java.io.File

/**
 * Inherit from this class for layout converters.
 */
abstract class LayoutConverter {
    fun convert(context: Context?, inputDir: String?, outputPath: String?) {
        readSettings(context, inputDir)
        buildParameters(context)
        writeOutput(context, outputPath)
    }

    abstract fun readSettings(context: Context?, inputDir: String?)
    abstract fun buildParameters(context: Context?)
    open fun writeOutput(context: Context?, outputPath: String?) {
        val outputFile = File(outputPath)
        val xml = "<?xml version='1.0' encoding='UTF-8' standalone='no' ?>\n"
        outputFile.writeText(xml)
    }

}
