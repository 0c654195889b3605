/*
 * Maintains files on external storage under SND/. runSync writes the descriptors cs.dat, uid2.dat,
 * ver.txt and proto.txt into SND/Device, and a notify file into SND. checkSyncState reads the
 * one-byte flags cks.dat and cke.dat to rate the last sync, then sets both to zero. All Device
 * writes go through writeFile, which first ensures the Device directory exists. updateNotification
 * posts or cancels a single notification with a fixed ID that opens SyncAlert; launchSyncAlert
 * starts that activity directly.
 */
package jp.co.welrirel.bsfw.pcsync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.ServerConfig;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.util.ResourceIds;

public class SyncFileManager {
	static final String TAG = SyncFileManager.class.getSimpleName();

	private static final String PROTOCOL_VERSION	=	"2";
    private static final String SEPARATOR			=	"/";
    private static final String NOTIFY_TAG			=	"notify";
    private static final String SND_DEVICE_SUFFIX = SEPARATOR + "SND" + SEPARATOR + "Device" + SEPARATOR;
	private static final String DEVICE_DIR
		= ExternalStorage.getStorageDirectory() + SND_DEVICE_SUFFIX;
	
	private static final String SND_DIR =
		ExternalStorage.getStorageDirectory() + SEPARATOR + "SND" + SEPARATOR;
    private static final int NOTIFICATION_ID = 0x01F5;
    private static final String CS_FILE = DEVICE_DIR + "cs.dat";
    private static final String VER_FILE = DEVICE_DIR + "ver.txt";
    private static final String UID_FILE = DEVICE_DIR + "uid2.dat";
    private static final String PROTO_FILE = DEVICE_DIR + "proto.txt";
    private static final String CKS_FILE = DEVICE_DIR + "cks.dat";
    private static final String CKE_FILE = DEVICE_DIR + "cke.dat";
    private static final String ALERT_CLASS_NAME = SyncAlert.class.getName();

