package jp.co.welrirel.engine.util;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /** Last-modified time of the file in milliseconds, 0 if it does not exist. */
    public static long getTimestamp(String path) {
        return path == null ? 0 : new File(path).lastModified();
    }
}
