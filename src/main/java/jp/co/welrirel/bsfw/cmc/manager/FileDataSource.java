/*
 * Serves one local file, chosen by open, as a whole-file DataBuffer. open records the path and
 * clears the cache, and readCurrent then reads the file once and returns the cached buffer on
 * later calls. readFile with a null name makes the same call. Ranges, listings and discard are not
 * supported: they return null or do nothing.
 */
package jp.co.welrirel.bsfw.cmc.manager;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * ファイルデータソースクラス
 *
 */
public class FileDataSource implements DataSource {

    private static final String TAG = FileDataSource.class.getSimpleName();

    private String path = null;

    private DataBuffer cache = null;

    @Override
    public int open(String path) {
        this.path = path;
        cache = null;
        File file = new File(path);

        // The path and the cleared cache are kept even when the file is missing; the result is 0
        // if the file exists and -1 otherwise, and in the missing case readCurrent later returns
        // null.
        return file != null && file.exists()? 0: -1;
    }

    @Override
    public ArrayList listEntries(String dirName) {
        return null;
    }

    @Override
    public DataBuffer readFile(String name) {
        return name == null ? readCurrent(): null;
    }

    @Override
    public DataBuffer readCurrent() {
        if (path == null) {
            return null;
        }
        // The first successful read is cached. A later open clears the cache so the new path is
        // read.
        if (cache == null) {
            File file = new File(path);
            if (file != null && file.exists() && file.isFile()) {
                // The length is cast to int to size the buffer, and the DataBuffer records that
                // same size.
                int size = (int)file.length();
                byte[] buf = new byte[size];
                if (buf != null) {
                    FileInputStream stream = null;
                    try {
                        stream = new FileInputStream(file);
                        stream.read(buf);
                        // The cache is set only after the open and read succeed; on an exception
                        // it stays null, so the next call tries again.
                        cache = new DataBuffer(size, buf);
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, e.getMessage());
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                    } finally {
                        if (stream != null)
                            try {
                                stream.close();
                            } catch (IOException e) {
                                Log.e(TAG, e.getMessage());
                            }
                    }
                }
            }
        }
        return cache;
    }

    @Override
    public DataBuffer readRange(String name, int start, int len) {
        return null;
    }

    @Override
    public void discard(String path) {
    }

    @Override
    public int reset() {
        // Clearing the path makes readCurrent return null, even though the old cache is still
        // held.
        path = null;
        return 0;
    }

    @Override
    public int getState() {
        return 0;
    }

}
