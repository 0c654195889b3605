/*
 * Lets the user set a new secret-mode password by typing it twice. setPassword takes the field
 * being checked, FOCUS_FIRST_EDITTEXT or FOCUS_SECOND_EDITTEXT, and tests that each field holds 4
 * to 8 characters. Once both do, comparePassword saves the password through PasswordStore if the
 * two entries match. A successful save sets ischanged, which makes the back key finish with
 * RESULT_OK. mLastFocus records the last focused field and is reset to FOCUS_NON after each check
 * that clears focus.
 */
package jp.co.welrirel.exapps.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.welrirel.exapps.tools.sharp.common.BookSettingActivity;
import jp.co.welrirel.exapps.tools.sharp.common.PasswordStore;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;

/**
 * シークレットモードのパスワード変更を行う.
 * 
 * 
 */
public class SecretPasswordChangeActivity extends BookSettingActivity {

    /** フォーカス状態:直前までどちらにもフォーカス無し */
    private static final int FOCUS_NON = 0;
    /** フォーカス状態:直前までフォーカス第一パスワード入力欄にあった */
    private static final int FOCUS_FIRST_EDITTEXT = 1;
    /** フォーカス状態:直前までフォーカス第二パスワード入力欄にあった */
    private static final int FOCUS_SECOND_EDITTEXT = 2;

    /** デフォルトパスワードの最低桁数 */
    private static final int DEFAULT_PASSWORD_LOWLENGTH = 4;
    /** デフォルトパスワードの最大桁数 */
    private static final int DEFAULT_PASSWORD_HIGHLENGTH = 8;

    /** パスワード第一行目入力エディットテキスト */
    EditText mInputText = null;
    /** パスワード第二行目入力エディットテキスト */
    EditText mInputAgain = null;
    /** メッセージ表示ラベル */
    TextView mMessageText = null;

    /** 最後にフォーカスを有していたEditText の状態 */
    int mLastFocus = FOCUS_NON;

    /** ツール共有クラス */
    private PasswordStore mToolUtils;

    /** 確認ダイアログ */
    private AlertDialog mDialog;

    /** パスワード変更済みフラグ */
    private boolean ischanged = false;

    /**
     * 指定したパスワードをチェックする.
     * 
     * @param alterText
     *            チェックするEditText
     * @return パスワード入力桁数が「4~8桁」が含まれる場合 ： true 上記以外 ： false
     */
    final boolean checkPassword(EditText alterText) {
        // source defaults to empty, so a field with no text fails the length test.
        String source = "";
        if (alterText.getText().toString() != null) {
            source = alterText.getText().toString();
        }
        // Both bounds are inclusive. For example, "abc" (3 characters) fails, "abcd" (4) and
        // "abcdefgh" (8) pass, and 9 characters fail.
        if (source.length() <= DEFAULT_PASSWORD_HIGHLENGTH
                && source.length() >= DEFAULT_PASSWORD_LOWLENGTH) {
            return true;
        }
        return false;
    }

