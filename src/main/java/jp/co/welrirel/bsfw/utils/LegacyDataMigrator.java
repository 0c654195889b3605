/*
 * Moves a database file and shared-preference XML files from fixed old locations into the current
 * app's folders by renaming them, and never overwrites a file that already exists.
 */
package jp.co.welrirel.bsfw.utils;

import java.io.File;

import android.content.Context;

/**
 * 旧パッケージのデータ（DB, プリファレンス）を現在のパッケージへ移す。
 */
public class LegacyDataMigrator {
    private static final String TAG = "LegacyDataMigrator";
    private static final String OLD_PREFS_DIR = "/data/data/jp.co.welrirel.bsfw.serversync.service/shared_prefs/";
    private static final String NEW_PREFS_DIR = "/data/data/jp.co.welrirel.gpapps_mt2/shared_prefs/";

    public static void moveDatabase(Context context, String oldDir, String name) {
        if (context == null || oldDir == null || name == null) {
            return;
        }
        moveFile(new File(oldDir, name), context.getDatabasePath(name));
    }

    public static void movePreferences(String name) {
        if (name == null) {
            return;
        }
        // The name is given without the .xml suffix, which is added to both paths.
        moveFile(new File(OLD_PREFS_DIR, name + ".xml"), new File(NEW_PREFS_DIR, name + ".xml"));
    }

    private static void moveFile(File from, File to) {
        // Missing sources and existing targets are skipped, so repeated calls do nothing and data
        // already at the target stays.
        if (!from.isFile() || to.exists()) {
            return;
        }
        File dir = to.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // renameTo may fail across file systems. In that case the source stays where it is and
        // only a warning is logged.
        if (!from.renameTo(to)) {
            ErrorReportLogger.logWarn(TAG, "move failed: " + from);
        }
    }
}
