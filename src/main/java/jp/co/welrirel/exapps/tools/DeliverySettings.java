/*
 * Slider screen for automatic delivery reception, backed by DeliveryTimerSettings, whose getStatus
 * returns a boolean and whose setStatus returns an int code where 0 is success. onResume loads the
 * status into the slider and clears isBackKeyUp; onStateChanged writes only when the status
 * differs and back has not been released; onKeyUp saves a pending difference before setting
 * isBackKeyUp. Unlike the other slider screens, a failed write shows no dialog: the slider is set
 * back to mPreValue, the last value loaded or successfully saved.
 */
package jp.co.welrirel.exapps.tools;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import jp.co.welrirel.bsfw.serversync.apis.DeliveryTimerSettings;
import jp.co.welrirel.exapps.tools.sharp.common.BookSettingActivity;
import jp.co.welrirel.exapps.tools.view.CheckStateListener;
import jp.co.welrirel.exapps.tools.view.SliderCheckBox;
import jp.co.welrirel.util.Layouts;
import jp.co.welrirel.util.Strings;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 配信自動受信設定画面のActivity.
 */
public class DeliverySettings extends BookSettingActivity implements CheckStateListener{
    private static final String TAG = "DeliverySettings";
    private SliderCheckBox mButtonView;
    private TextView mSummary;
    private boolean mPreValue = false;
    private DeliveryTimerSettings mDeliveryTimerApi;
    /**
     * 戻るボタン判定用フラグ.
     */
    private boolean isBackKeyUp = false;

    /**
     *  配信自動受信設定画面を表示する.
     *  @param savedInstanceState Activityの再開時状態
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // 共通レイアウトを設定
        setBody(Layouts.slider_setting);

        mButtonView = (SliderCheckBox) getViewById(ViewIds.slider_check_box);
        // Registers this activity as the slider's CheckStateListener, so changes reach
        // onStateChanged.
        mButtonView.setOnSeekBarChangeListener(this);

        mSummary = (TextView) getViewById(ViewIds.summary);
        mSummary.setText(Strings.delivery_summary);

        // Created last in onCreate; onResume and the other methods use it from then on.
        mDeliveryTimerApi = new DeliveryTimerSettings(this);
    }

    /** 個別受信設定キー受付. 子メソッド:キーを受付けて、自動受信設定の処理を行う. */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent pEvent) {
        // キーコードがBACKの時
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // If getStatus throws, the error is logged and isBackKeyUp is still set below, so
                // back handling goes on.
                if (mDeliveryTimerApi.getStatus() != mButtonView.isChecked()) {
                    onStateChanged(mButtonView.isChecked());
                }
            } catch (Exception e) {
                LogUtil.error(TAG, e,
                        "SCDeliveryTimerApi.getDeliveryTimerStatus(),"
                        + "Exception:");
            }
            // 戻るボタン判定用フラグ
            isBackKeyUp = true;
        }
        return super.onKeyUp(keyCode, pEvent);
    }

    /** 配信自動受信設定を行う. 
     * メソッド:自動受信を行うかどうかをkjfApiから取得して、画面表示する.*/
    @Override
    protected void onResume() {
        super.onResume();
        // 配信自動受信設定を取得
        boolean ret = true;
        // ret starts true, so a read failure shows the slider as on.
        try {
            ret = mDeliveryTimerApi.getStatus();
        } catch (Exception e) {
            LogUtil.error(TAG, e,
                    "SCDeliveryTimerApi.getDeliveryTimerStatus(),"
                    + "Exception:");
        }
        LogUtil.debug(TAG, "Call SCDeliveryTimerApi.getDeliveryTimerStatus(),"
                + " Return:", String.valueOf(ret));

        // The shown value becomes the one the slider is set back to if a later write fails.
        this.mPreValue = ret;
        mButtonView.setChecked(ret);
        // 戻るボタン判定用フラグ
        isBackKeyUp = false;
    }

    /** boolean値が変化した際呼び出される.
     * メソッド:変更された自動受信設定を保存する.*/
    public void onStateChanged(boolean pFlg) {
        // ret starts at 0, so an exception thrown before setStatus returns takes the success
        // branch and records pFlg.
        int ret = 0;

        try {

            // 読み込み設定
            if (mDeliveryTimerApi.getStatus() != pFlg
                    && !isBackKeyUp) {
                // A non-zero code from setStatus means the write failed.
                ret = mDeliveryTimerApi.setStatus(pFlg);
                LogUtil.debug(TAG,
                        "Call SCDeliveryTimerApi.setDeliveryTimerStatus(),"
                        + "Param:", String.valueOf(pFlg),
                        ",Return:", String.valueOf(ret));
            } else {
                return;
            }
        } catch (Exception e) {
            LogUtil.error(TAG, e,
                    "SCDeliveryTimerApi.setDeliveryTimerStatus,"
                    + "Exception:");
        }
        // On failure the slider is set back to mPreValue, so it again shows the last confirmed
        // value.
        if (ret != 0) {
            LogUtil
                    .trace(TAG,
                            "SCDeliveryTimerApi.setDeliveryTimerStatus() failed, "
                            + "Return:", String.valueOf(ret));
            mButtonView.setChecked(this.mPreValue);
        } else {
            // 設定成功後に更新する
            this.mPreValue = pFlg;
        }
    }
}
