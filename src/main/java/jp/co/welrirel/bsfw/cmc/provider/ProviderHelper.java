/*
 * Gathers the provider's shared constants and file-system helpers: the content authority and the
 * URIs built from it, UTC timestamp strings, /sdcard path rewriting and free-space checks on
 * external storage. checkSpaceAvailable throws SQLiteFullException when less than MIN_FREE_BYTES
 * remain. A marker-tagged dummy file of at most 10240 bytes can be created and later deleted. Both
 * read free space through getAvailableBytes, which yields -1 when storage is not mounted, and both
 * treat -1 as no limit.
 */
package jp.co.welrirel.bsfw.cmc.provider;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import jp.co.welrirel.bsfw.utils.ExternalStorage;

public final class ProviderHelper {
	/**
	 * Path segment shared by the notification URIs declared below.
	 */
	private static final String NOTIFY_PATH = "notify";
    
    // Offset of one hour into the past.
    private static final long ONE_HOUR_MS = -1 * 3600 * 1000;
    
    // Least free space required before writing to the database.
    // 100KB
    private static final long MIN_FREE_BYTES = 100 * 1024;
    
    /**
     * Authority used to build every content URI in this class.
     */
    public static final String AUTHORITY = "jp.co.welrirel.bsfw.cmc.provider.contentmanagerconnectorprovider";
    
    public static final String APP_PATH = "app";
    
    public static final String MW_PATH = "mw";
    
    public static final String PRE_PATH = "pre";

    public static final String PREMW_PATH = "premw";

    public static final String TRANSACTION_PATH = "transaction";
    public static final String COMMIT_PATH = "commit";
    public static final String ROLLBACK_PATH = "rollback";
    public static final String RELEASE_PATH = "release";
    public static final String FILE_DELETE_PATH = "file_delete";
    public static final String BACKUP_DATABASE_PATH = "backup_database";

    public static final String CORRUPT_DATABASE_ACTION = "jp.co.welrirel.bsfw.cmc.provider.intent.currupt_database";

    private static final String TAG = ProviderHelper.class.getSimpleName();
    
    public static final Uri APP_URI = Uri.parse("content://" + AUTHORITY + "/" + APP_PATH + "/");
    
    public static final Uri MW_URI = Uri.parse("content://" + AUTHORITY + "/" + MW_PATH + "/");
    
    public static final Uri PRE_URI = Uri.parse("content://" + AUTHORITY + "/" + PRE_PATH + "/");

    public static final Uri PREMW_URI = Uri.parse("content://" + AUTHORITY + "/" + PREMW_PATH + "/");

    /**
     * Notification URIs append a fixed event name after the notify segment and carry no trailing
     * slash.
     */
    public static final Uri FAVORITE_CHANGED_URI = Uri.parse("content://" + AUTHORITY + "/" + NOTIFY_PATH + "/FAVORITE_CHANGED");
    
    public static final Uri RECENT_CHANGED_URI = Uri.parse("content://" + AUTHORITY + "/" + NOTIFY_PATH + "/RECENT_CHANGED");
    
    public static final Uri ALLSHELF_CHANGED_URI = Uri.parse("content://" + AUTHORITY + "/" + NOTIFY_PATH + "/ALLSHELF_CHANGED");
    
    public static final Uri NOTIFICATION_DOWNLOADED_URI = Uri.parse("content://" + AUTHORITY + "/" + NOTIFY_PATH + "/NOTIFICATION_DOWNLOADED");
    
    public static final Uri PERIODICAL_DOWNLOADED_URI = Uri.parse("content://" + AUTHORITY + "/" + NOTIFY_PATH + "/PERIODICAL_DOWNLOADED");
    
    public static final Uri VERSION_UP_DOWNLOADED_URI = Uri.parse("content://" + AUTHORITY + "/" + NOTIFY_PATH + "/VERSION_UP_DOWNLOADED");
    
    public static final Uri RECOMMEND_DOWNLOADED_URI = Uri.parse("content://" + AUTHORITY + "/" + NOTIFY_PATH + "/RECOMMEND_DOWNLOADED");
    
    public static final Uri BOOK_DOWNLOADED_URI = Uri.parse("content://" + AUTHORITY + "/" + NOTIFY_PATH + "/BOOK_DOWNLOADED");
    
    public static final Uri TRY_DOWNLOADED_URI = Uri.parse("content://" + AUTHORITY + "/" + NOTIFY_PATH + "/TRY_DOWNLOADED");
    
    public static final Uri INFORMATION_RECENT_CHANGED_URI = Uri.parse("content://" + AUTHORITY + "/" + NOTIFY_PATH + "/INFORMATION_RECENT_CHANGED");
    
    public static final Uri INFORMATION_DELETED_URI = Uri.parse("content://" + AUTHORITY + "/" + NOTIFY_PATH + "/INFORMATION_DELETED");
    
    public static Uri RECOMMEND_DELETED_URI = Uri.parse("content://" + AUTHORITY + "/" + NOTIFY_PATH + "/RECOMMEND_DELETED");

    /**
     * Assigned in the static block below from the external storage directory when the class is
     * first initialised.
     */
    private static final String DUMMY_FILE_PATH;
    /**
     * Fixed 15-byte marker written at the start of the dummy file and checked before deleting it.
     */
    private static final byte[] DUMMY_HEADER = {'G','A','L','A','P','A','G','O','S','_','D','U','M','M','Y'};
    /**
     * 10 * 1024 - 15 = 10225 bytes of padding, so a full dummy file is exactly 10240 bytes
     * including the marker.
     */
    private static final int DUMMY_SIZE = 10 * 1024 - DUMMY_HEADER.length;
    static {
        DUMMY_FILE_PATH = ExternalStorage.getStorageDirectory() + "/SND/0001/dummy";
    }

