/*
 * Packs a directory into a tar archive whose entry names start with data/data/ and the directory's
 * name, and unpacks tar archives back onto disk, carrying each entry's permission bits across via
 * stat when packing and setPermissions when unpacking. Archiving runs archiveDir, which records
 * the root name in static state, then archiveEntry, which recurses through archiveFolder and
 * archiveFile. Extraction runs extractArchive, then extractEntries, which hands each file entry to
 * extractFile. A static map of exclude lists, keyed by package name or the shared common_files
 * key, feeds getExcludePaths, whose prefixed paths the command builders turn into --exclude
 * options. All state is static and shared by every caller, and archiveDir must set archiveRoot
 * before any entries are written.
 */
package app.io;

import com.oplus.backuprestore.common.utils.FileUtilsCompat;
import com.oplus.backuprestore.common.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import libcore.io.Libcore;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

public abstract class TarUtils {
    public static final String LOG_TAG = "TarToolUtils";
    public static final String TAG = "TarToolUtils";
    public static final String LIST_SEPARATOR = ",";
    public static final String COMMON_FILES_KEY = "common_files";
    public static final String DATA_PREFIX = "data/data/";
    public static final String EMPTY = "";
    public static final String PATH_SEPARATOR = "/";
    public static final String DATA_DIR_PREFIX = "data/data/";
    public static final int BUFFER_SIZE = 1024;
    /**
     * Octal 0777 gives read, write and execute to owner, group and others; it is applied to each
     * parent directory that ensureParentDirs creates.
     */
    public static final int DIR_MODE = 0777;

    public static final String[] BLACK_PACKAGES = {""};

    /**
     * Maps a package name, or COMMON_FILES_KEY, to an array whose first element holds a
     * comma-separated list of relative paths; later elements are never read. The static block
     * seeds one entry.
     */
    public static HashMap<String, String[]> excludeMap = new HashMap<>();

    /**
     * Holds the mode last read by archiveFolder or archiveFile; it is overwritten for every folder
     * and file, so it reflects only the most recent entry.
     */
    public static int currentMode = 0;

    /**
     * Holds the name of the directory passed to archiveDir plus a separator, placed after
     * data/data/ in every entry name; it stays set between calls.
     */
    public static String archiveRoot;

    static {
        excludeMap.put("com.tencent.mm", new String[]{
                "MicroMsg/SdcardInfo.cfg"
        });
    }

    public static void extractArchiveToPath(File archivedFile, String dest) throws IOException {
        extractArchive(archivedFile, new File(dest));
    }

    /**
     * Reads entries from the start of the archive until getNextTarEntry returns null; the archive
     * is plain tar, with no decompression layer.
     */
    public static void extractArchive(File archivedFile, File destFolder) throws IOException {
        TarArchiveInputStream is = new TarArchiveInputStream(new FileInputStream(archivedFile));
        extractEntries(destFolder, is);
        is.close();
    }

    /**
     * Treats packageName as the archive's file path, and skips extraction when isBlackPackage
     * matches it.
     */
    public static void extractPackage(String packageName, String destPath) throws IOException {
        if (isBlackPackage(packageName)) {
            return;
        }
        TarUtils.extractArchiveToPath(new File(packageName), destPath);
    }

    public static void extractEntries(File destFolder, TarArchiveInputStream tais) throws IOException {
        TarArchiveEntry tarEntry;
        while ((tarEntry = tais.getNextTarEntry()) != null) {
            // entries that would climb out of the destination folder are skipped
            if (Arrays.asList(tarEntry.getName().split("/")).contains("..")) {
                continue;
            }
            // Entry names are appended to the destination as given, so an entry a/b.txt under
            // /sdcard/out lands at /sdcard/out/a/b.txt.
            File destEntry = new File(destFolder.getPath() + File.separator + tarEntry.getName());
            // Parents are created first because the entry for a file may come before its
            // directory's entry, or the archive may have no directory entry at all.
            ensureParentDirs(destEntry);

            if (tarEntry.isDirectory()) {
                destEntry.mkdirs();
                // Directory entries get the mode stored in the archive; the owner and group
                // arguments are passed as -1.
                FileUtilsCompat.getInstance().setPermissions(destEntry.getAbsolutePath(), tarEntry.getMode(), -1, -1);
            } else {
                extractFile(destEntry, tais, tarEntry.getMode());
            }
        }
    }

