/*
 * Asks for the secret-mode password and compares what was typed with the secret loaded from
 * SecureStorage. The OK button is enabled only while the field holds text. Pressing it runs the
 * comparison and shows a dialog that cannot be cancelled: its button goes to
 * SecretModeResetConfirmListener on a match and to SecretModeResetRetryListener otherwise. The
 * back button finishes with RESULT_CANCELED, and touching the screen hides the keyboard.
 */
package jp.co.welrirel.exapps.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.welrirel.bsfw.secure.SecureStorage;
import jp.co.welrirel.exapps.tools.sharp.common.BookSettingActivity;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * シークレットモードパスワード入力情報をリセットするアクティビティ.
 *
 */
public class SecretModeResetActivity extends BookSettingActivity implements TextWatcher,
        View.OnClickListener {
    /** ロギング用タグ */
	private static final String TAG = "SecretModeResetActivity";
	
	/** コンテキスト */
    Context mContext;
    /** 入力説明用テキストビュー */
    TextView mNoteTextView;
    /** パスワード記載テキストボックス */
    EditText mPassword;
    /** 更新ボタン */
    private Button mOkButton;
    /** 戻るボタン */
    private Button mBackButton;
    /** リセットログアウトアラートダイアログ */
    private AlertDialog dialog;

    /**
     * パスワード入力結果処理を行う.
     * 
     * @param matched
     *            保存されているパスワードと一致した場合 : true <br>
     *            一致しなかった場合 : false
     */
    private void checkAccountAndPasswordResult(boolean matched) {
        // Both outcomes store their dialog in the same field, so onDestroy can dismiss whichever
        // one is showing.
        if (matched) {
            /* リセット */
            // アラートダイアログ生成
        	dialog = new AlertDialog.Builder(SecretModeResetActivity.this)
                    .setTitle(ResourceIds.msg_inputaccount_success_title) // タイトル
                    .setMessage(ResourceIds.msg_inputaccount_success_message) // メッセージ
                    .setNeutralButton(ResourceIds.dialog_ok,
                            new SecretModeResetConfirmListener(this))
                    .setCancelable(false)
                    .create();
            dialog.show();

        } else {
            /* エラー */
            // アラートダイアログ生成
        	dialog = new AlertDialog.Builder(SecretModeResetActivity.this)
                    .setTitle(ResourceIds.msg_inputaccount_failure_title) // タイトル
                    .setMessage(ResourceIds.msg_inputaccount_failure_message) // メッセージ
                    .setNeutralButton(ResourceIds.dialog_ok,
                            new SecretModeResetRetryListener(this))
                    .setCancelable(false)
                    .create();
            dialog.show();
        }
    }

    /**
     * 入力されたパスワードが正しいかチェックする.
     */
    private void checkAccountAndPassword() {
    	
    	// 入力したパスワード取得
    	String pass = mPassword.getText().toString();
        
    	// If this returns null, pass.equals(null) is false and the failure dialog is shown.
    	String password = SecureStorage.loadBackupSecret(this);
    	LogUtil.debug(TAG, "Call IdInfo.readPassword()");
        
        // This is an exact, case-sensitive string match, with no trimming of the typed text.
        if (pass.equals(password)) {
            checkAccountAndPasswordResult(true);
        } else {
            checkAccountAndPasswordResult(false);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void afterTextChanged(Editable s) {
    }

    /** {@inheritDoc} */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        // Each click comes from at most one of the two buttons, so at most one of these branches
        // runs.
        if (v == mOkButton) {
            checkAccountAndPassword();
        }if(v == mBackButton){
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {

    	// Android requires window features to be requested before content is set, so this comes
    	// before setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.mContext = this;

        // レイアウト設定
        setContentView(LayoutIds.secret_mode_verify);

        // テキスト取得
        mNoteTextView = (TextView) findViewById(ViewIds.txtNote);
        mNoteTextView.setText(ResourceIds.notification_reset);
        
        // The note text is made focusable so that it, and not the password field, can hold focus
        // at start and after each touch.
        mNoteTextView.setFocusable(true);
        mNoteTextView.setFocusableInTouchMode(true);

        mPassword = (EditText) findViewById(ViewIds.secretmodeverify_pass);
        mPassword.addTextChangedListener(this);

        mOkButton = (Button) findViewById(ViewIds.onBtn);
        mOkButton.setOnClickListener(this);

        // The button stays disabled until onTextChanged sees at least one character.
        mOkButton.setEnabled(false);

        mBackButton = (Button) findViewById(ViewIds.offBtn);
        mBackButton.setOnClickListener(this);

        mNoteTextView.requestFocus();

    }

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
	    if (dialog != null) {
    	    if (dialog.isShowing()) {
        		dialog.dismiss();
    	    }
	    }
		super.onDestroy();
	}
	
    /** {@inheritDoc} */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The check reads the field's current length, so deleting every character disables the
        // button again.
        if(mPassword.length() != 0){
            mOkButton.setEnabled(true);
        }else{
            mOkButton.setEnabled(false);
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Focus goes back to the note text before the keyboard is hidden, which takes it away from
        // the password field.
        mNoteTextView.requestFocus();
        //ソフトキーボードをしまう
        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // The password field's window token is used to identify the window whose keyboard is
        // closed.
        imm.hideSoftInputFromWindow(mPassword.getApplicationWindowToken() , 0);
        return super.onTouchEvent(event);
    }

}