    /**
     * Gets the database file.
     * 
     * @param context the context
     * @param name the name
     * 
     * @return the database file
     */
    public static File getDatabaseFile(Context context, String name){
        return context.getDatabasePath(name);
    }

    /**
     * Gets the current timestamp.
     * 
     * @return the current timestamp
     */
    public static final String currentTimestamp(){
        return formatDate(new Date());
    }
    
    /**
     * Formats the current time shifted by the given offset.
     * 
     * @return the shifted time
     */
    private static final String formatTimeOffset(long timeOffset){
        // Adds the offset to the current time in milliseconds; a negative offset, as in
        // oneHourAgoTimestamp, moves it back.
        Date date = new Date();
        long time = date.getTime();
        time += timeOffset;
        date = new Date(time);
        return formatDate(date);
    }
    
    /**
     * Replaces a leading /sdcard with the external storage directory.
     * @hide
     *
     * @param uri path to be translated
     * @return the translated path
     */
    static public String resolveSdcardPath(String uri) {
        if (uri == null) return null;
        if (uri.length() == 0 || uri.equals("")) {
            return uri;
        }

        if (!uri.startsWith("/sdcard")) {  /** full path should begins by /sdcard */
            return uri;
        }

        // Replaces only the /sdcard prefix, e.g. /sdcard/books/a gives the storage directory path
        // plus /books/a; because the match is a plain prefix test, /sdcard2/x becomes the
        // directory path plus 2/x.
        uri = ExternalStorage.getStorageDirectory() + uri.substring("/sdcard".length());

        return uri;
    }
    
    /**
     * Format date.
     * 
     * @param date the date
     * 
     * @return the string
     */
    private static final String formatDate(Date date){
        // Each doubled apostrophe is SimpleDateFormat's escape for one literal quote, so the
        // result is wrapped in single quotes; a new formatter per call means no SimpleDateFormat,
        // which is not thread-safe, is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("''yyyy/MM/dd HH:mm:ss''");
        // Formats in UTC whatever the device's time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("Etc/GMT"));
        return sdf.format(date);
    }
    
    /**
     * Gets the one hour ago timestamp.
     * 
     * @return the one hour ago timestamp
     */
    public static final String oneHourAgoTimestamp(){
        return formatTimeOffset(ONE_HOUR_MS);
    }

    /** 
     * Check SD card capacity.
     */
    public static final void checkSpaceAvailable() {
        long available = getAvailableBytes();
        // Unknown space (-1, storage not mounted) passes the check; known space under 102400 bytes
        // throws.
        if (available != -1 && available < MIN_FREE_BYTES) {
            throw new SQLiteFullException("sdcard is full");
        }
    }

    /**
     * Creates the dummy file, sized up to its fixed length or the available space.
     * 
     * @return true, if successful.
     */
    public static boolean createDummyFile() {
        File dummy = new File(DUMMY_FILE_PATH);
        // An existing file of at least DUMMY_SIZE bytes counts as done; a shorter one is removed
        // first if it carries the marker.
        if (dummy.exists()) {
            if (dummy.length() >= DUMMY_SIZE) {
                return true;
            }
            readDummyAndDelete();
        }
        long available = getAvailableBytes();
        // Without mounted storage nothing is written, yet the method still reports success.
        if (available == -1) {
            return true;
        }
        // Caps the padding at the space available, e.g. 4000 free bytes gives 4000 zero bytes
        // after the 15-byte marker.
        int fileSize = (available > DUMMY_SIZE) ? DUMMY_SIZE : (int) available; 
        FileOutputStream out = null;
        byte[] bytes = new byte[fileSize];
        try {
            // FileOutputStream truncates an existing file, so a short file without the marker is
            // overwritten rather than appended to.
            out = new FileOutputStream(dummy);
            out.write(DUMMY_HEADER);
            out.write(bytes);
            return true;
        } catch (FileNotFoundException ex) {
            Log.e(TAG, ex.getMessage());
            return false;
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    Log.e(TAG, ex.getMessage());
                }
            }
        }
    }

    /**
     * Deletes the dummy file if it starts with the dummy header.
     * 
     * @return true
     */
    public static boolean readDummyAndDelete() {
        File dummy = new File(DUMMY_FILE_PATH);
        if (dummy.exists()) {
            FileInputStream in = null;
            byte[] header = new byte[DUMMY_HEADER.length];
            try {
                in = new FileInputStream(dummy);
                // A short or failed read leaves the rest of header as zero bytes, which cannot
                // equal the marker, so the file is kept.
                in.read(header, 0, header.length);
            } catch (FileNotFoundException ex) {
                Log.e(TAG, ex.getMessage());
            } catch (IOException ex) {
                Log.e(TAG, ex.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                        Log.e(TAG, ex.getMessage());
                    }
                }
            }
            // Compares through Strings built with the default charset; the method returns true
            // whether or not anything was deleted.
            if (new String(header).equals(new String(DUMMY_HEADER))) {
                dummy.delete();
            }
        }
        return true;
    }

    /**
     * Return file system available byte size.
     * 
     * @return available byte size. if not retrieved, return -1.
     */
    private static final long getAvailableBytes() {
        long availableBytes = -1;
        
        String state = ExternalStorage.getStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
        	File dir = ExternalStorage.getStorageDirectory();
            if (dir != null) {
                StatFs stats = new StatFs(dir.getPath());
                // Casts to long before multiplying, since e.g. 4096-byte blocks times 1,000,000
                // blocks is 4,096,000,000, beyond int range.
                availableBytes = (long) stats.getBlockSize() * stats.getAvailableBlocks();
            }
        }
        return availableBytes;
    }
}
