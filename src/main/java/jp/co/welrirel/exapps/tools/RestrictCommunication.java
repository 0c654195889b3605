/*
 * Stores a communication-restriction flag as a boolean in a private SharedPreferences file. A
 * static getter lets any Context read it. The screen shows the flag on a slider toggle loaded in
 * onResume. Toggle changes arrive in onStateChanged. They are saved only when they differ from the
 * stored value and the back key has not yet been released. On back-key release, a pending
 * difference is saved first, and then isBackKeyUp is set so that later callbacks save nothing.
 */
package jp.co.welrirel.exapps.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import jp.co.welrirel.exapps.tools.sharp.common.BookSettingActivity;
import jp.co.welrirel.exapps.tools.view.CheckStateListener;
import jp.co.welrirel.exapps.tools.view.SliderCheckBox;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;

/**
 * 通信制限設定画面.
 *
 */
public class RestrictCommunication extends BookSettingActivity implements CheckStateListener {

	/** Restrict通信制限設定値. */
	private static final String RESTRICTED = "Restricted";
	/** Restrict通信制限設定値の名前. */
	private static final String RESTRICTED_SETTING_NAME = "RestrictedSetting";

	/** Summary. */
	private TextView mSummary;
	/** オンオフボタン. */
	private SliderCheckBox mButtonView;
	/** バックキーが押されたらtrue. */
	private boolean isBackKeyUp = false;

	/**
	 * 通信制限設定値 取得.
	 * @param context コンテキスト
	 * @return 設定値
	 */
	public static boolean getRestricted(Context context) {
		// With MODE_PRIVATE the file is readable only by this app; a missing key reads as false.
		SharedPreferences sharedPreferences = context.getSharedPreferences(RESTRICTED_SETTING_NAME, Context.MODE_PRIVATE);
		boolean enable = false;
		if (sharedPreferences != null) {
			enable = sharedPreferences.getBoolean(RESTRICTED, false);
		}
		return enable;
	}

	/**
	 * 通信制限設定変更.
	 * @param context コンテキスト
	 * @param enable 設定情報
	 * @return 成否
	 */
	static boolean setRestricted(Context context, boolean enable) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(RESTRICTED_SETTING_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(RESTRICTED, enable);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	/**
	 * onCreate.
	 * @param savedInstanceState savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// レイアウトセット
		setBody(LayoutIds.az);

		// オンオフボタン設定
		mButtonView = (SliderCheckBox) getViewById(ViewIds.q);
		// This activity, as a CheckStateListener, is passed to the slider, so its changes arrive
		// in onStateChanged.
		mButtonView.setOnSeekBarChangeListener(this);

		mSummary = (TextView) getViewById(ViewIds.z);
		// The summary is set from a string resource id once, at creation.
		mSummary.setText(ResourceIds.jS);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Backボタンが押された場合
			// 変更有りの場合は処理
			if (getRestricted(this) != mButtonView.isChecked()) {
				// Called while isBackKeyUp is still false, so onStateChanged's guard lets the save
				// through.
				onStateChanged(mButtonView.isChecked());
			}

			// バックキーがあがるときに前にセーブした値と違う場合は、設定変更する
			isBackKeyUp = true;
		}
		// The superclass handles the back key after the value has been saved.
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * onResume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// デフォルト値表示
		boolean enable = getRestricted(this);
		// The checked state is loaded from storage; a state-change callback for this value matches
		// the stored one and writes nothing.
		mButtonView.setChecked(enable);
		// バックキーが押されたときを知らせる変数の初期化
		isBackKeyUp = false;
	}

	/**
	 * A write happens only when the value differs and back has not been released. For example,
	 * stored false, enabled true and isBackKeyUp false writes true; the same call after back
	 * release writes nothing.
	 */
	@Override
	public void onStateChanged(boolean enabled) {
		// バックキーが押されたとき、またはチェックに変更がなければ、設定しない
		if (getRestricted(this) != enabled && !isBackKeyUp) {
			// 通信制限設定を保存する
			setRestricted(this, enabled);
		}
	}
}