    /**
     * Walks up recursively until it finds an existing ancestor, then creates each missing level on
     * the way back down, top first, giving each DIR_MODE. For /a/b/c.txt with only /a present,
     * /a/b is created; the file itself is not.
     */
    public static void ensureParentDirs(File destEntry) {
        File destParent = destEntry.getParentFile();
        if (!destParent.exists()) {
            ensureParentDirs(destParent);

            destParent.mkdir();

            FileUtilsCompat.getInstance().setPermissions(destParent.toString(), DIR_MODE, -1, -1);
        }
    }

    /**
     * Copies the bytes of the current tar entry into destEntry and applies mode only after a
     * complete copy. If the output cannot be opened, or any copy step throws, the destination is
     * deleted and the method returns without rethrowing.
     */
    public static void extractFile(File destEntry, TarArchiveInputStream tais, int mode) throws IOException {
        BufferedOutputStream bos;
        try {
            bos = new BufferedOutputStream(new FileWriteStream(destEntry));
        } catch (Exception e) {
            destEntry.delete();
            return;
        }
        try {
            int count;
            final byte data[] = new byte[BUFFER_SIZE];

            if (destEntry.getName().endsWith(EMPTY)) {
                destEntry.delete();
                LogUtils.d(LOG_TAG, "oat file delete it and return");
                return;
            }
            // tais.read returns -1 at the end of the current entry, not the end of the archive, so
            // only this entry's bytes are copied, in chunks of up to BUFFER_SIZE.
            while ((count = tais.read(data, 0, BUFFER_SIZE)) != -1) {
                bos.write(data, 0, count);
            }
        } catch (Exception e) {
            destEntry.delete();
            return;
        } finally {
            // Runs on every path out of the try, including its early returns, so the output stream
            // is closed.
            bos.close();
        }

        // Reached only when the copy finished without an exception.
        FileUtilsCompat.getInstance().setPermissions(destEntry.toString(), mode, -1, -1);
    }


    /**
     * Splits only the first element on commas and prefixes each part with data/data/, destPath and
     * a separator; {"a,b"} with "pkg" gives data/data/pkg/a and data/data/pkg/b. A null or empty
     * array gives null.
     */
    public static String[] prefixPaths(String[] blackFile1, String destPath) {
        String[] resultBlack = null;

        if (null != blackFile1 && blackFile1.length > 0) {
            resultBlack = blackFile1[0].split(LIST_SEPARATOR);
            int resultBlackSize = resultBlack.length;
            for (int index = 0; index < resultBlackSize; index++) {
                resultBlack[index] = DATA_PREFIX + destPath + File.separator + resultBlack[index];
            }
        }
        return resultBlack;
    }

    /**
     * Concatenates the comma lists from the first element of each array, files1 first, then
     * prefixes each entry as prefixPaths does. If blackFile2 is null or empty it falls back to
     * prefixPaths; if blackFile2 has entries but blackFile1 is null or empty it returns null.
     * Example: {"a"}, {"b,c"} and "pkg" give data/data/pkg/a, data/data/pkg/b and data/data/pkg/c.
     */
    public static String[] mergeExcludePaths(String[] blackFile1, String[] blackFile2, String destPath) {
        String[] resultBlack = null;

        if (blackFile2 == null || blackFile2.length == 0) {
            LogUtils.w(LOG_TAG, "blackFile2 is empty");
            return prefixPaths(blackFile1, destPath);
        }

        if (null == blackFile1 || blackFile1.length <= 0) {
            return resultBlack;
        }
        String[] files1 = blackFile1[0].split(LIST_SEPARATOR);
        String[] files2 = blackFile2[0].split(LIST_SEPARATOR);
        resultBlack = new String[files1.length + files2.length];
        System.arraycopy(files1, 0, resultBlack, 0, files1.length);
        System.arraycopy(files2, 0, resultBlack, files1.length, files2.length);
        int resultBlackSize = resultBlack.length;
        for (int index = 0; index < resultBlackSize; index++) {
            resultBlack[index] = DATA_PREFIX + destPath + File.separator + resultBlack[index];
        }
        return resultBlack;
    }

