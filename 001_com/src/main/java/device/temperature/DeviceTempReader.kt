/*
 * Reads the device temperature from a sysfs thermal file chosen by matching substrings of
 * Build.MODEL. getDeviceTemp returns 0 without reading anything when the compat layer reports the
 * new device flow. Otherwise it asks getTempFile for the path and parses the file content as
 * millidegrees divided by 1000. A missing or unreadable file also yields 0.
 */
package device.temperature

import android.os.Build
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.regex.Pattern

object DeviceTempReader {
    const val TAG = "DeviceTempUtil"

    // 设备温度文件
    const val thermalZone68Path = "/sys/class/thermal/thermal_zone68/temp"

    const val skinThermalPath = "/sys/class/thermal/skin-therm/temp"

    /**
     * This is the same string as thermalZone68Path, so GM models and models that match no pattern
     * read the same file.
     */
    const val defaultThermalPath = "/sys/class/thermal/thermal_zone68/temp"

    // 机型的匹配模式
    private val inModelPattern = Pattern.compile("IN")

    //标签带GM选择读取thermal_zone68的数据
    private val gmModelPattern = Pattern.compile("GM")

    const val virtualThermalZone5Path = "/sys/devices/virtual/thermal/thermal_zone5/temp"

    //标签带ONEPLUS A5选择读取virtual/thermal_zone5的数据
    private val oneplusA5ModelPattern = Pattern.compile("ONEPLUS A5")
    private val acModelPattern = Pattern.compile("AC")
    private val kbModelPattern = Pattern.compile("KB")
    private val leModelPattern = Pattern.compile("LE")

    /**
     * 获取设备温度
     */
    fun getDeviceTemp(): Float {
        var temperatureResult = 0f
        if(DeviceUtilCompat.getInstance().isNewDeviceFlow) {
            return temperatureResult
        }
        val tempFile = getTempFile()
        // 判断温度文件是否存在，并可读
        if (tempFile.exists() && tempFile.canRead()) {
            FileInputStream(tempFile).use { fis ->
                InputStreamReader(fis, StandardCharsets.UTF_8).use { reader ->
                    BufferedReader(reader).use { bufferedReader ->
                        var line: String?
                        while (bufferedReader.readLine().also { line = it } != null) {
                            // Each line overwrites the result, so the last line's value is
                            // returned. A blank or non-numeric line makes toFloat throw
                            // NumberFormatException, and nothing here catches it.
                            line?.let {
                                val temperature =
                                    it.subSequence(0, it.length).toString().trim { it <= ' ' }
                                // The file holds millidegrees, for example 35500 becomes 35.5.
                                temperatureResult = temperature.toFloat() / 1000
                                LogUtils.d(TAG, "getDeviceTemp temperature = $temperatureResult")
                            }
                        }
                    }
                }
            }
        }
        return temperatureResult
    }

    fun getTempFile(): File {
        // 选择温度文件答应
        val catFilePath: String
        val model = Build.MODEL

        /**
         * 匹配是否有IN字符，之所以不用equals,是因为正则匹配会读取整个字符串是否有IN
         * equals则必须字符串相等
         */
        val matcher = inModelPattern.matcher(model)
        val acMatcher = acModelPattern.matcher(model)
        val kbMatcher = kbModelPattern.matcher(model)
        val leMatcher = leModelPattern.matcher(model)
        // The checks run in order, and IN, AC, KB or LE anywhere in the model wins over GM. For
        // example, a model containing both KB and GM reads skin-therm.
        if (matcher.find() || acMatcher.find() || kbMatcher.find() || leMatcher.find()) {
            catFilePath = skinThermalPath
        } else {
            val gmMatcher = gmModelPattern.matcher(model)
            if (gmMatcher.find()) {
                catFilePath = thermalZone68Path
            } else {
                val oneplusA5Matcher = oneplusA5ModelPattern.matcher(model)
                // Only models that contain ONEPLUS A5 and none of the earlier substrings use the
                // virtual thermal_zone5 path.
                catFilePath = if (oneplusA5Matcher.find()) {
                    """$virtualThermalZone5Path"""
                } else {
                    defaultThermalPath
                }
            }
        }
        return File(catFilePath)
    }
}
