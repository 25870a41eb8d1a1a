package com.coloros.changeover.msg;

import com.oplus.phoneclone.file.transfer.FileInfo;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A file to send. The path is where the file goes on the receiving phone; on the receiving side
 * getFile and getPath name the file as stored there. The source tells which module the file
 * belongs to (1 storage files, 3 images, 4 audio, 5 video).
 */
public class FileMessage extends Message {
    final File file;
    final String path;
    final int source;
    /**
     * Insertion order is kept, so the extras go over the wire, and are read back on the receiving
     * side, in the order they were put.
     */
    final Map<String, String> extras = new LinkedHashMap<>();

    FileMessage(File file, String path, int source, boolean notify, String tag) {
        super(tag, notify);
        this.file = file;
        this.path = path;
        this.source = source;
    }

    public File getFile() {
        return file;
    }

    public String getPath() {
        return path;
    }

    public int getSource() {
        return source;
    }

    /**
     * The file as the transfer lists it: its module (source) and where it is stored on the
     * receiving phone.
     */
    public FileInfo getFileInfo() {
        return new FileInfo(source, path);
    }

    /**
     * The values that travel with the file.
     */
    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * Adds a value that travels with the file, e.g. "last_modify_time" in seconds.
     */
    public void putExtra(String key, String value) {
        // A repeated key replaces the earlier value and keeps its first position.
        extras.put(key, value);
    }

    public String getExtra(String key) {
        return extras.get(key);
    }

    @Override
    public String toString() {
        return "FileMessage{" + path + ", source=" + source + ", tag=" + tag + "}";
    }
}
