/*
 * Passes vibration requests from the XMDF layer to an Android Vibrator. A class-wide static switch
 * can turn off start() for every instance, while stop() always attempts a cancel. Both methods
 * return 0 whatever happens.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.os.Vibrator;

import jp.co.welrirel.android.xmdf.VibrationRequestInfo;
import jp.co.welrirel.android.xmdf.VibrationRequestListener;

/**
 * 振動要求ハンドラ.
 */
public class VibrationListenerImpl implements VibrationRequestListener {

    /** 振動実装クラス. */
    Vibrator mVibrator = null;

    /** 振動設定. */
    private static boolean mEnable = true;

    /**
     * コンストラクタ.
     * @param vibrator 振動実装クラス
     */
    public VibrationListenerImpl(Vibrator vibrator) {
        mVibrator = vibrator;
        }

    /**
     * 振動の制御が使用できるかどうかを取得します.
     * @return true : 振動の制御を行う<br>
     *         false: 振動の制御を行わない<br>
     */
    public static boolean isEnable() {
        return mEnable;
    }

    /**
     * 振動の制御を行うかどうか設定します.
     * @param enable true:行う false:行わない
     */
    public static void setEnable(final boolean enable) {
        mEnable = enable;
    }

    /** {@inheritDoc}
     * @see jp.co.welrirel.android.xmdf.VibrationRequestListener
     * #start(int, jp.co.welrirel.android.xmdf.VibrationRequestInfo)
     */
    @Override
    public int start(int time, VibrationRequestInfo reqInfo) {
        // Because mEnable is static, setEnable on any instance or on the class affects every
        // handler.
        if (mEnable) {
            mVibrator.vibrate(time);
            }
        return 0;
    }

    /** {@inheritDoc} 
     * @see jp.co.welrirel.android.xmdf.VibrationRequestListener
     * #stop(jp.co.welrirel.android.xmdf.VibrationRequestInfo)
     */
    @Override
    public int stop(VibrationRequestInfo reqId) {
        // Any exception from cancel() is swallowed, so stop() reports 0 even when cancelling
        // failed.
        try {
            mVibrator.cancel();
        } catch (Exception e) {
        	// キャンセルに失敗しても何もしない
        	}
        return 0;
    }
}
