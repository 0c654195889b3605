/*
 * Slider screen for two-column display, stored by BookViewSetting as an int where 1 means on and 0
 * means off. intConverBoolean and booleanConverInt translate between that int and the slider's
 * boolean. onResume loads the value and clears isBackKeyUp; onStateChanged writes only when the
 * int differs and back has not been released; onKeyUp saves a pending difference before setting
 * isBackKeyUp. A failed write shows one reused error dialog with a fixed message.
 */
package jp.co.welrirel.exapps.tools;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.exapps.tools.sharp.common.BookSettingActivity;
import jp.co.welrirel.exapps.tools.view.CheckStateListener;
import jp.co.welrirel.exapps.tools.view.SliderCheckBox;
import jp.co.welrirel.util.Layouts;
import jp.co.welrirel.util.Strings;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 2段組表示設定画面.
 */
public class ColumnsDisplay extends BookSettingActivity implements CheckStateListener{

    /**
     * ログ出力用のタグ.
     */
    private static final String TAG = "ColumnsDisplay";

    /**
     * 前状態を保持します。
     */
    boolean mPrevalue = false;

    /**
     * 2段組設定クラス.
     */
    private BookViewSetting mKJFBookSetting;

    /**
     * サマリーテキストView.
     */
    private TextView mSummary;
    /**
     * 戻るボタン判定用フラグ.
     */
    private boolean isBackKeyUp = false;
    /**
     * 2段組あり.
     */
    private static final int COLUMN_COMPOSITION = 1;
    /**
     * 2段組なし.
     */
    private static final int NON_COLUMN_COMPOSITION = 0;
    /**
     * ボタン.
     */
    SliderCheckBox mButtonView;
    /**
     * アラートダイアログ.
     */
    private AlertDialog mDialog;

    /**
     * 画面生成処理.
     *
     * @see android.app.Activity#onCreate
     * @param savedInstanceState
     *            アクティビティの再開時状態
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBody(Layouts.slider_setting);
        this.mKJFBookSetting = new BookViewSetting(this);

        // メニュー表示部分の実装
        mButtonView = (SliderCheckBox) getViewById(ViewIds.slider_check_box);
        // Registers this activity as the slider's CheckStateListener, so changes reach
        // onStateChanged.
        mButtonView.setOnSeekBarChangeListener(this);
        mSummary = (TextView) getViewById(ViewIds.summary);
        mSummary.setText(Strings.columns_display_summary);
    }

    /**
     * アラートダイアログ生成.
     *
     * @return アラートダイアログ
     */
    private AlertDialog createDialog() {
        // The message is fixed here by resource ID, so every failure shows the same text; the
        // dialog is built once and reused.
        AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(getString(Strings.error_title))
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setMessage(Strings.setting_failed_message)
        .setPositiveButton(getString(Strings.ok),
                new ColumnsDisplayClickListener(this))
                .setCancelable(false).create();
        return dialog;
    }

    /**
     * ダイアログ終了処理.
     *
     * @see android.app.Activity#onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a still-showing dialog keeps its window from staying attached to the
        // destroyed activity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /**
     * 戻るキー押下時に設定値を保存.
     *
     * @see android.app.Activity#onKeyUp
     * @param keyCode key code
     * @param pEvent key state
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent pEvent) {
        // キーコードがBACKの時
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Compared through intConverBoolean, so a stored value other than 0 or 1 reads as off;
            // if the slider is on, 1 is saved.
            if (intConverBoolean(mKJFBookSetting.getColumnComposing())
                    != mButtonView.isChecked()) {
                onStateChanged(mButtonView.isChecked());
            }
            // 戻るボタン判定用フラグ
            isBackKeyUp = true;
        }
        return super.onKeyUp(keyCode, pEvent);
    }

    /**
     * 2段組の状態を確認し、設定値を取得します
     * get Setting.
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        int result = NON_COLUMN_COMPOSITION;
        // result starts as 0, but a read failure sets it to 1, so after an error the slider shows
        // on.
        try {
            result = this.mKJFBookSetting.getColumnComposing();
        } catch (Exception e) {
            LogUtil.error(TAG, e, "KJFBookViewSetting.getColumnComposing()," + "Exception:");
            result = COLUMN_COMPOSITION;
        }
        LogUtil.debug(TAG, "Call KJFBookViewSetting.getColumnComposing(), Return:",
                String.valueOf(result));

        // mPrevalue holds the boolean form of the loaded value.
        mPrevalue = intConverBoolean(result);
        mButtonView.setChecked(mPrevalue);
        isBackKeyUp = false;
    }
    /**
     * int to booleanの変換
     *
     * @param int_state　int 型の状態値
     * @return boolean　<br>true:TRUE(int:1)  <br>false:FALSE (int:1以外)
     */
    private boolean intConverBoolean (int int_state) {
        boolean convert_state = false;
        // 1 maps to true and 0 to false; any other value, such as 2 or -1, falls to default and
        // stays false.
        switch (int_state) {

         case COLUMN_COMPOSITION:
             convert_state = true;
             break;
         case NON_COLUMN_COMPOSITION:
             convert_state = false;
             break;
         default:

        }

        return convert_state;

    }

    /**
     * boolean to intの変換
     *
     * @param bool_state　boolean型の状態値
     * @return　int <br>1(boolean:TRUE)  <br>0(boolean:FALSE)
     */
    private int booleanConverInt(boolean bool_state) {
        // true maps to 1 and false to 0, so only these two values are ever written.
        int convertInt = NON_COLUMN_COMPOSITION;
        if (bool_state) {
            convertInt = COLUMN_COMPOSITION;
        } else {
            convertInt = NON_COLUMN_COMPOSITION;
        }
        return convertInt;

    }
    /**
     * タッチした時の動作.
     *
     * @param pFlg ボタンの押し下げ状態（true:ON, false:OFF）
     */
    public void onStateChanged(boolean pFlg) {

        boolean ret = false;
        try {
            // Compared as ints: a stored 2 with the slider off gives newState 0, which differs, so
            // 0 is written.
            int currentState = mKJFBookSetting.getColumnComposing();
            int newState = booleanConverInt(pFlg);
            if (currentState != newState && !isBackKeyUp) {
                   ret = mKJFBookSetting.setColumnComposing(newState);
            } else {
                return;
            }
        } catch (Exception e) {
            // Exceptions from the read or the write leave ret false, so the dialog is shown.
            LogUtil.error(TAG, e, "KJFBookViewSetting.setColumnComposing()," + "Exception:");
        }

        LogUtil.debug(TAG, "Call KJFBookViewSetting.setColumnComposing(),"
                + "Param:", String.valueOf(pFlg),
                ",Return:", String.valueOf(ret));
        // The dialog is created only on the first failure and reused after that.
        if (!ret) {
            if (this.mDialog == null) {
                this.mDialog = createDialog();
            }
            mDialog.show();
        } else {
            // 設定成功後に更新する
            mPrevalue = pFlg;
        }
    }
}