    /**
     * フォーカスが移動した場合キーボードを閉じる.
     * 
     * @param view
     *            現在フォーカスが設定されているビュー
     */
    final boolean closeSoftKeyboard(View view) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Any view in the window can supply the token, so passing either field hides the same
        // keyboard.
        return mgr.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /**
     * パスワード入力結果をチェックする.
     * 
     * @return パスワード入力結果：一致 ： true<br>
     *         パスワード入力結果：不一致 ： false
     */
    final boolean comparePassword() {

        // Only the first entry's length is checked again here. Equality then means the second
        // entry has the same length. Example: "1234" and "1234" are saved; "1234" and "12345" show
        // the mismatch message and clear the second field.
        String one = mInputText.getText().toString();

        // パスワード入力結果比較処理
        if (one != null && mInputAgain.getText() != null
                && one.length() <= DEFAULT_PASSWORD_HIGHLENGTH && one.length() >= DEFAULT_PASSWORD_LOWLENGTH
                && one.equals(mInputAgain.getText().toString())) {// 比較結果「一致」の場合

            // パスワード保存処理
			int savePassCode = mToolUtils.savePassword(mInputAgain
					.getText().toString());

            // A save code of 1 is the only success. -2 shows the error dialog, and any other code
            // leaves the label blank.
            if (savePassCode == 1) {

                // 成功メッセージをラベルに表示
                mMessageText.setText(getResources().getString(ResourceIds.pass_change_done));
                ischanged = true;
                return true;

            } else {
                // エラーの場合
                if (savePassCode == -2) {
                    // DB異常の場合エラーメッセージを表示する
                    if (null == mDialog) {
                        // The dialog is created on the first failure and reused after that;
                        // onDestroy dismisses it if it is showing.
                        mDialog = createDialog();
                    }
                    mDialog.show();
                } else {
                    // ラベルに何も表示しない
                    mMessageText.setText("");
                }
            }

        } else {// 比較結果「不一致」の場合

            // エラーメッセージをラベルに表示する
            mMessageText.setText(getResources().getString(ResourceIds.pass_unmatch));
            // エディットテキスト２をクリアする
            mInputAgain.setText("");
        }

        // Every path other than a successful save returns false.
        return false;

    }

    /**
     * エラーダイアログを生成する.
     * 
     * @return エラーダイアログ
     */
    private AlertDialog createDialog() {

        // The message is always the internal-error text, whichever code caused the failure.
        String msgStr = getString(ResourceIds.msg_internal_error);
        /* エラーメッセージの表示 */
        return new AlertDialog.Builder(this) // this
                .setTitle(getString(ResourceIds.dialog_title_error)) // タイトル
                .setIcon(android.R.drawable.ic_dialog_alert) // アイコン
                .setPositiveButton(getString(ResourceIds.error_ok),
                        new SecretPasswordChangeCancelListener(this)) // 決定ボタン
                .setCancelable(false) // 戻るキー不可
                .setMessage(msgStr) // 表示するメッセージ
                .create();
    }

    /**
     * 初期化処理を行う.
     * 
     */
    private void initialize() {

        // ツール共有クラス生成
        mToolUtils = new PasswordStore(this);

        // These lookups rely on the layout set by setBody, which is why onCreate calls initialize
        // only afterwards.
        mInputText = (EditText) getViewById(ViewIds.secret_pass_change_1);
        mInputAgain = (EditText) getViewById(ViewIds.secret_pass_change_2);
        mMessageText = (TextView) getViewById(ViewIds.secret_pass_change_text);
        // The label is made focusable so focus can be moved off both password fields onto it.
        mMessageText.setFocusable(true);
        mMessageText.setFocusableInTouchMode(true);
        mMessageText.setSelected(true);

        // OnKeyListener設定
        mInputText.setOnKeyListener(new SecretPasswordEnterKeyListener(this));

        // OnFocuceListener設定
        mInputText.setOnFocusChangeListener(new SecretPasswordInputFocusListener(this));

        // OnKeyListener設定
        mInputAgain.setOnKeyListener(new SecretPasswordAgainKeyListener(this));

        // OnFocuceListener設定
        mInputAgain.setOnFocusChangeListener(new SecretPasswordAgainFocusListener(this));

        // ListViewへのタッチリスナーを登録
        getSListView().setOnTouchListener(new SecretPasswordListTouchListener(this));
        // ボタンバーへのタッチを処理するリスナーを登録
        getButtonBarLayout().setInterceptTouchListener(new SecretPasswordKeyboardHandler(this));

        // The label takes focus at start, so neither password field is focused when the screen
        // opens.
        mMessageText.requestFocus();

    }

