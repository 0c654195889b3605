/*
 * Makes the Activity window's backlight blink on request from the XMDF layer, and puts the screen
 * back to its prior state on stop. start() saves the window's current brightness on the first call
 * of a run, stores the repeat count and the on/off times in package fields, and posts mRunnable, a
 * BackLightBlinker built on this object, to the handler. If system auto-brightness is on, start()
 * turns it off and remembers that it did. stop() removes any pending runnable and calls
 * endCommon(), which restores the saved brightness and turns auto-brightness back on. The static
 * enable flag is shared by every instance and gates start() only.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.content.ContentResolver;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import jp.co.welrirel.android.xmdf.BackLightRequestInfo;
import jp.co.welrirel.android.xmdf.BackLightRequestListener;
import jp.co.welrirel.android.xmdf.app.OnXmdfExceptionListener;

public class BackLightListenerImpl implements BackLightRequestListener {
    /** 輝度モード(手動). */
    public static final int MODE_MANUAL = 0;

    /** 輝度モード(自動). */
    public static final int MODE_AUTO = 1;

    /** 輝度モードの設定キー. */
    public static final String MODE_KEY = "screen_brightness_mode";

    /** ライト制御設定. */
    private static boolean mEnable = true;

    /** 最小輝度. */
    static final float MIN_BRIGHT = 0.1f;

    /** 最大輝度. */
    static final float MAX_BRIGHT = 1.0f;

    /** ウィンドウ. */
    Window mWindow = null;

    /** レイアウトパラメータ. */
    WindowManager.LayoutParams mWindowLayout = null;

    /** 親クラスのハンドラ. */
    Handler mHandler = null;

    /** カウンタ. */
    int mCounter = 0;

    /** 初期値. */
    private float mDefultBright;

    /** 繰り返し回数. */
    int mRepeat;

    /** 点灯時間. */
    int mLightingSec;

    /** 消灯時間. */
    int mExtinction;

    /** 例外要求受信リスナ. */
    OnXmdfExceptionListener mOnXmdfExceptionListener = null;

    /** ライト制御開始中かどうか. */
    private boolean mIsStart = false;

    /** 自動的に切られたオートブライトを元に戻す. */
    private boolean mCancelAutoBrightness = false;

    /**
     * ライト制御を停止します.
     */
    final void endCommon() {
        // Clearing the running flag lets the next start() capture a fresh default brightness
        // instead of keeping the one from this run.
        mIsStart = false;
        mCounter = 0;
        mWindowLayout.screenBrightness = mDefultBright;
        // Changing the LayoutParams field alone has no visible effect; setAttributes is what
        // pushes the restored brightness to the window.
        mWindow.setAttributes(mWindowLayout);
        // Auto-brightness is restored only if start() switched it off. The flag is then cleared so
        // a second stop() does not force auto mode on when the user had it off.
        if (mCancelAutoBrightness == true) {
            setAutoBrightness(true);
            mCancelAutoBrightness = false;
            }
    }

    /** ライトを実行します. */
    final Runnable mRunnable = new BackLightBlinker(this);

    /**
     * コンストラクタ.
     * @param window Activityのウインドウ
     * @param windowLayout ウインドウレイアウト設定
     * @param handler ハンドラ
     * @param onXmdfExceptionListener 例外通知リスナ
     */
    public BackLightListenerImpl(final Window window,
            final WindowManager.LayoutParams windowLayout,
            final Handler handler,
            OnXmdfExceptionListener onXmdfExceptionListener) {
        mWindow = window;
        mWindowLayout = windowLayout;
        mHandler = handler;
        mOnXmdfExceptionListener = onXmdfExceptionListener;
    }

    /**
     * ライトの現在のモードを取得します.
     * @return true 自動輝度調節有効 false 無効
     */
    private boolean getAutoBrightness() {
        ContentResolver cr = mWindow.getContext().getContentResolver();
        // If the system setting is absent, the default MODE_MANUAL makes it read as manual, so
        // start() leaves the setting alone.
        boolean isAuto = Settings.System.getInt(cr, MODE_KEY, MODE_MANUAL)
        == MODE_AUTO;
        return isAuto;
        }

    /**
     * ライトの制御が使用できるかどうかを取得します.
     * @return true : ライトの制御を行う<br>
     *         false: ライトの制御を行わない<br>
     */
    public static boolean isEnable() {
        return mEnable;
    }

    /**
     * ライトの現在のモードを設定します.
     * @param isAuto 自動モード
     */
    private void setAutoBrightness(final boolean isAuto) {
        ContentResolver cr = mWindow.getContext().getContentResolver();
        Settings.System.putInt(cr, MODE_KEY,
                isAuto ? MODE_AUTO : MODE_MANUAL);
        }

    /**
     * ライトの制御を行うかどうか設定します.
     * @param enable true:行う false:行わない
     */
    public static void setEnable(final boolean enable) {
        mEnable = enable;
    }

    /**
     * ライト発行.
     * @param interval 点灯時間
     * @param period 消灯時間
     * @param count 繰り返し回数
     * @param reqInfo リクエスト情報
     * @return 0
     */
    @Override
    public int start(final int interval, final int period, final int count,
            final BackLightRequestInfo reqInfo) {
        if (mEnable) {
            // The default is captured only when no run is active. A second start() during blinking
            // would otherwise save a brightness the blinker had set, and stop() would restore that
            // value instead of the user's.
            if (mIsStart == false) {
                // 初期化
                mDefultBright = mWindowLayout.screenBrightness;
            }
            mIsStart = true;
            mRepeat = count;
            mLightingSec = interval;
            mExtinction = period;

            // 自動輝度調節が有効な場合は一時的に無効にする
            if (getAutoBrightness()) {
                mCancelAutoBrightness = true;
                // The system setting is forced to manual so window-level brightness changes take
                // effect. mCancelAutoBrightness, set just above, is what lets endCommon undo this.
                setAutoBrightness(false);
                }
            // ライトを実行します
            mHandler.post(mRunnable);
            }
        // Returns 0 in every case, including when control is disabled and nothing was posted.
        return 0;
    }

    /**
     * ライト停止.
     * @param reqInfo リクエスト情報
     * @return 0
     */
    @Override
    public int stop(final BackLightRequestInfo reqInfo) {
        // Without a prior start(), the default field would hold a stale or initial value.
        // Capturing the current brightness here makes endCommon re-apply the same level, leaving
        // the screen unchanged.
        if (mIsStart == false) {
            // 初期化
            mDefultBright = mWindowLayout.screenBrightness;
            }

        // 停止
        mHandler.removeCallbacks(mRunnable);
        endCommon();
        return 0;
    }
}
