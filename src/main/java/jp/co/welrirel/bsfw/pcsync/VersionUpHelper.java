/*
 * Detects and starts a firmware version-up from files in a base directory that ServerConfig
 * supplies. writeNotifyFile creates a notify file holding a resource message, at max level 2 only.
 * hasPendingUpdate reads the first line of the level-specific notify file as a timestamp. It
 * reports an update only when that time equals the update file's modification time shifted by the
 * default zone's raw offset; it then deletes the notify file, and also the update file on a
 * mismatch. launchVerupApp starts one of two external activities, chosen by the same level; the
 * methods are static and share only the date format.
 */
package jp.co.welrirel.bsfw.pcsync;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import jp.co.welrirel.bsfw.serversync.ServerConfig;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;
import jp.co.welrirel.util.AppInfo;
import jp.co.welrirel.util.ResourceIds;

class VersionUpHelper {
    /**
     * Package and activity pairs of the two version-up apps: the first pair is launched at max
     * level 2, the second at level 3.
     */
    private static final String VERUP_PACKAGE = "jp.co.welrirel.apps.verupapp";
    private static final String VERUP_ACTIVITY = "jp.co.welrirel.apps.verupapp.VerupStart";
    private static final String VERUP2_PACKAGE = "jp.co.welrirel.apps.verupapp2";
    private static final String VERUP2_ACTIVITY = "jp.co.welrirel.apps.verupapp2.VerupStart";