	/**
	 * Returns the file's first byte, or -1 when the file is missing, unreadable or empty, or the
	 * read fails. A stored 0xFF byte also reads as -1, so callers can't tell it from a missing
	 * file.
	 */
	static byte readFirstByte(String filePath) {
		File file = new File(filePath);
		byte[] buf = new byte[1];
		int len = 0;
		FileInputStream fis = null;
		if (file.exists() && file.canRead()) {
			try {
				fis = new FileInputStream(file);
				len = fis.read(buf, 0, buf.length);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return (len == 1) ? buf[0] : (byte)-1;
	}

	static int checkSyncState() {
		int successFlag = 1;
		byte flagCks = readFirstByte(CKS_FILE);
		byte flagCke = readFirstByte(CKE_FILE);
		ErrorReportLogger.logVerbose(TAG, "cke=" + (int)flagCke + " cks=" + (int)flagCks);

		// Outcome: both flags 0 gives 1, both -1 (missing or empty) gives 0, and exactly one -1
		// gives 1. Any other pair gives -1, for example cks=1 with cke=0.
		if ( (flagCks == 0 && flagCke == 0)
				|| flagCks == (byte)-1 || flagCke == (byte)-1
				|| flagCks == (byte)-1 && flagCke == (byte)-1) {
			if (flagCks == (byte)-1 && flagCke == (byte)-1)  successFlag = 0;
		} else {
			successFlag = -1;
		}
		// Runs on every path, so a second call without new flag values sees 0 and 0 and returns 1.
		resetFlags();
		return successFlag;
	}

	/**
	 * Two lowercase hex digits per byte, zero-padded; for example {0x0A, 0xFF} gives "0aff".
	 */
	private static String toHex(byte[] d) {
		StringBuffer buff = new StringBuffer();
		for (int i=0; i<d.length; ++i) {
			if ((d[i] & 0xFF) < 16) {
				buff.append("0"+Integer.toHexString(d[i] & 0xFF));
			} else {
				buff.append(Integer.toHexString(d[i] & 0xFF));
			}
		}
		return buff.toString();
	}

	/**
	 * Each writer runs even if an earlier one failed; their results are ignored.
	 */
	static void runSync(Context context) {
		writeCsFile();
		writeUid(context);
		writeVersion();
		writeProtocolVersion();

		writeNotifyFile(context);
	}

	static void updateNotification(Context context, boolean isAlert) {
		final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (isAlert) {
			Date now = new Date();
			// The title gets the current time appended as MM/dd HH:mm, in the default locale and
			// time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
			Notification notification = new Notification(android.R.drawable.stat_notify_error,
					context.getText(ResourceIds.TICKER_TEXT),
					System.currentTimeMillis());
			Intent notificationIntent = new Intent();
			notificationIntent.setClass(context, SyncAlert.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// With request code 0 and no flags, an existing matching PendingIntent is reused as
			// is.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			notification.setLatestEventInfo(context,
					context.getText(ResourceIds.TITLE_TEXT) + "(" + sdf.format(now) + ")",
					context.getText(ResourceIds.CONTENT_TEXT),
					contentIntent);
			// Reusing NOTIFICATION_ID replaces any earlier alert notification, and the cancel
			// below removes it.
			notificationManager.notify(NOTIFICATION_ID, notification);
		} else {
			notificationManager.cancel(NOTIFICATION_ID);
		}
	}

	/**
	 * Returns true only when all bytes are written; FileOutputStream truncates an existing file.
	 * The Device directory must be creatable even for paths outside it, and null data returns
	 * false before any file is touched.
	 */
	static boolean writeFile(String filePath, byte[] data) {
		if (!ensureDirectory() || data == null) return false;

		File file = new File(filePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				ErrorReportLogger.logVerbose(TAG, "can't create file. " + filePath);
				e.printStackTrace();
				file.delete();
				return false;
			}
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
			// The finally block still closes the stream; a close failure is only printed and does
			// not change the result.
			return true;
		} catch (FileNotFoundException e) {
			ErrorReportLogger.logVerbose(TAG, "file not found. " + filePath);
			e.printStackTrace();
		} catch (IOException e) {
			ErrorReportLogger.logVerbose(TAG, "can't write. " + filePath);
			e.printStackTrace();
		} finally {
			if (fos != null) try {
				fos.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Creates the notify file only when it does not exist yet, so existing content is never
	 * replaced. The path holds a doubled separator because SND_DIR already ends with one.
	 */
	static void writeNotifyFile(Context context) {
		String path = SND_DIR + SEPARATOR + context.getText(ResourceIds.NOTIFY_FILE_NAME);
		String value = (String) context.getText(ResourceIds.NOTIFY_FILE_CONTENT);
		File file = new File(path);
		if (!file.exists()) {
			try {
				if (!file.createNewFile() || !writeFile(file.getAbsolutePath(), value.getBytes())) {
					ErrorReportLogger.logWarn(TAG, "can't write notify file on " + SND_DIR);
				}
			} catch (IOException e) {
				ErrorReportLogger.logVerbose(TAG, "can't create notice file!" + path);
				e.printStackTrace();
			}
		}
	}

	static void launchSyncAlert(Context context) {
		ErrorReportLogger.logVerbose(TAG,"packagename="+context.getPackageName()+"class="+ALERT_CLASS_NAME);
		// FLAG_ACTIVITY_NEW_TASK is required because the context may come from a receiver rather
		// than an activity.
		context.startActivity(new Intent().setClassName(
				context.getPackageName(), ALERT_CLASS_NAME).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	private static boolean resetFlags() {
		byte[] flg =  new byte[]{0};
		// Short-circuits: if cks.dat can't be written, cke.dat keeps its old value.
		return writeFile(CKS_FILE, flg) && writeFile(CKE_FILE, flg);
	}

	private static boolean writeProtocolVersion() {
		return writeFile(PROTO_FILE, PROTOCOL_VERSION.getBytes());
	}

	private static boolean writeUid(Context context) {
		String uid = fetchUid(context);
		byte[] salt = new String("GALAPAGOS").getBytes();
		ErrorReportLogger.logVerbose(TAG, "uid present="+(uid != null));
		// Without a stored secret, the file is replaced by a single zero byte.
		if (uid == null) {
			new File(UID_FILE).delete();

			return writeFile(UID_FILE, new byte[] {0});
		}
		// fetchUid is called again here instead of reusing the value checked above.
		byte[] ids = fetchUid(context).getBytes();
		// Builds a 32-byte block. Bytes 0 to 8 hold the 9-byte literal, and bytes 9 to 15 are
		// zero. Bytes 16 to 23 hold up to the first 8 uid bytes, and the rest stay zero; for
		// example, uid "abc" fills only bytes 16 to 18. Only the 32-byte SHA-256 digest of the
		// block is written.
		byte[] data = new byte[32];
		for ( int i=0; i<32; ++i) {
			if (i < salt.length && i < 15) {
				data[i] = salt[i];
			} else {
				data[i] = 0x00;
			}
		}
		for ( int i=0; i<8; ++i ) {
			if (i < ids.length) {
				data[i+16] = ids[i];
			}
		}
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			ErrorReportLogger.logError(TAG, "SHA-256 not supported...");
			return false;
		}
		byte[] digest = md.digest(data);
		ErrorReportLogger.logVerbose(TAG, "data length="+data.length);
		ErrorReportLogger.logVerbose(TAG, "digest="+toHex(digest));
		if (writeFile(UID_FILE, digest)) {
			return true;
		} else {
			return false;
		}
	}

	private static String fetchUid(Context context) {
		return SecureStorage.loadSecret(context);
	}

	private static boolean writeVersion() {
		ErrorReportLogger.logVerbose(TAG, "ver="+android.os.Build.VERSION.RELEASE);
		return writeFile(VER_FILE, android.os.Build.VERSION.RELEASE.getBytes());
	}

	private static boolean writeCsFile() {
		ErrorReportLogger.logVerbose(TAG,
				"iD=" + android.os.Build.ID + " Ver=" + ServerConfig.getFirmwareVersion()
				+ " Product=" + android.os.Build.PRODUCT + " Model=" + android.os.Build.MODEL);
		byte[] ver = ServerConfig.getFirmwareVersion().getBytes();
		byte[] model = android.os.Build.MODEL.getBytes();
		final int LENGTH = 16;
		// Bytes 0 to 7 take the firmware version and bytes 8 to 15 take Build.MODEL, each cut to 8
		// bytes and zero-padded. For example, a 5-byte version fills bytes 0 to 4, and a
		// 10-character model adds only its first 8 characters.
		byte[] data = new byte[LENGTH];
		for (int i = 0; i < data.length; ++i) {
			if (i < LENGTH/2  && i < ver.length) {
				data[i] = ver[i];
			} else if (i >= LENGTH/2 && i < LENGTH/2+model.length) {
				data[i] = model[i-LENGTH/2];
			} else {
				data[i] = 0x00;
			}
		}
		String cs_file = new String(data);
		ErrorReportLogger.logVerbose(TAG, "Cs File: " + cs_file);
		return writeFile(CS_FILE, data);
	}

	/**
	 * mkdirs also creates missing parents such as SND; an existing directory counts as success.
	 */
	private static boolean ensureDirectory() {
		File dir = new File(DEVICE_DIR);
		if (!dir.exists() && !dir.mkdirs()) {
			ErrorReportLogger.logVerbose(TAG, "can't mkdir");
			return false;
		}
		return true;
	}

}
