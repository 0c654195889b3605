/*
 * Radio-group screen for the cover size, stored by BookViewSetting as 0, 1 or 2 and shown on the
 * auto, middle and large buttons. On every resume initCoverSize reads the value, keeps it in
 * mPreIndex and checks the matching button; the radio group's changes go to a
 * CoverSizeCheckedListener holding this activity. A storage-full error while reading shows a
 * lazily built error dialog, and any read failure falls back to 0. mDialogError, mPreIndex,
 * mKJFBookSetting and mDialogType are package-visible.
 */
package jp.co.welrirel.exapps.tools;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteFullException;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.exapps.tools.sharp.common.BookSettingActivity;
import jp.co.welrirel.util.Layouts;
import jp.co.welrirel.util.Strings;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * カバーサイズ切り替え画面.
 */
public class CoverSizeSettings extends BookSettingActivity {

    /**
     * ログ出力用のタグ.
     */
    private static final String TAG = "CoverSizeSettings";

    /**
     * アラートダイアログ.
     */
    AlertDialog mDialogError = null;

    /**
     * 前状態保持用変数.
     */
    int mPreIndex = 0;
    /**
     * 書体設定クラス.
     */
    jp.co.welrirel.bsfw.setting.bookview.BookViewSetting mKJFBookSetting;

    /**
     * ダイアログタイプ切替用変数.
     */
    boolean mDialogType;

    /**
     * ラジオグループView.
     */
    private RadioGroup mCoverSizeSettingsRadioGroup;

    /**
     * ラジオボタンView.
     */
    private RadioButton mRadioButton;

    /**
     * エラーアラートダイアログの生成.
     *
     * @return エラーアラートダイアログ
     */
    final AlertDialog createErrorDialog() {
        // Builds a new dialog on each call; initCoverSize keeps the result in mDialogError so it
        // is created once there, and its message is set before each show.
        return new AlertDialog.Builder(this)
                .setTitle(getString(Strings.error_title))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(Strings.ok),
                        new CoverSizeClickListener(this))
                .setCancelable(false).create();
    }

    /**
     * アクティビティ生成用のフック実装.
     *
     * @param savedInstanceState アクティビティの再開時状態
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBody(Layouts.cover_size_setting);
        mKJFBookSetting = new BookViewSetting(this);
        // The listener is attached in onCreate, before onResume checks a button, so that
        // programmatic check also reaches the listener.
        mCoverSizeSettingsRadioGroup =
                (RadioGroup) getViewById(ViewIds.cover_size_radio_group);

        //ラジオグループのチェック状態変化リスナー
        setOnCheckedChangeListener();
    }

    /**
     * ダイアログ終了処理.
     *
     * @see android.app.Activity#onDestroy
     */
    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the error window does not outlive the activity.
        if (mDialogError != null && mDialogError.isShowing()) {
            mDialogError.dismiss();
        }
        super.onDestroy();
    }

    /**
     * カバーサイズ切り替え.
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        initCoverSize();
    }

    /**
     * カバーサイズ切り替え初期設定.
     */
    private void initCoverSize() {
        // coverSize starts at 0, so any read failure falls back to auto; only storage-full also
        // shows a dialog, other exceptions are just logged.
        int coverSize = 0;
        try {
            coverSize = mKJFBookSetting.getCoverSize();
        } catch (SQLiteFullException e) {
            if (mDialogError == null) {
                mDialogError = createErrorDialog();
            }
            // The message is set on every show because the same dialog instance is reused.
            mDialogError.setMessage(getString(Strings.storage_full_message));
            mDialogError.show();
            LogUtil.error(TAG, e, "KJFBookViewSetting.getCoverSize(),"
                    + "Exception");
        } catch (Exception e) {
            LogUtil.error(TAG, e, "KJFBookViewSetting.getCoverSize(),"
                    + "Exception");
        }
        // Even after a failure, mPreIndex and the checked button come from the fallback value.
        LogUtil.debug(TAG, "Call KJFBookViewSetting.getCoverSize(), Return:",
                String.valueOf(coverSize));

        // 前状態を保持する
        mPreIndex = coverSize;
        // 現在値をラジオボタンに設定する
        setRadioButtonIndex(coverSize);

    }

    /**
     * 設定値に応じたラジオボタンをCONFIGする.
     *
     * @param value カバーサイズ設定値
     */
    final void setRadioButtonIndex(final int value) {
        // 0, 1 and 2 pick the auto, middle and large buttons; any other value, such as 3, falls
        // back to auto while mPreIndex keeps the raw value.
        switch (value) {

            case 0:
                mRadioButton =
                        (RadioButton) getViewById(
                                ViewIds.cover_size_auto);
                break;

            case 1:
                mRadioButton =
                        (RadioButton) getViewById(
                                ViewIds.cover_size_middle);
                break;

            case 2:
                mRadioButton =
                        (RadioButton) getViewById(
                                ViewIds.cover_size_large);
                break;

            default:
                mRadioButton =
                        (RadioButton) getViewById(
                                ViewIds.cover_size_auto);
                break;
        }
        // mRadioButton is reused for whichever button was picked above.
        mRadioButton.setChecked(true);
    }

    /**
     * カバーサイズ変更のリスナー.
     */
    protected void setOnCheckedChangeListener() {
        // A layout without the radio group simply gets no listener.
        if (null != mCoverSizeSettingsRadioGroup) {
            mCoverSizeSettingsRadioGroup
                    .setOnCheckedChangeListener(new CoverSizeCheckedListener(
                            this));
        }
    }

}
