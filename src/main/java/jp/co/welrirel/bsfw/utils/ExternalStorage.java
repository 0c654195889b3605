package jp.co.welrirel.bsfw.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * The storage root of the app's books and data.
 * Type 1 is the internal (primary) external storage, type 2 the removable SD card.
 * With a context set, the root is the app's own folder on the chosen storage, since the
 * external root itself cannot be written on newer Android. Before setContext (static
 * initialisers read it at class load) it answers with Environment's folders.
 */
public final class ExternalStorage {

    /** Internal storage. */
    public static final int TYPE_INTERNAL = 1;

    /** Removable SD card. */
    public static final int TYPE_SD = 2;

    private static final String PREF_NAME = "ExternalStorage";

    private static final String KEY_STORAGE_TYPE = "storage_type";

    private static Context sContext = null;

    private ExternalStorage() {
    }

    public static void setContext(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            sContext = (app != null) ? app : context;
        }
    }

    /**
     * @return 1 internal, 2 SD card
     */
    public static int getStorageType() {
        if (sContext == null) {
            return TYPE_INTERNAL;
        }
        return sContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_STORAGE_TYPE, TYPE_INTERNAL);
    }

    public static void saveStorageType(int type) {
        if (sContext == null) {
            return;
        }
        SharedPreferences.Editor editor = sContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_STORAGE_TYPE, type);
        editor.commit();
    }

    /**
     * @return the root folder of the chosen storage
     */
    public static File getStorageDirectory() {
        if (sContext != null) {
            if (getStorageType() == TYPE_SD) {
                File sd = getSdDirectory();
                if (sd != null) {
                    return sd;
                }
            }
            File dir = sContext.getExternalFilesDir(null);
            if (dir != null) {
                return dir;
            }
        }
        return Environment.getExternalStorageDirectory();
    }

    /** The same as getStorageDirectory(). */
    public static File getDirectory() {
        return getStorageDirectory();
    }

    /**
     * @return the Environment.MEDIA_* state of the chosen storage
     */
    public static String getStorageState() {
        return getStorageStateForType(getStorageType());
    }

    /** The same as getStorageState(). */
    public static String getState() {
        return getStorageState();
    }

    /**
     * @param type 1 internal, 2 SD card
     * @return the Environment.MEDIA_* state of that storage
     */
    public static String getStorageStateForType(int type) {
        if (type == TYPE_SD) {
            File sd = getSdDirectory();
            if (sd == null) {
                return Environment.MEDIA_REMOVED;
            }
            String state = Environment.getExternalStorageState(sd);
            return (state != null) ? state : Environment.MEDIA_UNKNOWN;
        }
        return Environment.getExternalStorageState();
    }

    /**
     * @return true when the chosen storage can be removed
     */
    public static boolean checkRemovable() {
        if (getStorageType() == TYPE_SD) {
            return true;
        }
        return Environment.isExternalStorageRemovable();
    }

    /**
     * @return the device's data folder (the base of /data/<package> paths)
     */
    public static File getDataDirectory() {
        return Environment.getDataDirectory();
    }

    /** The app's folder on a second (removable) storage, or null if there is none. */
    private static File getSdDirectory() {
        if (sContext == null) {
            return null;
        }
        File[] dirs = sContext.getExternalFilesDirs(null);
        if (dirs != null && dirs.length > 1) {
            return dirs[1];
        }
        return null;
    }
}
