/*
 * Receives the alarm broadcasts that drive periodic download checks and re-arms them, and also
 * handles boot, shutdown and clock or time-zone changes. When an auto or user alarm fires, the
 * next time for that slot is taken from PeriodicalTimerProperties and armed again through setTimer
 * as a one-shot RTC_WAKEUP alarm. After that, the delivery service starts if DeliveryTimerSettings
 * reports it enabled. Boot and clock changes go through resetTimers, which recomputes the three
 * auto slots (3, 4, 5) and re-arms them together with user slots 1 and 2. setTimer arms nothing
 * unless SecureStorage reports status 0 and the time is non-zero. At max level 3, boot also starts
 * a repeating software-update alarm that comes back here as SOFTWARE_UPDATE_CHECK.
 */
package jp.co.welrirel.bsfw.serversync.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

import java.util.Calendar;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.bsfw.serversync.apis.DeliveryTimerSettings;
import jp.co.welrirel.bsfw.serversync.apis.ServerTimeChecker;
import jp.co.welrirel.bsfw.serversync.apis.TimerServiceStarter;
import jp.co.welrirel.bsfw.serversync.apis.UpdateStatusInfo;
import jp.co.welrirel.bsfw.serversync.provider.DownloadsTable;
import jp.co.welrirel.bsfw.serversync.service.NotificationHelper;
import jp.co.welrirel.bsfw.serversync.service.PowerController;
import jp.co.welrirel.bsfw.serversync.service.SCDownloadService;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;
import jp.co.welrirel.util.AppInfo;

/**
 * 定期ダウンロードタイマー満了を受け取るレシーバのクラス。
 */
public class PeriodicalTimerExpiredReceiver extends BroadcastReceiver {
    /**
     * 自動ダウンロードのタイマーアクション文字列。
     */
    public static final String DL_LIST_CHECK_AUTO_AM1 = "jp.co.welrirel.bsfw.DL_LIST_CHECK_AUTO_AM1";
    /**
     * AUTO_AM1, AUTO_AM2 and AUTO_PM map to auto slots 3, 4 and 5 in PeriodicalTimerProperties,
     * both when fired in onReceive and when armed in resetTimers.
     */
    public static final String DL_LIST_CHECK_AUTO_AM2 = "jp.co.welrirel.bsfw.DL_LIST_CHECK_AUTO_AM2";
    public static final String DL_LIST_CHECK_AUTO_PM = "jp.co.welrirel.bsfw.DL_LIST_CHECK_AUTO_PM";

    /**
     * サーバ指定定期ダウンロードのタイマーアクション文字列。
     */
    public static final String DL_LIST_CHECK_SERVER = "jp.co.welrirel.bsfw.DL_LIST_CHECK_SERVER";

    /**
     * ユーザ指定定期ダウンロード(1)のタイマーアクション文字列。
     */
    public static final String DL_LIST_CHECK_USER1 = "jp.co.welrirel.bsfw.DL_LIST_CHECK_USER1";

    /**
     * ユーザ指定定期ダウンロード(2)のタイマーアクション文字列。
     */
    public static final String DL_LIST_CHECK_USER2 = "jp.co.welrirel.bsfw.DL_LIST_CHECK_USER2";

    /**
     * ソフトウェア更新チェックタイマーアクション
     */
    public static final String SOFTWARE_UPDATE_CHECK = "jp.co.welrirel.bsfw.SOFTWARE_UPDATE_CHECK";

    /**
     * ログの識別タグ文字列(クラス名)
     */
    private static final String LogTag = "PeriodicalTimerExpiredReciever";

    /*
     * DL禁止対象AP 定期ダウン禁止対象のAPクラス名配列。
     */
    private static final String[] DL_BLOCK_APPNAMES = {
        "jp.co.welrirel.exapps.syncapp.SyncApp",
        "jp.co.welrirel.versionup.UpgradeSystem",
        "jp.co.welrirel.exapps.firstbootapp.FirstBootApp",
        "jp.co.welrirel.exapps.timesyncapp.TimeSyncApp"};

