/*
 * A screen with a slider toggle for the ruby display setting stored in BookViewSetting. onResume
 * reads getRuby, shows it, and clears isBackKeyUp. onStateChanged saves a value only when it
 * differs from the stored one and back has not been released. On back-key release, a pending
 * difference is saved before the flag is set. If a save fails, a lazily built error dialog is
 * shown. Its message depends on whether the failure was a SQLiteFullException.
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
import jp.co.welrirel.uiparts.dialog.CustomAlertDialogBuilder;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * ルビ表示.
 */
public class RubyDisplay extends BookSettingActivity implements CheckStateListener {

	/** タグ. */
	private static final String TAG = "RubyDisplay";

	/** 書籍ビュー設定．. */
    private BookViewSetting mBookSetting;

	/** Summary. */
	private TextView mSummary;

	/** ダイアログ. */
	private AlertDialog mDialog;

	/** 前回保存した値. */
	boolean mPreValue = true;

	/** ダイアログタイプ true:空き容量不足,false:その他. */
	private boolean mDialogType;
	
	/** バックキーが押されたらtrue. */
	private boolean isBackKeyUp = false;
	
	/** オンオフボタン. */
	SliderCheckBox mButtonView;
	
	
    /**
     * エラーダイアログを作成する.
     * 
     * @return ダイアログ
     */
    private AlertDialog createDialog() {
    
        /* エラーダイアログを作成する */
        AlertDialog dialog = new CustomAlertDialogBuilder(this)
        .setTitle(getString(ResourceIds.jv))
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(getString(ResourceIds.kP), new RubyDisplayClickListener(this))
        .setCancelable(false)
        .create();
        
        // setCancelable(false) keeps the back key from closing the dialog; closing is reported to
        // RubyDisplayDismissListener.
        dialog.setOnDismissListener(new RubyDisplayDismissListener(this));
        
        return dialog;
    }

	/**
	 * onCreate.
	 * 
	 * @param savedInstanceState
	 *            savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		//レイアウトセット
    	setBody(LayoutIds.az);
 
    	/* 表示部品の初期化 */
        mBookSetting = new BookViewSetting(this);

		mButtonView = (SliderCheckBox) getViewById(ViewIds.q);

		// The activity, as a CheckStateListener, receives the toggle's changes in onStateChanged.
		mButtonView.setOnSeekBarChangeListener(this);
		mSummary = (TextView) getViewById(ViewIds.z);
		// The summary text is set from a string resource id once, at creation.
		mSummary.setText(ResourceIds.jj);
	}

	/**
	 * onDestroy.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
        //エラーダイアログの削除
        if((mDialog != null) && (mDialog.isShowing())){
        	// Dismissed so no dialog outlives the activity; nulling the reference makes the next
        	// failure build a new one.
        	mDialog.dismiss();
        }
        mDialog=null;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//Backボタンが押された場合
			//変更有りの場合は処理
			if(mBookSetting.getRuby() !=  mButtonView.isChecked()) {
				// Called before isBackKeyUp is set, so the early-return guard in onStateChanged
				// does not block this save.
				onStateChanged(mButtonView.isChecked());
			}
			
			//バックキーがあがるときに前にセーブした値と違う場合は、設定変更する
			isBackKeyUp = true;
		}
		// The superclass handles the back key after any pending save.
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * onResume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// デフォルト値表示
		boolean value = mBookSetting.getRuby();
		LogUtil.debug(TAG, "Call KJFBookViewSetting.getRuby(), Return:",Boolean.valueOf(value));

		// Records the value as read, before the toggle is updated.
		mPreValue = value;
		// If this triggers onStateChanged, the value equals the stored one and the method returns
		// without writing.
		mButtonView.setChecked(value);
		//バックキーが押されたときを知らせる変数の初期化
		isBackKeyUp = false;
	}

	@Override
	public void onStateChanged(boolean enabled) {
		// ルビ設定を保存する
		boolean ret = false;
		// getRuby is called inside the try, so an exception from reading is handled like one from
		// writing and ends in the error dialog.
		try {
			//バックキーが押されたとき、またはチェックに変更がなければ、設定しない
			if (mBookSetting.getRuby() == enabled || isBackKeyUp) {
				// Returning here skips the log line and the dialog, so an unchanged value or a
				// released back key leaves no trace.
				return;
		    }
			// ルビ設定
			ret = mBookSetting.setRuby(enabled);
		} catch (SQLiteFullException e) {
			// This flag selects the full-storage message below.
			mDialogType = true;
			LogUtil.error(TAG, e, "KJFBookViewSetting.setRuby(),Exception");
		} catch (Exception e) {
			LogUtil.error(TAG, e, "KJFBookViewSetting.setRuby(),Exception");
		}
		LogUtil.debug(TAG, "Call KJFBookViewSetting.setRuby(),Param:",Boolean.valueOf(enabled),",Return:",Boolean.valueOf(ret));
		// ret is false both after a caught exception and when setRuby itself returns false.
		if (!ret) {
			// エラーダイアログを表示する
			if (mDialog == null) {
				// Built on the first failure and reused afterwards; only its message changes.
				mDialog = createDialog();
			}
			if(mDialogType){
				mDialog.setMessage(getString(ResourceIds.jt));
			}else{
				mDialog.setMessage(getString(ResourceIds.ju));
			}
			// Reset so that a later failure of another kind shows the general message.
			mDialogType = false;
			mDialog.show();
		} else {
			// Only a successful save updates mPreValue.
			mPreValue = enabled;
		}
	}
}
