/*
 * Stores whether the delivery timer is enabled as one boolean in the private SharedPreferences
 * file DeliveryTimerSetting. startTimer writes the flag and isTimerRunning reads it back, so
 * "running" reflects only the stored flag. The two flag methods are static synchronized, so they
 * serialize on the class. A missing context, preferences or editor is logged, and the call goes on
 * without throwing.
 */
package jp.co.welrirel.bsfw.serversync.service;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.welrirel.bsfw.serversync.DeliveryTimerServiceStub;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * ServerSyncプロセスが持つタイマーの実装クラス
 */
public class DeliveryTimerManager extends DeliveryTimerServiceStub {
    private static final String TAG = "SCDeliverTimerService";

    /**
     * 設定データへ問い合わせるキー<br>
     * 配信タイマー状態のID要素であり、タイマーの有効状態を設定値として保持する
     */
    static final String KEY_TIMER_FLAG = "timer_flag";

    static final String PREFS_NAME = "DeliveryTimerSetting";

    public static final boolean DEFAULT_ENABLED = true;

    /**
     * Holds the SCService given to the constructor, used as the Context for every preferences
     * access.
     */
    private Context context;

    public DeliveryTimerManager(SCService service) {
        this.context = service;
    }

    /**
     * 配信タイマーの状態(有効/無効)を永続化する<br>
     * 
     * @param flag 有効=true, 無効=false
     */
    private synchronized static void saveTimerFlag(Context context, boolean flag) {
        // When no editor is available, the flag is not saved and the method returns after logging.
        SharedPreferences.Editor editor = getEditor(context);
        if (editor == null) {
            ErrorReportLogger.logError(TAG, "editor is null.");
        } else {
            ErrorReportLogger.logVerbose(TAG, "edit DeliveryTimerFlag = " + flag);
            editor.putBoolean(KEY_TIMER_FLAG, flag);
            // commit writes synchronously, so a readTimerFlag that follows sees the new value.
            editor.commit();
        }
    }

    /**
     * 配信タイマーの状態を永続化から取り出し、タイマーの状態を返す.<br>
     * 
     * @return 現在保持しているタイマーの有効状態(有効=true, 無効=false)
     */
    public synchronized static boolean readTimerFlag(Context context) {
        SharedPreferences settings = getPreferences(context);
        // With no preferences or no stored key the result is DEFAULT_ENABLED, so a flag never
        // written reads as enabled.
        boolean flag = DEFAULT_ENABLED;
        if (settings != null) {
            flag = settings.getBoolean(KEY_TIMER_FLAG, DEFAULT_ENABLED);
        }
        return flag;
    }

    private static SharedPreferences getPreferences(final Context context) {
        SharedPreferences settings = null;
        // A null context yields null without touching preferences, and both callers treat null as
        // unavailable.
        if (context == null) {
            ErrorReportLogger.logError(TAG, "editor is null.");
        } else {
            settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (settings == null) {
                ErrorReportLogger.logError(TAG, "settings is null.");
            }
        }
        return settings;
    }

    private static SharedPreferences.Editor getEditor(final Context context) {
        SharedPreferences.Editor editor = null;
        SharedPreferences settings = getPreferences(context);
        if (settings == null) {
            ErrorReportLogger.logError(TAG, "setting is null.");
        } else {
            editor = settings.edit();
            if (editor == null) {
                ErrorReportLogger.logError(TAG, "editor is null.");
            } else {
                ErrorReportLogger.logVerbose(TAG, "edit data.");
            }
        }
        return editor;
    }

    @Override
    public int startTimer(boolean timerEnabled) {
        saveTimerFlag(context, timerEnabled);
        ErrorReportLogger.logVerbose(TAG, "setDeliveryTimerStatus = " + timerEnabled);
        // Returns 0 even when saving the flag failed.
        return 0;
    }

    @Override
    public boolean isTimerRunning() {
        boolean timerEnabled = readTimerFlag(context);
        ErrorReportLogger.logVerbose(TAG, "getDeliveryTimerStatus = " + timerEnabled);
        return timerEnabled;
    }

}