    //<------------------------Tar Archive--------------------------------------------------------->
    public static void archiveToPath(File archiveRootFiles, String destFile) throws IOException {
        File out = new File(destFile).getAbsoluteFile();
        archiveDir(archiveRootFiles, out);
    }

    /**
     * Archives the children of pkgPath, not pkgPath itself. listFiles returns null when pkgPath is
     * not a readable directory, and then nothing is written. IOExceptions are logged, not thrown,
     * and try-with-resources closes the output either way. For pkgPath /x/com.app holding a.db,
     * the entry name is data/data/com.app/a.db.
     */
    public static void archiveDir(File pkgPath, File destFile) {

        File[] pkgFiles = pkgPath.listFiles();
        if (pkgFiles == null) {
            LogUtils.w(LOG_TAG, "archive. null file");
            return;
        }
        // Must be set before any archiveEntry call, because archiveFolder and archiveFile read it
        // to build entry names.
        archiveRoot = pkgPath.getName() + File.separator;
        try(TarArchiveOutputStream tarOutput = new TarArchiveOutputStream(new FileWriteStream(destFile))) {
            /* compressing files and writing them to the archiveOutputStream */
            for (File eachFile : pkgFiles) {
                archiveEntry(eachFile, tarOutput, EMPTY);
            }
            tarOutput.flush();

        } catch (IOException e) {
            LogUtils.w(LOG_TAG, "archive exception: " + e);
        }
    }

    /**
     * Returns without archiving when isBlackPackage matches destPath; otherwise packageName is
     * used as the source directory path.
     */
    public static void archivePackage(String packageName, String destPath) throws IOException {
        if (isBlackPackage(destPath)) {
            return;
        }
        archiveToPath(new File(packageName), destPath);
    }

    /**
     * Dispatches on isDirectory, so the recursion through archiveFolder reaches every nested file;
     * excludePath is the relative part inserted between archiveRoot and the file name.
     */
    public static void archiveEntry(File archivingFile, TarArchiveOutputStream tarOutput,
                                    String excludePath) throws IOException {

        if (archivingFile.isDirectory()) {
            archiveFolder(archivingFile, tarOutput, excludePath);
        } else {
            archiveFile(archivingFile, tarOutput, excludePath);
        }
    }

    public static void archiveFolder(File folder, TarArchiveOutputStream tarOutput,
                                     String excludePath) throws IOException {
        File[] pkgFiles = folder.listFiles();
        // Unreadable and empty folders are both skipped, so an empty folder gets no directory
        // entry.
        if (pkgFiles == null) {
            return;
        }
        if (pkgFiles.length == 0) {
            return;
        }
        currentMode = getFileMode(folder.toString());
        // The trailing slash marks the entry as a directory to TarArchiveEntry.
        String dirPath = DATA_DIR_PREFIX + archiveRoot + folder.getName() + "/";
        // A name longer than 100 characters, the size of the classic tar name field, is cut to its
        // first 98 characters; a 120-character path keeps characters 0 to 97.
        if (dirPath.length() > 100) {
            dirPath = dirPath.substring(0, 98);
        }
        TarArchiveEntry entry = new TarArchiveEntry(dirPath);
        entry.setMode(currentMode);
        tarOutput.putArchiveEntry(entry);
        /* the archiveOutputStream is a folder and has no content */
        tarOutput.closeArchiveEntry();

        // Children are written after their folder's entry, so each directory comes before its
        // contents.
        for (File file : pkgFiles) {
            archiveEntry(file, tarOutput, excludePath + folder.getName() + EMPTY);
        }
    }


