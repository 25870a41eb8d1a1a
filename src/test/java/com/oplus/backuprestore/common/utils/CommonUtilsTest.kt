/*
 * Checks the shared utilities under Robolectric, each test working on real files in a per-test
 * temporary folder. It checks that buffered log lines reach the log file only when the shutdown
 * broadcast is handled, and that tar and untar round-trip a tree while untar drops entries that
 * leave the destination. It also covers reflection into hidden framework members, folder sizing
 * and deletion with a keep-list, the double-tap guard and string masking. The logger and the click
 * timer are process-wide, so they are flushed or reset before each use.
 */
package com.oplus.backuprestore.common.utils

import android.content.Intent
import com.ixlalor.backuprestore.receiver.ShutDownReceiver
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CommonUtilsTest {

    /**
     * A fresh folder per test method, deleted afterwards, so archives and log files never carry
     * over between tests.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun shutdownWritesBufferedLogEntries() {
        val app = RuntimeEnvironment.getApplication()
        // The file log is started once per process (LogInitializer), so point it at this test's file.
        val logFile = File(tmp.root, "log/backuprestore.log")
        // Entries that earlier tests left in the batch go to their own file first.
        Logger.flush()
        Logger.startFileLog(logFile, false)
        Logger.info("ShutdownTest", "entry before shutdown")
        // The line is still held in the logger's batch, so the file is either absent or does not
        // yet contain it.
        assertFalse(logFile.exists() && logFile.readText().contains("entry before shutdown"))

        ShutDownReceiver().onReceive(app, Intent(Intent.ACTION_SHUTDOWN))

        // Handling the shutdown broadcast writes the batch out; the expected text shows the
        // on-disk shape: level letter, slash, tag, colon, message.
        assertTrue(logFile.readText().contains("I/ShutdownTest: entry before shutdown"))
    }

    @Test
    fun tarAndUntarRecreateTheTreeUnderTheDestination() {
        val src = tmp.newFolder("data", "app")
        File(src, "sub").mkdirs()
        File(src, "a.txt").writeText("alpha")
        File(src, "sub/b.txt").writeText("beta")
        val archive = File(tmp.root, "out/app.tar")
        val dest = tmp.newFolder("restore")

        assertEquals(0, TarUtils.tar(src.absolutePath, archive.absolutePath))
        assertEquals(0, TarUtils.untar(archive, dest.absolutePath))

        // Untar recreates the source's absolute path under the destination with the leading slash
        // dropped, so a source at /tmp/x/data/app lands at restore/tmp/x/data/app.
        val restored = File(dest, src.absolutePath.trimStart('/'))
        assertEquals("alpha", File(restored, "a.txt").readText())
        assertEquals("beta", File(restored, "sub/b.txt").readText())
        // tar reports a missing source folder as -1, and success as 0.
        assertEquals(-1, TarUtils.tar(File(tmp.root, "missing").absolutePath, archive.absolutePath))
    }

    @Test
    fun untarSkipsEntriesThatClimbOutOfTheDestination() {
        val archive = tmp.newFile("evil.tar")
        TarArchiveOutputStream(archive.outputStream()).use { out ->
            val bytes = "x".toByteArray()
            // The entry name starts with a parent-directory step, which would place the file
            // beside the destination rather than inside it.
            out.putArchiveEntry(TarArchiveEntry("../escaped.txt").apply { size = bytes.size.toLong() })
            out.write(bytes)
            out.closeArchiveEntry()
        }
        val dest = tmp.newFolder("inner", "dest")

        // untar still reports 0; the entry is skipped rather than treated as an error.
        assertEquals(0, TarUtils.untar(archive, dest.absolutePath))
        assertFalse(File(dest.parentFile, "escaped.txt").exists())
    }

    @Test
    fun reflectionReachesHiddenFrameworkMembersAndGivesNullOnFailure() {
        assertEquals("35", ReflectUtils.invokeMethod(null, "android.os.SystemProperties", "get",
            arrayOf(String::class.java), arrayOf("ro.build.version.sdk")))
        assertEquals(-2, ReflectUtils.getFieldValue(null, "android.os.UserHandle", "USER_CURRENT"))
        val user = ReflectUtils.newInstance("android.os.UserHandle", arrayOf(Int::class.javaPrimitiveType), arrayOf(10))
        assertEquals(10, ReflectUtils.invokeMethod(user, "android.os.UserHandle", "getIdentifier"))
        // An unknown method or an unknown class gives null instead of throwing.
        assertNull(ReflectUtils.invokeMethod(null, "android.os.SystemProperties", "noSuchMethod"))
        assertNull(ReflectUtils.invokeMethod(null, "no.such.Clazz", "get"))
    }

    @Test
    fun deleteExceptKeepsTheSkippedFilesAndSizesSumAFolder() {
        val cache = tmp.newFolder("tarcache")
        File(cache, "keep").mkdirs()
        val kept = File(cache, "keep/part.tar").apply { writeText("12345") }
        File(cache, "old.tar").writeText("123")

        // Sizes are summed over every file in the tree: 5 bytes in keep/part.tar plus 3 in old.tar
        // gives 8.
        assertEquals(8L, FileUtils.getFileSize(cache.absolutePath))
        // The call returns false, yet old.tar is gone while the listed file and its folder stay.
        assertFalse(FileUtils.deleteFileOrFolderExcept(cache, null, listOf(kept.absolutePath)))
        assertTrue(kept.exists())
        assertFalse(File(cache, "old.tar").exists())
        assertTrue(FileUtils.deleteFileOrFolder(cache))
        assertFalse(cache.exists())
    }

    @Test
    fun secondTapWithinTheIntervalIsIgnoredUntilReset() {
        ClickUtils.resetLastClickTime()
        // After a reset the first tap passes, and an immediate second tap counts as a fast double
        // click.
        assertFalse(ClickUtils.isFastDoubleClick())
        assertTrue(ClickUtils.isFastDoubleClick())
        ClickUtils.resetLastClickTime()
        assertFalse(ClickUtils.isFastDoubleClick())
    }

    @Test
    fun maskKeepsOnlyTheEnds() {
        // The ten-character input keeps its first two and last two characters and masks the six
        // between; the four-character input is masked whole, and Logger.mask turns null into an
        // empty string.
        assertEquals("Ho******5G", LogUtils.mask("HomeWifi5G"))
        assertEquals("****", LogUtils.mask("abcd"))
        assertEquals("", Logger.mask(null))
    }
}
