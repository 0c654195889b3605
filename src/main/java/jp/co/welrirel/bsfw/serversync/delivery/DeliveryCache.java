/*
 * Persists the downloaded delivery list as dllist.xml in a delivery folder under the app's private
 * files directory, and reads it back as a RecommendParser. saveCache creates the folder if needed
 * and overwrites the file with the raw bytes it is given. loadCache parses the file into a DOM
 * with external entities switched off, then wraps that DOM in a RecommendParser. Both methods are
 * static synchronized on the class, so within one process a read never overlaps a write.
 */
package jp.co.welrirel.bsfw.serversync.delivery;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

public class DeliveryCache {
    private static final String LOG_TAG = DeliveryCache.class.getSimpleName();
    /**
     * Slashes on both sides let it sit between the files directory path and the file name: a files
     * directory of /x/files gives /x/files/delivery/dllist.xml.
     */
    private static final String DELIVERY_DIR = "/delivery/";
    private static final String DLLIST_FILE = "dllist.xml";

    /**
     * Returns null when the file is missing or unreadable, or when reading or parsing fails; every
     * failure is logged rather than thrown. Once the stream is open, the finally block closes it
     * on every path.
     */
    public static synchronized RecommendParser loadCache(Context ctx) {
        FileInputStream fileInput = null;
        Document doc = null;
        RecommendParser parser = null;
        try {
            fileInput = openInputStream(ctx, getDllistPath(ctx));
            // openInputStream returns null instead of throwing when the path is not an existing,
            // readable regular file.
            if (fileInput == null) {
                ErrorReportLogger.logDebug(LOG_TAG, "no cache");
                return null;
            }
            DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
            // Must run before newDocumentBuilder, because a builder takes the factory's settings
            // at the moment it is created.
            disableExternalEntities(fact);
            DocumentBuilder builder = fact.newDocumentBuilder();
            doc = builder.parse(fileInput);
            if (doc != null) {
                parser = new RecommendParser(doc);
            }
        } catch (IOException ie) {
            ErrorReportLogger.logError(LOG_TAG, "IOException on " + getDllistPath(ctx));
        } catch (Exception e) {
            ErrorReportLogger.logWarn(LOG_TAG, "Exception=" + e.toString());
        } finally {
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (IOException ie) {
                    ErrorReportLogger.logError(LOG_TAG, "Can't close" + getDllistPath(ctx));
                }
            }
        }
        return parser;
    }

    /**
     * 外部エンティティを読み込まないようにパーサを設定する。
     * パーサが未対応の場合はそのまま続行する。
     */
    private static void disableExternalEntities(DocumentBuilderFactory fact) {
        // If the first setFeature call throws, the second is never attempted, because both share
        // one try block.
        try {
            fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // 未対応の機能は無視する
        }
    }

    /**
     * Returns true only after the whole byte array has been written. Returns false if the folder
     * cannot be made or if opening or writing fails. An existing file is truncated and replaced,
     * not appended to.
     */
    public static synchronized boolean saveCache(Context ctx, byte[] data) {
        FileOutputStream outStream = null;
        boolean retry = false;
        // Done first because FileOutputStream does not create missing parent folders.
        if (!ensureDirectory(getDeliveryDir(ctx))) {
            ErrorReportLogger.logError(LOG_TAG, "error can't create dir! name=" + getDeliveryDir(ctx));
            return false;
        }
        try {
            outStream = openOutputStream(ctx, getDllistPath(ctx));
            outStream.write(data);
            retry = true;
        } catch (FileNotFoundException e) {
            ErrorReportLogger.logError(LOG_TAG, "save file not found: " + getDllistPath(ctx));
        } catch (IOException ie) {
            ErrorReportLogger.logError(LOG_TAG, "IOException on " + getDllistPath(ctx));
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException ie) {
                    ErrorReportLogger.logError(LOG_TAG, "Fail to close " + getDllistPath(ctx));
                }
            }
        }
        return retry;
    }

    /**
     * True when the path is a directory afterwards: either an existing directory, or one that
     * mkdirs has just created along with its parents. An existing regular file at that path gives
     * false.
     */
    private static boolean ensureDirectory(String name) {
        if (name == null) {
            return false;
        }
        File d = new File(name);
        if (!d.exists()) {
            ErrorReportLogger.logVerbose(LOG_TAG, "creating directory!");
            return d.mkdirs();
        } else {
            return d.isDirectory();
        }
    }

    private static FileInputStream openInputStream(Context ctx, String name) throws java.io.FileNotFoundException {
        File f = new File(name);
        FileInputStream fis = null;
        if (f.exists() && f.isFile() && f.canRead()) {
            fis = new FileInputStream(f);
        } else {
            ErrorReportLogger.logError(LOG_TAG, "error no such file!" + name);
        }
        return fis;
    }

    private static FileOutputStream openOutputStream(Context ctx, String name) throws java.io.IOException {
        File f = new File(name);
        FileOutputStream fos = null;
        // An existing path, or a file created just now, is opened. createNewFile can throw
        // IOException, which reaches the IOException handler in saveCache.
        if (f.exists() || f.createNewFile() || f.isFile()) {
            fos = new FileOutputStream(f);
        } else {
            ErrorReportLogger.logError(LOG_TAG, "error can't create new file! name=" + f);
        }
        return fos;
    }

    private static String getDllistPath(Context ctx) {
        return getDeliveryDir(ctx) + DLLIST_FILE;
    }

    private static String getDeliveryDir(Context ctx) {
        return ctx.getFilesDir().getAbsolutePath().toString() + DELIVERY_DIR;
    }
}