    /**
     * A file that cannot be opened is logged and skipped, and the remaining entries are still
     * archived.
     */
    public static void archiveFile(File file, TarArchiveOutputStream tarOutput,
                                   String excludePath) throws IOException {
        BufferedInputStream origin = null;
        try {
            FileInputStream source = new FileInputStream(file);
            origin = new BufferedInputStream(source);
        } catch (Exception e) {
            LogUtils.w(LOG_TAG, "archiveFile, cannot read " + file + ": " + e);
            return;
        }

        try {
            String tarPath = DATA_DIR_PREFIX + archiveRoot + excludePath + file.getName();
            TarArchiveEntry tarEntry = new TarArchiveEntry(tarPath);
            currentMode = getFileMode(file.getPath());
            // The size must be set before putArchiveEntry, because the tar header records it and
            // commons-compress rejects writes past that size.
            tarEntry.setSize(file.length());
            tarEntry.setMode(getFileMode(file.getPath()));
            // GNU long-name mode lets file entry names exceed the 100-character name field without
            // being cut.
            tarOutput.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);
            tarOutput.putArchiveEntry(tarEntry);
            int count;
            final byte data[] = new byte[BUFFER_SIZE];

            while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                tarOutput.write(data, 0, count);
            }
        } finally {
            origin.close();
            // Closing the entry pads its data to the tar record boundary; it runs even if copying
            // throws.
            tarOutput.closeArchiveEntry();
        }
    }

    /**
     * Returns the full st_mode from stat, which holds the file-type bits as well as the permission
     * bits. If stat fails it returns 0, and the entry is then written with mode 0.
     */
    public static int getFileMode(String filePath) {
        try {
            return Libcore.os.stat(filePath).st_mode;
        } catch (Exception e) {
            LogUtils.w(LOG_TAG, "getMode, exception: " + e.getMessage());
        }
        return 0;
    }

    /**
     * Joins tarRootPath and tarArchiveFile, then a space, one " --exclude=<path>" per blackFiles
     * entry, and a trailing " data/" as the source; buildTarArguments builds the same string
     * without that source.
     */
    public static String buildTarCommand(String tarRootPath, String tarArchiveFile,
                                         String[] blackFiles) {
        StringBuilder build = new StringBuilder(EMPTY);
        build.append(tarRootPath).append(EMPTY).append(tarArchiveFile).append(" ");
        if (null != blackFiles && blackFiles.length > 0) {
            for (String blackFile : blackFiles) {
                build.append(" --exclude=" + blackFile);
            }
        }
        build.append(" data/");
        return build.toString();
    }

    public static String buildTarArguments(String tarRootPath, String tarArchiveFile,
                                           String[] blackFiles) {
        StringBuilder build = new StringBuilder(EMPTY);
        build.append(tarRootPath).append(EMPTY).append(tarArchiveFile).append(" ");
        if (null != blackFiles && blackFiles.length > 0) {
            for (String blackFile : blackFiles) {
                build.append(" --exclude=" + blackFile);
            }
        }
        return build.toString();
    }

    /**
     * Replaces any existing list for name; getExcludePaths reads the first element as a
     * comma-separated list.
     */
    public static void putExcludePaths(String name, String[] blackFiles) {
        excludeMap.put(name, blackFiles);
    }

    /**
     * Returns the package's own excludes merged with the COMMON_FILES_KEY list, all prefixed with
     * data/data/<name>/. A package with no entry gets only the common list, and the result is null
     * if that list is missing too.
     */
    public static String[] getExcludePaths(String name) {
        String[] exclude;
        String[] commonExclude;
        exclude = excludeMap.get(name);
        if (null != exclude) {
            commonExclude = excludeMap.get(COMMON_FILES_KEY);
            return mergeExcludePaths(exclude, commonExclude, name);
        } else {
            commonExclude = excludeMap.get(COMMON_FILES_KEY);
            return prefixPaths(commonExclude, name);
        }
    }

    /**
     * Returns true at the first BLACK_PACKAGES element contained in pkgName and logs it; a null
     * pkgName never matches.
     */
    public static boolean isBlackPackage(final String pkgName) {
        for (int index = 0; index < BLACK_PACKAGES.length; index++) {
            if (pkgName != null && pkgName.contains(BLACK_PACKAGES[index])) {
                LogUtils.i(TAG, "BLACK_PACKAGE path = " + BLACK_PACKAGES[index]);
                return true;
            }
        }
        return false;
    }
}
