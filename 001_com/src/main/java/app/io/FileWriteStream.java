package app.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * A stream that writes a file: it replaces the file's content unless opened for appending.
 */
public class FileWriteStream extends FileOutputStream {

    /**
     * Cuts an existing file to empty. Throws when the file cannot be created or opened, for
     * example a directory.
     */
    public FileWriteStream(File file) throws FileNotFoundException {
        super(file);
    }

    public FileWriteStream(String path) throws FileNotFoundException {
        super(path);
    }

    /**
     * With append true, the old content stays and writing starts at its end.
     */
    public FileWriteStream(File file, boolean append) throws FileNotFoundException {
        super(file, append);
    }
}
