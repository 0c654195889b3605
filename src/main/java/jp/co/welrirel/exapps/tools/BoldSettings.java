/*
 * Slider screen for the bold text setting, backed by BookViewSetting. onResume loads the stored
 * value into the slider and clears isBackKeyUp; slider changes arrive through onStateChanged,
 * which writes only when the value differs from storage and back has not yet been released. On
 * back-key up a pending difference is saved first, then isBackKeyUp is set, after which further
 * changes are ignored until the next onResume. A failed write shows one reused error dialog whose
 * message depends on whether storage was full; mPrevalue follows the last loaded or successfully
 * written value.
 */
package jp.co.welrirel.exapps.tools;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteFullException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.exapps.tools.sharp.common.BookSettingActivity;
import jp.co.welrirel.exapps.tools.view.CheckStateListener;
import jp.co.welrirel.exapps.tools.view.SliderCheckBox;
import jp.co.welrirel.uiparts.dialog.CommonDialogBuilder;
import jp.co.welrirel.util.Layouts;
import jp.co.welrirel.util.Strings;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 太字表示設定画面.
 */
public class BoldSettings extends BookSettingActivity implements CheckStateListener{

    /**
     * ログ出力用のタグ.
     */
    private static final String TAG = "BoldSettings";
    /**
     * 前状態を保持します。
     */
    boolean mPrevalue = false;
    /**
     * 書体設定クラス.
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
     * スライダーボタン.
     */
    SliderCheckBox mButtonView;
    /**
     * アラートダイアログ.
     */
    private AlertDialog mDialog;
    /**
     * ダイアログタイプ.
     */
    private boolean mDialogType;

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
        mSummary.setText(Strings.bold_summary);
    }

    /**
     * アラートダイアログ生成.
     *
     * @return アラートダイアログ
     */
    private AlertDialog createDialog() {
        // Non-cancelable, so only the OK button closes it; no message is set here because
        // onStateChanged sets one before each show.
        AlertDialog dialog = new CommonDialogBuilder(this)
        .setTitle(getString(Strings.error_title))
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(getString(Strings.ok),
                new BoldSettingsClickListener(this))
                .setCancelable(false).create();
        dialog.setOnDismissListener(new BoldSettingsDismissListener(this));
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
        // destroyed activity; the reference is then dropped.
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
     * @param msg key state
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent msg) {
        // キーコードがBACKの時
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If the slider differs from storage, it is saved now; isBackKeyUp is still false
            // here, so onStateChanged performs the write, and setting the flag afterwards blocks
            // any later calls.
            if (mKJFBookSetting.getBold()
                    != mButtonView.isChecked()) {
                onStateChanged(mButtonView.isChecked());
            }
            // 戻るボタン判定用フラグ
            isBackKeyUp = true;
        }
        return super.onKeyUp(keyCode, msg);
    }
    /**
     * 太字表示設定
     * get Setting.
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so the slider matches storage; clearing isBackKeyUp re-enables
        // writes after a return to this screen.
        boolean isBoldCharacter = mKJFBookSetting.getBold();
        LogUtil.debug(TAG, "Call KJFBookViewSetting.getBold(), Return:",
                String.valueOf(isBoldCharacter));
        mPrevalue = isBoldCharacter;
        mButtonView.setChecked(isBoldCharacter);
        isBackKeyUp = false;
    }

    /**
     * タッチした時の動作.
     *
     * @param state ボタンの押し下げ状態（true:ON, false:OFF）
     */
    public void onStateChanged(boolean state) {
        boolean ret = false;
        try {
            // Writes only on a real change before back-key up; otherwise it returns with no log
            // and no dialog, and a thrown exception leaves ret false.
            if (mKJFBookSetting.getBold()
                    != state && !isBackKeyUp) {
                ret = mKJFBookSetting.setBold(state);
            } else {
                return;
            }
        } catch (SQLiteFullException e) {
            // Marks the failure as storage-full so the storage-full message is chosen below; other
            // exceptions get the generic failure message.
            mDialogType = true;
            LogUtil.error(TAG, e, "KJFBookViewSetting.setBold()," + "Exception:");
        } catch (Exception e) {
            LogUtil.error(TAG, e, "KJFBookViewSetting.setBold()," + "Exception:");
        }
        LogUtil.debug(TAG, "Call KJFBookViewSetting.setBold(),"
                + "Param:", String.valueOf(state),
                ",Return:", String.valueOf(ret));
        // A false result or a thrown exception shows the dialog; the dialog is built once and
        // reused.
        if (!ret) {
            if (mDialog == null) {
                mDialog = createDialog();
            }
            if (mDialogType) {
                mDialog.setMessage(getString(Strings.storage_full_message));
            } else {
                mDialog.setMessage(getString(Strings.setting_failed_message));
            }
            // Reset after choosing the message, so a storage-full failure followed by an ordinary
            // failure shows the storage-full text, then the generic one.
            mDialogType = false;
            mDialog.show();
        } else {
            // 設定成功後に更新する
            mPrevalue = state;
        }
    }

}
