/*
 * Extracts ZIP archives under a shared extraction directory. It answers file reads and name
 * listings by searching a static, ordered list of opened archive paths. Because that list is
 * static, every instance sees archives opened by any other, and list order decides which match
 * readFile returns. open extracts an archive only the first time its path is seen and otherwise
 * just moves it in the list; reset takes it out of the list.
 */
package jp.co.welrirel.bsfw.cmc.manager;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.co.welrirel.bsfw.utils.ExternalStorage;

/**
 * ZIPデータソースクラス
 *
 */
public class ZipDataSource implements DataSource {

    /** TAG */
    private static final String TAG = ZipDataSource.class.getSimpleName();

    /** 仮想ディレクトリパス */
    public static final String EXDATAS_DIR = ExternalStorage.getStorageDirectory() + "/exdatas/";

    /** 仮想ディレクトリ内リスト */
    private static ArrayList extractedDirs = new ArrayList();

    /** 仮想ディレクトリ名 */
    private String dirName = null;

    /** 展開優先フラグ */
    private boolean preferFirst = false;

    /** 仮想ディレクトリ展開 */
    @Override
    public int open(String path) {
        int retval = 0;
        dirName = path;
        // Without setPrimary, insertion goes at index 1, or at 0 when the list is empty.
        int index = preferFirst ? 0 : Math.min(1, extractedDirs.size());
        if (extractedDirs.contains(dirName)) {
            // Reopening an already listed archive moves it to the index, so it is listed once.
            extractedDirs.remove(dirName);
            // After the remove, the list may be shorter than the index: reopening "a" in ["a"]
            // gives index 1, the list becomes empty, and min(1, 0) puts "a" at 0.
            extractedDirs.add(Math.min(index, extractedDirs.size()), dirName);

        } else {
            try {
                // Each entry name is resolved straight under EXDATAS_DIR, not under a folder for
                // each archive.
                ZipFile zipFile = new ZipFile(dirName);
                for(Enumeration e = zipFile.entries(); e.hasMoreElements();){
                    ZipEntry item = (ZipEntry) e.nextElement();
                    if (item.isDirectory()) {
                        File file = resolveEntry(item.getName());
                        // An existing directory is accepted; otherwise mkdirs must succeed, and a
                        // failure becomes an IOException that ends the whole open.
                        if (!file.isDirectory() && !file.mkdirs()) {
                            throw new IOException(file.getName() + " is not created.");
                        }
                    } else {
                        File file = resolveEntry(item.getName());
                        File parent = file.getParentFile();
                        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                            throw new IOException(parent + " is not created.");
                        }
                        FileOutputStream fos = new FileOutputStream(file);
                        InputStream bis = zipFile.getInputStream(item);
                        byte[] buf = new byte[1024];
                        int size = 0;

                        // Copies in 1024-byte chunks until read returns -1; a file already at that
                        // place is overwritten.
                        while((size = bis.read(buf)) != -1){
                            fos.write(buf, 0, size);
                        }

                        fos.close();
                     }
                }
            } catch (IOException e) {
                Log.e(TAG,e.getMessage());
                // Any failure returns -1 and leaves the archive off the list; files extracted
                // before the failure stay on disk.
                return -1;
            }
            // Example without setPrimary: opening a, b and c in turn gives [a], then [a, b], then
            // [a, c, b], because each new archive goes to index 1.
            extractedDirs.add(index, dirName);
        }
        return retval;
    }

    /** エントリ名から展開先ファイルを求める（展開先ディレクトリ外は不可） */
    private static File resolveEntry(String name) throws IOException {
        String base = new File(EXDATAS_DIR).getCanonicalPath();
        File file = new File(EXDATAS_DIR + name);
        String target = file.getCanonicalPath();
        // Both paths are canonical, so ".." is resolved before the prefix test. For base
        // /s/exdatas, the entry "x/a.txt" gives /s/exdatas/x/a.txt and passes, while "../a.txt"
        // gives /s/a.txt and is rejected. The added separator also rejects a sibling such as
        // /s/exdatas2.
        if (!target.equals(base) && !target.startsWith(base + File.separator)) {
            throw new IOException(name + " is outside of " + EXDATAS_DIR);
        }
        return file;
    }

    /** データ読み込み */
    @Override
    public DataBuffer readFile(String name) {
        DataBuffer ret = null;
        File file = null;
        byte[] buf = null;
        String storeroot = null;

        // Searching stops at the first match, so a file in an earlier directory wins over one
        // in a later one.
        for (int i = 0; file == null && i < extractedDirs.size(); i++) {
            storeroot = (String) extractedDirs.get(i);
            File dir = new File(EXDATAS_DIR + storeroot);
            if (dir != null && dir.exists() && dir.isDirectory()) {
                File[] list = dir.listFiles();
                // Only direct children are compared, by exact name, and name must be non-null.
                for (int j = 0; j < list.length; j++) {
                    if (list[j] != null && name.equals(list[j].getName())) {
                        file = list[j];
                        break;
                    }
                }
            }
        }
        if (file != null) {
            // The length is cast to int to size the buffer and is recorded as the DataBuffer size;
            // a read error is logged and the method returns null.
            int size = (int)file.length();
            buf = new byte[size];
            if (buf != null) {
                FileInputStream stream = null;
                try {
                    stream = new FileInputStream(file);
                    stream.read(buf);
                    ret = new DataBuffer(size, buf);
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

        return ret;
    }

    @Override
    public DataBuffer readCurrent() {
        return null;
    }

    @Override
    public DataBuffer readRange(String name, int start, int len) {
        return null;
    }

    @Override
    public int reset() {
        int retval = -1;
        // What gets marked is the parent of the archive's folder under EXDATAS_DIR; deleteOnExit
        // acts only at normal JVM exit, and a directory is deleted only when it is empty.
        File dir = new File(EXDATAS_DIR + dirName).getParentFile();
        if (dir.isDirectory()) {
            dir.deleteOnExit();
            // Returns 0 only when the archive was listed and has now been removed; otherwise it
            // returns -1, even if the folder was marked.
            if (extractedDirs.contains(dirName)) {
                extractedDirs.remove(dirName);
                retval = 0;
            }
        }

        return retval;
    }

    @Override
    public void discard(String path) {
    }

    @Override
    public ArrayList listEntries(String param) {
        ArrayList<String> dirList = new ArrayList<String>();
        for (int i = 0; i < extractedDirs.size(); i++) {
            File dir = new File(EXDATAS_DIR + (String) extractedDirs.get(i));
            if (dir != null && dir.exists() && dir.isDirectory()) {
                File[] list = dir.listFiles();
                for (int j = 0; j < list.length; j++) {
                    File file = list[j];
                    // A null param lists every name; otherwise names are kept by suffix, such as
                    // ".jpg". Names from different archives are not de-duplicated, and an empty
                    // result is returned as null.
                    if (param == null) {
                        dirList.add(file.getName());
                    } else if (file.getName().endsWith(param)) {
                        dirList.add(file.getName());
                    }
                }
            }
        }
        return dirList.size() == 0 ? null : dirList;
    }

    @Override
    public int getState() {
        return 0;
    }

    public void setPrimary() {
        // The flag is never cleared, so every later open on this instance inserts at index 0.
        preferFirst = true;
    }

}
