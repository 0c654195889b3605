/*
 * Stores one on/off timer flag in a private SharedPreferences file and reads it back. setStatus
 * and getStatus pass the Context given to the constructor to static helpers: saving goes through
 * openEditor, and loading goes through getPreferences. Both helpers log and give null when no
 * Context or preferences object is available. Reads fall back to DEFAULT_FLAG (true) when nothing
 * was stored, so a fresh install reports the timer as on. saveFlag and loadFlag are static
 * synchronized, so every instance shares one class lock for reads and writes.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * 配信タイマーのフラグを保存・取得します。
 */
public class DeliveryTimerSettings {
    /** タイマーフラグ保存処理の為の記号(名前) */
    static final String PREFS_NAME = "DeliveryTimerSetting";
    /** タイマーフラグ保存処理の為の記号(キー) */
    static final String PREF_KEY_FLAG = "timer_flag";

    /** タイマーフラグ初期値 [ON] */
    public static final boolean DEFAULT_FLAG = true;
    private static final String LOG_TAG = "SCDeliveryTimerApi";
    /**
     * May be null; then writes only log an error and reads return DEFAULT_FLAG.
     */
    private Context context;

    /**
     * コンストラクタ
     * @param parameter コンテキスト
     */
    public DeliveryTimerSettings(Context parameter){
        this.context = parameter;
    }


    /**
     * 設定オブジェクト取得
     * @param context コンテキスト
     * @return SharedPreferences設定オブジェクト
     */
    private static SharedPreferences getPreferences (Context context) {
        SharedPreferences setting = null;

        // A null Context is logged and null is returned instead of throwing, so both callers must
        // check the result.
        if (null == context) {
            ErrorReportLogger.logError(LOG_TAG, "editor is null.");
        } else {
            // MODE_PRIVATE limits the file to this app; reads and writes use the same PREFS_NAME
            // and PREF_KEY_FLAG pair.
            setting = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (null == setting) {
                ErrorReportLogger.logError(LOG_TAG, "settings is null.");
            }
        }

        return setting;
    }

    /**
     * 設定情報保存処理
     * @param context コンテキスト
     * @param timerFlag タイマーフラグ
     */
    private synchronized static void saveFlag(Context context, boolean timerFlag) {
        SharedPreferences.Editor editor = openEditor(context);


        if (null == editor) {
            ErrorReportLogger.logError(LOG_TAG, "editor is null.");
        } else {
            ErrorReportLogger.logVerbose(LOG_TAG, "edit DeliveryTimerFlag = " + timerFlag);
            editor.putBoolean(PREF_KEY_FLAG, timerFlag);
            // commit writes synchronously before returning; its boolean result is not checked.
            editor.commit();
        }

    }

    /**
     * 設定情報読み込み処理
     * @param context コンテキスト
     * @return タイマーフラグ
     */
    private synchronized static boolean loadFlag(Context context) {
        boolean timerFlag = DEFAULT_FLAG;
        SharedPreferences settings = getPreferences(context);

        // Restore preferences
        if (null != settings) {
            // getBoolean returns DEFAULT_FLAG when the key has never been written, e.g. on first
            // launch.
            timerFlag = settings.getBoolean(PREF_KEY_FLAG, DEFAULT_FLAG);
        }

        return timerFlag;
    }


    /**
     * 設定編集オブジェクトの取得
     * @param context コンテキスト
     * @return Editor設定編集オブジェクト
     */
    private static SharedPreferences.Editor openEditor (Context context) {
        SharedPreferences.Editor editor = null;

        SharedPreferences settings = getPreferences(context);
        if (null == settings) {
            ErrorReportLogger.logError(LOG_TAG, "setting is null.");
        } else {
            // Get Preferences Editor
            editor = settings.edit();
            if (null == editor) {
                ErrorReportLogger.logError(LOG_TAG, "editor is null.");
            } else {
                ErrorReportLogger.logVerbose(LOG_TAG, "edit data.");
            }
        }
        return editor;
    }

    /**
     * 配信タイマーの状態を設定します。<br>
	 * @param timerFlag タイマーフラグ
     * @return 実行結果
     */
    public int setStatus(boolean timerFlag){
        saveFlag(this.context, timerFlag);
        ErrorReportLogger.logVerbose(LOG_TAG, "setDeliveryTimerStatus = " + timerFlag);
        // Always 0, whatever saveFlag managed to write.
        return 0;
    }

    /**
     * 配信タイマーの状態を取得します。<br>
	 * @return タイマーフラグ
     */
    public boolean getStatus(){
        boolean timerFlag = loadFlag(this.context);
        ErrorReportLogger.logVerbose(LOG_TAG, "getDeliveryTimerStatus = " + timerFlag);
        return timerFlag;
    }
}