    /**
     * 比較を行う前確認を行う.
     * 
     * @param focusCode
     *            チェックを行うEditTextのフォーカス状態 <br>
     *            フォーカス：第一行目ＥｄｉｔＴｅｘｔ:FOCUS_FIRST_EDITTEXT<br>
     *            フォーカス：第二行目ＥｄｉｔＴｅｘｔ:FOCUS_SECOND_EDITTEXT
     */
    final void setPassword(int focusCode) {

        // Any other code, including FOCUS_NON, does nothing.
        switch (focusCode) {
            // First field. If it is invalid, it is cleared and the error is shown. If it is valid
            // but the second is not, focus moves to the second field without saving. If both are
            // valid, they are compared.
            case FOCUS_FIRST_EDITTEXT:
                // パスワード第一行入力エディットの処理

                // パスワードチェック
                if (checkPassword(mInputText) == false) {
                    // パスワード入力無し「4~8桁」が満たされない場合
                    // エディットテキスト１をクリアする
                    mInputText.setText("");
                    // 第一行入力ＥｄｉｔＴｅｘｔよりFocusを外す
                    closeSoftKeyboard(mInputText);
                    // ラベルにフォーカス
                    mMessageText.requestFocus();
                    // 前回の状態を初期化する
                    mLastFocus = FOCUS_NON;
                    // The too-short message is set last, after focus has moved to the label.
                    mMessageText.setText(getString(ResourceIds.pass_short));
                    
                } else {
                    // パスワード入力されている場合
                    if (checkPassword(mInputAgain) == false) {
                        // ラベルをクリアする
                        mMessageText.setText("");
                        // 第二行入力ＥｄｉｔＴｅｘｔにフォーカス
                        mInputAgain.requestFocus();

                    } else {

                        // 比較処理を行う
                        comparePassword();
                        // 第一行入力ＥｄｉｔＴｅｘｔよりFocusを外す
                        closeSoftKeyboard(mInputText);
                        // ラベルにフォーカス
                        mMessageText.requestFocus();
                        // 前回の状態を初期化する
                        mLastFocus = FOCUS_NON;

                    }

                }
                break;
            // Second field. If it is invalid, it is cleared and the too-short message is shown. If
            // it is valid but the first is not, the label is cleared. If both are valid, they are
            // compared. In every branch the keyboard is then hidden, focus goes to the label and
            // mLastFocus is reset.
            case FOCUS_SECOND_EDITTEXT:
                // パスワード第二行入力エディットの処理

                // パスワードチェック
                if (checkPassword(mInputAgain) == false) {
                    // パスワード入力無し「4~8桁」が満たされない場合
                    // エディットテキスト２をクリアし、ラベルにエラーメッセージ表示

                    mInputAgain.setText("");

                    mMessageText.setText(getString(ResourceIds.pass_short));
                } else {
                    // パスワード入力されている場合->チェック終わり

                    // 第一行入力ＥｄｉｔＴｅｘｔが入力されているか確認
                    if (checkPassword(mInputText) == false) {
                        // 入力無しの場合
                        mMessageText.setText("");

                    } else {
                        // 比較処理を行う
                        comparePassword();
                    }
                }
                // 第二行入力ＥｄｉｔＴｅｘｔよりFocusを外す
                closeSoftKeyboard(mInputAgain);
                // ラベルにフォーカス
                mMessageText.requestFocus();
                // 前回の状態を初期化する
                mLastFocus = FOCUS_NON;
                break;
            default:
                // 処理なし
                break;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onBackPressed() {
        // 戻るキー押下時
        // パスワードを変更した場合
        if (ischanged) {

            // After a successful save, the activity finishes with RESULT_OK. Otherwise the default
            // back handling finishes it without setting a result.
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }

    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // レイアウトの生成
        setBody(LayoutIds.secret_pass_change);
        // initialize runs after setBody so that its view lookups find the new layout.
        this.initialize();
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the activity is destroyed, so its window is
        // not leaked.
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
        super.onDestroy();
    }
}
