/*
 * Time API holder that creates a ServerLoginImpl from the given context and defines result codes
 * from 0 down to -5. Its one operation, adjustSystemTime, logs a message and returns
 * RESULT_ERROR_UNKNOWN (-5) for any argument without touching the clock.
 */
package jp.co.welrirel.bsfw.serversync.apis;

import android.content.Context;

import jp.co.welrirel.bsfw.serversync.ServerLoginImpl;
import jp.co.welrirel.bsfw.utils.ErrorReportLogger;

/**
 * Time系API内部実装クラス
 */
public class TimeApi {
    
    /** 正常終了 */
    public static final int RESULT_SUCCESS                  =  0;
    /** 異常終了 */
    public static final int RESULT_ERROR                    = -1;
    /** 未サポートエラー */
    public static final int RESULT_ERROR_NOT_SUPPORTED      = -2;
    /** パーミッションエラー */
    public static final int RESULT_ERROR_PERMISSION         = -3;
    /** 無効なパラメータ */
    public static final int RESULT_ERROR_INVALID_ARGUMENT   = -4;
    /** 不明なエラー */
    public static final int RESULT_ERROR_UNKNOWN            = -5;
    
    /** サービス */
    private ServerLoginImpl mTimeService;
    /** Context */
    private Context mContext;
    
    
    /** クラスのLogタグ名 */
    private static final String TAG = TimeApi.class.getSimpleName();

    /**
     * コンストラクタ
     * @param context 対応するコンテキスト
     */
    public TimeApi(Context context) {
        // The ServerLoginImpl is built eagerly, once per TimeApi.
        mTimeService = new ServerLoginImpl(context);
        mContext = context;        
    }
    
    /**
     * システムクロックの調整要求（未サポート）
     * @param adjustTime 調整時間
     * @return 処理結果 常にRESULT_ERROR_UNKNOWN
     */
    public int adjustSystemTime(int adjustTime) {                    
        ErrorReportLogger.logDebug(TAG,"Not Support adjustSystemTime");
        return RESULT_ERROR_UNKNOWN;
    }
}
