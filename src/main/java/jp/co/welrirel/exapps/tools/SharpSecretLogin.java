/*
 * Asks for a four-character password and returns RESULT_OK when PasswordStore accepts it. Wrong
 * entries are counted for this activity instance. After five failures a lockout is written and a
 * dialog offers close or reset. If the stored password data is inconsistent, a separate dialog is
 * shown and the failure is not counted. Touching the screen outside the field hides the keyboard.
 */
package jp.co.welrirel.exapps.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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

import jp.co.welrirel.exapps.tools.sharp.common.BookSettingActivity;
import jp.co.welrirel.exapps.tools.sharp.common.PasswordStore;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * ログイン画面です。
 * 
 */
public class SharpSecretLogin extends BookSettingActivity {
    private AlertDialog dialog;
	private static final String TAG = "SharpSecretLogin";
	
	// 入力パスワード、正確さ表示
	TextView mInstructions = null;

	// 入力EditText
	EditText mInputText = null;

	// OKボタン
	Button mOkButton;

	/**
	 * Starts at 0 for each new instance of this activity. It is only reset by creating a new
	 * instance.
	 */
	int mFailedAttempts = 0;
	PasswordStore mToolUtils;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is added, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(LayoutIds.secret_login);

		initialize();
	}
	
    @Override
    protected void onDestroy() {
        // Closes a lockout dialog that is still showing before the activity is torn down.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }	

	public void initialize() {

		mToolUtils = new PasswordStore(this);

		// 入力EditText
		mInputText = (EditText) findViewById(ViewIds.password_input);
		mInputText.clearFocus();

		// 入力パスワード、正確さ表示
		mInstructions = (TextView) findViewById(ViewIds.password_instructions);
		mInstructions.setText(ResourceIds.password_instructions);
		mOkButton = (Button) findViewById(ViewIds.ok_button);
		// OKボタン
		mOkButton.setEnabled(false);		

		// The instructions view is made focusable so focus can be moved off the input field, which
		// keeps the keyboard from appearing on entry.
		mInstructions.setFocusable(true);
		mInstructions.setFocusableInTouchMode(true);
		mInstructions.requestFocus();

		mInputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
                LogUtil.trace(TAG, "afterTextChanged", "++");
                // OK is enabled only at exactly four characters, so three or five characters keep
                // it disabled.
                mOkButton.setEnabled(s.length() == 4);
                LogUtil.trace(TAG, "afterTextChanged", "-- mOkButton.setEnabled=[" + (s.length() == 4) + "]");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
                LogUtil.trace(TAG, "beforeTextChanged", "++");
                LogUtil.trace(TAG, "beforeTextChanged", "--");
            }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.trace(TAG, "onTextChanged", "++");
                LogUtil.trace(TAG, "onTextChanged", "--");
			}
		});

		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.trace(TAG, "onClick", "++");

				String inputTxt = mInputText.getText().toString();

				// パスワードが合っている場合
				if (mToolUtils.checkPassword(inputTxt)) {
				    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
					finish();
				}
				// パスワードが合っていない場合
				else {
					//パスワードデータ不整合チェック
					if(!mToolUtils.isPasswordDataConsistency()){
					    ToolUtils.showFunctionWrongDialog(SharpSecretLogin.this);
						LogUtil.debug(TAG, "onClick", "password data consistency error.");
						return;
					}
					
					mFailedAttempts++;

					// The fifth failure hides the keyboard, persists the lockout flag and shows
					// the timeout dialog. Earlier failures clear the field and move focus off it.
					if (mFailedAttempts >= 5) {
						closeSoftKeyboard(mInputText);
						
						mToolUtils.writeFLockoutPeriod(true);
						showTimeoutDialog();
					} else {
						// 間違っていたら0に戻す
						mInputText.setText("");
						mInstructions.requestFocus();
						closeSoftKeyboard(mInputText);
					}
				}

				LogUtil.trace(TAG, "onClick", "--");
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// テキストは入力以外フォーカスが当たっていない
		mInstructions.requestFocus();
		closeSoftKeyboard(mInputText);
		return super.onTouchEvent(event);
	}

	final boolean closeSoftKeyboard(View input) {
		boolean result = false;
		InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Returns whether the input method actually hid a keyboard for the field's window.
		result = inputMethodManager.hideSoftInputFromWindow(input.getApplicationWindowToken(), 0);
		return result;
	}

	final void showTimeoutDialog() {

		// The attempt limit is formatted into the lockout message. It is the same 5 that the click
		// handler checks.
		int count = 5;
		String message = getString(ResourceIds.lockout_message, count);
		closeSoftKeyboard(mInputText);
		dialog = new AlertDialog.Builder(this)
				.setTitle(ResourceIds.lockout_title)
				.setMessage(message)
				.setPositiveButton(ResourceIds.lockout_close_button, new SharpSecretLoginCloseListener(this) ) // close
				.setNegativeButton(ResourceIds.lockout_reset_button, new SharpSecretLoginResetListener(this) ) // reset
				.setCancelable(false).create();
		dialog.show();
	}

	final void startSecretModeResetActivity() {
		Intent intent = new Intent();
		// The activity is addressed by the package named in PasswordStore.DATA_DIR_NAME and
		// SecretModeResetActivity's class name. This screen finishes so it is not left underneath.
		intent.setClassName(PasswordStore.DATA_DIR_NAME, SecretModeResetActivity.class.getName());
		startActivity(intent);
		finish();
	}
}