    /**
     * The HH pattern is the 24-hour clock, so a notify time reads 00 to 23 in the hour field.
     */
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    static void writeNotifyFile(Context context) {

        // only device type 2 uses a notify file written here
        if (AppInfo.getMaxLevel() == 2) {
            String notifyFilePath = getBaseDir() + "/" + context.getText(ResourceIds.notify_file_name);
            String message = (String) context.getText(ResourceIds.notify_message);

            File notify = new File(notifyFilePath);
            // An existing notify file is left as it is, so its content is never rewritten here.
            if (!notify.exists()) {
                try {
                    // A false from createNewFile or from SyncFileManager.writeFile only logs a
                    // warning; the short-circuit skips the write when creation fails, and nothing
                    // is returned to the caller.
                    if (notify.createNewFile() != true
                            || SyncFileManager.writeFile(notify.getAbsolutePath(), message.getBytes()) != true) {
                        ErrorReportLogger.logWarn(SyncFileManager.TAG, "can't write notify file on " + getBaseDir());
                    }
                } catch (IOException e) {
                    ErrorReportLogger.logVerbose(SyncFileManager.TAG, "can't create notice file!" + notifyFilePath);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ready means the base directory path is non-null, exists, is a directory and is writable; a
     * path that exists but is not a directory stays false.
     */
    static boolean isUpdateAreaReady() {
        boolean isAreaReady = false;
        if (getBaseDir() != null) {
            if (new File(getBaseDir()).exists()) {
                if (new File(getBaseDir()).isDirectory()) {
                    if (new File(getBaseDir()).canWrite()) {
                        isAreaReady = true;
                    } else {
                        isAreaReady = false;
                    }
                }
            }
        }
        return isAreaReady;
    }

    static void launchVerupApp(Context context) {
        ErrorReportLogger.logVerbose(SyncFileManager.TAG, "packagename=" + context.getPackageName()
                + "class=" + VERUP_ACTIVITY);
        try {

            // device type 2 and 3 use different version-up apps
            if (AppInfo.getMaxLevel() == 2) {
                context.startActivity(
                        new Intent()
                                .setClassName(VERUP_PACKAGE, VERUP_ACTIVITY)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (AppInfo.getMaxLevel() == 3) {
                context.startActivity(
                        new Intent()
                                .setClassName(VERUP2_PACKAGE, VERUP2_ACTIVITY)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                ErrorReportLogger.logError(SyncFileManager.TAG, "invalid devicde type:" + AppInfo.getMaxLevel());
            }
        } catch (ActivityNotFoundException e) {
            ErrorReportLogger.logError(SyncFileManager.TAG, "Version up activity Not found!");
        }
    }

    static boolean hasPendingUpdate() {
        File update;
        File notify;
        boolean result = false;

        // getNotifyFilePath gives null for levels other than 2 and 3, so those devices take the
        // warning branch and get false.
        if ((isUpdateAreaReady() == true) && (getUpdateFilePath() != null) && (getNotifyFilePath() != null)) {
            update = new File(getUpdateFilePath());
            notify = new File(getNotifyFilePath());

            TimeZone currentTimeZone = TimeZone.getDefault();
            // File.lastModified returns 0 when the update file does not exist, so a missing update
            // file is compared as time 0.
            long lastModified = update.lastModified();
            ErrorReportLogger.logVerbose(SyncFileManager.TAG, "modified=" + lastModified);
            ErrorReportLogger.logVerbose(SyncFileManager.TAG, "TZ offset=" + currentTimeZone.getRawOffset());

            FileReader fileReader = null;
            BufferedReader reader = null;

            String time = null;

            // With no readable notify file, time stays null, the result stays false and neither
            // file is deleted.
            if (notify.exists() && notify.canRead()) {
                try {
                    fileReader = new FileReader(getNotifyFilePath());
                    reader = new BufferedReader(fileReader);

                    // Only the first line is used; an empty file yields null and is handled like a
                    // missing notify file.
                    time = reader.readLine();

                    reader.close();
                    fileReader.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return result;
                } catch (IOException e) {
                    e.printStackTrace();
                    return result;
                }
            }

            if (time != null) {
                ErrorReportLogger.logVerbose(SyncFileManager.TAG, "time=" + time);

                try {
                    Date date = DATE_FORMAT.parse(time);
                    ErrorReportLogger.logVerbose(SyncFileManager.TAG, "time=" + date.getTime());

                    // The notify text is parsed in the default zone and compared with lastModified
                    // minus the raw offset. Example: at offset +9h (32,400,000 ms) a file modified
                    // at T matches only when the parsed date equals T − 32,400,000. The match is
                    // exact to the millisecond while the pattern carries whole seconds, so
                    // lastModified must have a zero millisecond part.
                    if (date.getTime() == lastModified - currentTimeZone.getRawOffset()) {
                        result = true;
                    }
                } catch (ParseException e) {
                    ErrorReportLogger.logVerbose(SyncFileManager.TAG, "Unknown Date format" + notify.getName());
                    e.printStackTrace();
                }

                // A parse failure or a time mismatch discards the update file.
                if (result == false) {
                    if (update.exists()) {
                        update.delete();
                    }
                }

                // Once its line is read, the notify file is deleted, so each notify file is
                // consumed by a single call.
                if (notify.exists()) {
                    notify.delete();
                }
            }
        } else {
            ErrorReportLogger.logWarn(SyncFileManager.TAG,
                    "can't get update or notify file. hasUpdateArea=" + isUpdateAreaReady() + " update="
                            + getUpdateFilePath() + " notify=" + getNotifyFilePath());
        }
        return result;
    }

    static String getBaseDir() {
        return ServerConfig.getRomRootPath();
    }

    /**
     * Uses the udisk root, not getBaseDir, and strips one trailing separator: "/mnt/udisk/"
     * becomes "/mnt/udisk".
     */
    static String getBaseDirWithoutSeparator() {
        String baseDir = ServerConfig.getUdiskRootPath();

        if (baseDir.lastIndexOf(File.separatorChar) == (baseDir.length() - 1)) {
            baseDir = (String) baseDir.subSequence(0, baseDir.length()-1);
        }
        return baseDir;
    }

    private static String getUpdateFilePath() {
        return getBaseDir() + "/" + ServerConfig.getUpdateFileName();
    }

    /**
     * The notify location depends on the max level; any level other than 2 or 3 yields null.
     */
    private static String getNotifyFilePath() {
        String notckfySource = null;
        if (AppInfo.getMaxLevel() == 2) {
            notckfySource = getBaseDir() + "/notify";
        } else if (AppInfo.getMaxLevel() == 3) {
            notckfySource = getBaseDir() + "/SND/Device/notify";
        }
        return notckfySource;
    }
}