    /*
     * WakeLock WakeLockを行う時間(10秒)。
     */
    private static long WAKE_LOCK_TIMEOUT = 10 * 1000;

    /* WakeLock Tag WakeLock時のTag */
    private static final String TAG_WAKELOCK = "PeriodicalTimerExpiredReceiverWakeLock";

    /**
     * DLファームウェアのブロック判定用SELECTION文字列。
     * ACTION=2 かつ STATUS=0 のレコードを対象とする。
     */
    private static final String DL_BLOCK_DLFIRMWARE_SELECTION = DownloadsTable.ACTION + "= '2' AND "
            + DownloadsTable.STATUS + "='0'";

    /* ダウンロードマネージャアプリのクラス名 */
    private static final String DL_BLOCK_DLFIRMWARE = "jp.co.welrirel.exapps.downloadmanagerapp.DownloadManagerApp";

    /**
     * Read only by softwareUpdateCheckTimer: the first value is the offset from now to the first
     * firing, and the second is the repeat period of that RTC alarm.
     */
    private static final long softwareCheckFirstTime = 120000; // 約2分
    private static final long sofwareCheckInterval = 90000000; // 間隔は約25時間

    public PeriodicalTimerExpiredReceiver() {
        /*コンストラクタ*/
        super();
    }

    /**
     * レシーバ受信時コールバック。
     * 受信したアクションに応じて、タイマーの再設定、ダウンロード開始、
     * ソフトウェア更新チェック開始等を行う。
     *
     * @param aContext
     *            コンテキスト
     * @param aIntent
     *            Android他のアプリから受け取るintent
     */
    @Override
    public void onReceive(Context aContext, Intent aIntent) {

        long now = System.currentTimeMillis();

        String mAction = aIntent.getAction();
        long mPrev = PeriodicalTimerProperties.getLastSuccess(aContext);
        // Its getStatus result later decides whether a download-check action actually starts the
        // delivery service.
        DeliveryTimerSettings deliverySettings = new DeliveryTimerSettings(aContext);

        // A broadcast with no action is only logged: no alarm is re-armed, no service starts and
        // no wake lock is taken.
        if (mAction == null) {
            ErrorReportLogger.logError(LogTag, "action is null ");
            return;
        } else {
            	ErrorReportLogger.logVerbose(LogTag, "received intent: action=" + mAction + ".");

            // AlarmManager.set fires once, so each firing of an auto slot must arm the next one,
            // or that slot stops. A result of 0 returns at once, which skips the download and the
            // wake lock for this firing.
            if (mAction.equals(DL_LIST_CHECK_AUTO_AM1)) {
                long nextTime = PeriodicalTimerProperties.rescheduleAutoTime(aContext, 3);
                if (nextTime == 0) {
                    return;
                } else {
                    setTimer(aContext, DL_LIST_CHECK_AUTO_AM1, nextTime);
                }
            } else if (mAction.equals(DL_LIST_CHECK_AUTO_AM2)) {
                // Same re-arm step for auto slot 4.
                long nextTime = PeriodicalTimerProperties.rescheduleAutoTime(aContext, 4);
                if (nextTime == 0) {
                    return;
                } else {
                    setTimer(aContext, DL_LIST_CHECK_AUTO_AM2, nextTime);
                }
            } else if (mAction.equals(DL_LIST_CHECK_AUTO_PM)) {
                // Same re-arm step for auto slot 5.
                long nextTime = PeriodicalTimerProperties.rescheduleAutoTime(aContext, 5);
                if (nextTime == 0) {
                    return;
                } else {
                    setTimer(aContext, DL_LIST_CHECK_AUTO_PM, nextTime);
                }
            } else if (mAction.equals(DL_LIST_CHECK_SERVER)) {
                // サーバ指定タイマーは再設定しない
            } else if (mAction.equals(DL_LIST_CHECK_USER1)) {
                // A user slot's next firing comes from storeUserMilli for that slot. 0 means no
                // usable hour is stored, and the method returns without downloading.
                long nextTime = PeriodicalTimerProperties.storeUserMilli(aContext, 1);
                if (nextTime == 0) {
                    return;
                } else {
                    setTimer(aContext, DL_LIST_CHECK_USER1, nextTime);
                }
            } else if (mAction.equals(DL_LIST_CHECK_USER2)) {
                long nextTime = PeriodicalTimerProperties.storeUserMilli(aContext, 2);
                if (nextTime == 0) {
                    return;
                } else {
                    setTimer(aContext, DL_LIST_CHECK_USER2, nextTime);
                }
                /*
                 *  電源投入/切断に関するアクションのINTENTを受け取る
                 */
            } else if (mAction.equals(Intent.ACTION_BOOT_COMPLETED)) {
                ErrorReportLogger.logVerbose(LogTag,"BOOT COMPLETED!!!!");
                // After a reboot the alarms must be armed again, so boot handling goes through
                // resetTimers first.
                onBootCompleted(aContext);
            } else if (mAction.equals(Intent.ACTION_SHUTDOWN)) {
                ErrorReportLogger.logVerbose(LogTag,"SHUTDOWN!!!!");
                onShutdown(aContext);
            } else if (mAction.equals("android.intent.action.TIME_SET")) {
                // Alarms are set in wall-clock milliseconds, so after the clock is set, every
                // stored time is recomputed and re-armed against the new clock.
                ErrorReportLogger.logVerbose(LogTag,
                        "reset timer for the action " + mAction.toString());
                resetTimers(aContext);
            } else if (mAction.equals("android.intent.action.TIMEZONE_CHANGED")) {
                ErrorReportLogger.logVerbose(LogTag,
                        "reset timer for the action " + mAction.toString());
                // A time-zone change takes the same path as a clock change, because local-hour
                // slots fall at different absolute times.
                resetTimers(aContext);
            } else {
                // other case. But do not report any error
            }

            // min_interval falls back to 3600 seconds when the key is absent. If no preferences
            // can be opened, both values stay 0.
            SharedPreferences sharedPreferences = PeriodicalTimerProperties
                    .openPreferences(aContext);
            long PredifinedDLFrequency = 0; // sec
            long minDownloadInterval = 0; // sec
            if (sharedPreferences != null) {
                minDownloadInterval = sharedPreferences.getInt("min_interval", 3600);
                PredifinedDLFrequency = minDownloadInterval;
            } else {
                PredifinedDLFrequency = 0;
                minDownloadInterval = 0;
            }
            //
            // check conditions of downloading list
            //
            if (DL_LIST_CHECK_USER1.equals(mAction) || DL_LIST_CHECK_USER2.equals(mAction)
                    || DL_LIST_CHECK_AUTO_AM1.equals(mAction) || DL_LIST_CHECK_AUTO_AM2.equals(
                            mAction) || DL_LIST_CHECK_AUTO_PM.equals(mAction)
                    || DL_LIST_CHECK_SERVER.equals(mAction)) {
                // All six download-check actions, including the server action that is never
                // re-armed here, share this one gate on the delivery setting.
                if (deliverySettings.getStatus()) {
                    // start
                    ErrorReportLogger.logVerbose(LogTag, "Start Download. action("
                                + mAction + ")");
                    startDeliveryService(aContext, mAction);
                } else {
                    ErrorReportLogger
                            .logVerbose(LogTag, "received intent action."
                                    + " But Skip timer (Delivery Timer is false)");
                }
            } else if (AppInfo.getMaxLevel() == 3 && mAction.equals(SOFTWARE_UPDATE_CHECK)) {
                // Softwareの更新チェックの定期実行を行う
                Intent softwareCheckIntent = new Intent("jp.co.welrirel.bsfw.serversync.SCSERVICE");
                // The explicit package and class name send the intent to SCService directly, not
                // through action matching.
                softwareCheckIntent.setClassName(aContext.getPackageName(), "jp.co.welrirel.bsfw.serversync.service.SCService");

                // The firing action goes along as the START_SOFTWARE_CHECK extra.
                softwareCheckIntent.putExtra("jp.co.welrirel.bsfw.serversync.START_SOFTWARE_CHECK", mAction);
                aContext.startService(softwareCheckIntent);

                ErrorReportLogger.logVerbose(LogTag,
                                                            "Software update check start by timer intent"
                        + " : action = " + mAction);
            }
            // A partial wake lock with a 10-second timeout keeps the CPU running briefly after
            // onReceive returns. The timeout releases it without an explicit release call. Every
            // non-null action reaches this point, except the re-arm branches that returned early
            // on 0.
            PowerManager pm = (PowerManager) aContext
                    .getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG_WAKELOCK);
            if (!wl.isHeld()) {
                wl.acquire(WAKE_LOCK_TIMEOUT);
            }
        }
    }
    /**
     * ダウンロード開始チェックメソッド
     * @param aContext コンテキスト
     * @return true 開始可
     *         false 開始不可
     */
    private boolean canStartDelivery(Context aContext) {

        // Always returns true, so startDeliveryService passes every action to TimerServiceStarter.
        return true;

    }

    /**
     * ログ出力メソッド
     * @param aIntentName インテント名
     * @param setTime セットする時間
     */
    private static void logOutSetTime(final String aIntentName, long setTime) {

        // One Calendar in the device's default zone formats both the current time and the target.
        // MONTH is zero-based, hence the +1; for example, a March target is logged as 3.
        Calendar current = Calendar.getInstance();
        long currentMilli = System.currentTimeMillis();
        current.setTimeInMillis(currentMilli);
        ErrorReportLogger.logVerbose(LogTag,
                "         Now :" + current.get(Calendar.YEAR) + "/"
                        + (current.get(Calendar.MONTH) + 1) + "/"
                        + current.get(Calendar.DATE) + " "
                        + current.get(Calendar.HOUR_OF_DAY) + ":"
                        + current.get(Calendar.MINUTE) + ":"
                        + current.get(Calendar.SECOND));
        current.setTimeInMillis(setTime);
        ErrorReportLogger.logVerbose(LogTag,
                "Set Timer at :" + current.get(Calendar.YEAR) + "/"
                        + (current.get(Calendar.MONTH) + 1) + "/"
                        + current.get(Calendar.DATE) + " "
                        + current.get(Calendar.HOUR_OF_DAY) + ":"
                        + current.get(Calendar.MINUTE) + ":"
                        + current.get(Calendar.SECOND) + "(" + aIntentName
                        + ")");
        
    }

    /**
     * ファーム最新版有無DB問い合わせメソッド。
     * 最新バージョンがあった場合ファーム通知APIを呼び出す。
     * @param aContext
     *            コンテキスト
     */
    private static void notifyFirmware(Context aContext) {

        // Only update status 0 or 1 shows the system-update notification. Any other value does
        // nothing.
        UpdateStatusInfo statusInfo = new UpdateStatusInfo(aContext);
        int nowStatus = statusInfo.getUpdateStatus();

        if (nowStatus == 0 || nowStatus == 1) { // 最新バージョンがあった
            ErrorReportLogger.logVerbose(LogTag, "Notification: NOTIFY_VERSION_UP_EXISTS");
            NotificationHelper.showNotification(aContext, NotificationHelper.notifySysUpdate);
        }
    }

    /**
     * 定期ダウンロード結果 通知メソッド 定期ダウンロード結果テーブルの各種時刻の更新を行う。
     * @param aContext context
     * @param aResult result of downloading whole files of Downloads table
     * @param aErrcode error code for the result
     * @param aPeiriodicalType timer type for downloading
     */
    public static void notifyUpdateSucceeded(Context aContext, boolean aResult, int aErrcode,
            int aPeiriodicalType) {
        // Both branches record the same current time. Success always updates the "any" success
        // time, but updates the plain last-success time only for periodical type 4. Failure
        // records only the last-failed time. The error code is stored in every case.
        long currentTime = System.currentTimeMillis();
        long forVerificationTime = 0;

        if (aResult == true) {
            forVerificationTime = currentTime;
            if (aPeiriodicalType == 4) {
                PeriodicalTimerProperties.setLastSuccess(aContext, forVerificationTime);
            }
            PeriodicalTimerProperties.setLastSuccessAny(aContext, forVerificationTime);
        } else {
            forVerificationTime = currentTime;
            PeriodicalTimerProperties.setLastFailed(aContext, forVerificationTime);
        }
        PeriodicalTimerProperties.setErrorCode(aContext, aErrcode);
    }
    /**
     * The handler of for receiving a broadcast of
     * android.intent.action.BOOT_COMPLETED.
     * @param aContext
     *            The Context in which the receiver is running.
     */
    public static void onBootCompleted(Context aContext) {
        // Steps run in this order: alarms re-armed, download table reset, server time checked,
        // firmware notification raised, and at max level 3 the software-update alarm started.
        resetTimers(aContext);
        SCDownloadService.resetDownloadTable(aContext);

        ServerTimeChecker checker = new ServerTimeChecker(aContext);
        checker.checkTime();

        // Here check and notify the firmware version.
        notifyFirmware(aContext);

        if(AppInfo.getMaxLevel() == 3) {
             softwareUpdateCheckTimer(aContext);
        }
    }

    /**
     * シャットダウン時の処理
     * @param aContext
     *            コンテキスト
     */
    private void onShutdown(Context aContext) {
        // Only the PowerController construction and its getNetworkMode call come before the
        // download-table reset and the server time check.
        PowerController powerController = new PowerController(aContext);
        powerController.getNetworkMode();

        SCDownloadService.resetDownloadTable(aContext);
        SCDownloadService.resetDownloadTable(aContext);

        ServerTimeChecker checker = new ServerTimeChecker(aContext);
        checker.checkTime();
    }

    /**
     * 全ての定期ダウンロードタイマーセットを再定義する処理。
     *
     * @param aContext コンテキスト
     */
    public static void resetTimers(Context aContext) {

        // Status 0 is required. Any other value leaves all periodic alarms unarmed, both here and
        // in every setTimer call.
        int nowStatus = SecureStorage.getSecretStatus(aContext);
        if (nowStatus != 0) {
            ErrorReportLogger.logVerbose(LogTag, "Not Activate!");
            return;
        }

        // 自動ダウンロード時刻を再計算
        PeriodicalTimerProperties.scheduleAutoTime(aContext, 3, false);
        // The stored auto times are recomputed first, so the getAutoTime reads below see the new
        // values.
        PeriodicalTimerProperties.scheduleAutoTime(aContext, 4, false);
        PeriodicalTimerProperties.scheduleAutoTime(aContext, 5, false);

        // 設定済みの固定時刻設定タイマー(ユーザ指定)等を全面再セットする。
        setUserTimer(aContext, 1);
        // setUserTimer arms each user slot itself and skips a slot with no valid hour.
        setUserTimer(aContext, 2);

        // DBセットされた自動ダウンロード時刻のアラーム開始
        long nextAutoTime;
        // A slot whose stored auto time is 0 is passed on, and setTimer ignores it.
        nextAutoTime = PeriodicalTimerProperties.getAutoTime(aContext, 3);
        setTimer(aContext, DL_LIST_CHECK_AUTO_AM1, nextAutoTime);
        nextAutoTime = PeriodicalTimerProperties.getAutoTime(aContext, 4);
        setTimer(aContext, DL_LIST_CHECK_AUTO_AM2, nextAutoTime);
        nextAutoTime = PeriodicalTimerProperties.getAutoTime(aContext, 5);
        setTimer(aContext, DL_LIST_CHECK_AUTO_PM, nextAutoTime);
        ErrorReportLogger.logVerbose(LogTag, "resetTimers() end ");
    }

    /**
     * 汎用的な定期ダウンロードタイマーセット呼び出し処理。
     * 呼び出し時に、Alarm登録する。
     *
     * @param aContext コンテキスト
     * @param aAction アクション
     * @param aMilli ミリ秒
     */
    static void setTimer(Context aContext, String aAction, long aMilli) {

        // Besides the activation check, a target of 0 is how callers mean "not scheduled", and it
        // arms nothing.
        int nowStatus = SecureStorage.getSecretStatus(aContext);
        if (nowStatus != 0) {
            ErrorReportLogger.logVerbose(LogTag, "Not Activate!");
            return;
        }

        // 時刻未設定(0)の場合は何もしない
        if (aMilli == 0) {
            return;
        }
        logOutSetTime(aAction, aMilli);

        // アラームマネージャの取得
        AlarmManager alarmMgr;
        Intent intent;
        PendingIntent op;
        // PendingIntents with the same component, request code 0 and the same action match. So
        // each action keeps a single alarm, and arming it again replaces the earlier time rather
        // than adding another.
        intent = new Intent(aContext, PeriodicalTimerExpiredReceiver.class);
        intent.setAction(aAction);
        op = PendingIntent.getBroadcast(aContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr = (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP takes an absolute wall-clock time in epoch milliseconds and wakes the device
        // when it falls due.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, aMilli, op);

    }

    /**
     * 指定したユーザ指定時間のユーザ振り分けでタイマーセットを呼び出すメソッド。
     *
     * @param aContext コンテキスト
     * @param idUser ユーザID
     */
    static void setUserTimer(Context aContext, int idUser) {
        String action;

        // Only ids 1 and 2 have a user action. Any other id is logged as an error and nothing is
        // armed.
        switch (idUser) {
        case 1:
            action = DL_LIST_CHECK_USER1;
            break;
        case 2:
            action = DL_LIST_CHECK_USER2;
            break;
        default:
            ErrorReportLogger.logError(LogTag, "setUserTimer: invalid type specified: " + idUser);
            return;
        }

        // A result of 0 means no valid hour is stored for this slot, so no alarm is set.
        long nextUserTime = PeriodicalTimerProperties.storeUserMilli(aContext, idUser);
        if (nextUserTime == 0) {
            ErrorReportLogger.logVerbose(LogTag, "setUserTimer: no valid value set for type=" + idUser);
            return;
        }
        setTimer(aContext, action, nextUserTime);
    }

    /**
     * ソフトウェア更新チェック用定期実行タイマー登録
     * @param aContext コンテキスト
     */
    private static void softwareUpdateCheckTimer(Context aContext) {
        Intent softwareUpdateCheckTimerIntent;
        PendingIntent softwareCheckPendingIntent;
        // This uses the same receiver and request code 0 as the download alarms, but a different
        // action, so it is a separate PendingIntent and does not replace them.
        softwareUpdateCheckTimerIntent = new Intent(aContext,
                PeriodicalTimerExpiredReceiver.class);
        softwareUpdateCheckTimerIntent.setAction(SOFTWARE_UPDATE_CHECK);
        softwareCheckPendingIntent = PendingIntent.getBroadcast(aContext, 0,
                softwareUpdateCheckTimerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager softwareCheckAlarm = (AlarmManager) aContext
                .getSystemService(Context.ALARM_SERVICE);
        // Plain RTC does not wake the device. If it is asleep when due, the broadcast comes at the
        // next wake-up, then roughly every 25 hours.
        softwareCheckAlarm.setRepeating(AlarmManager.RTC,
                (System.currentTimeMillis() + softwareCheckFirstTime),
                sofwareCheckInterval, softwareCheckPendingIntent);
        ErrorReportLogger.logVerbose(LogTag, "Software update check timer start.");
    }

    /**
     * ダウンロードサービス開始メソッド
     * @param aContext コンテキスト
     * @param action (エラー判定用)アクション
     */
    private void startDeliveryService(Context aContext, String action) {
        // Each download-check action is handed to TimerServiceStarter, which receives the action
        // string as well.
        if (canStartDelivery(aContext)) {
            TimerServiceStarter.startService(aContext, action);
        }
    }
}
