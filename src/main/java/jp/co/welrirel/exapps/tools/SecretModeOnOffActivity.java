/*
 * Shows a slider that turns secret mode on or off and stores the choice through BookViewSetting.
 * onCreate builds the layout and registers this activity as the slider's CheckStateListener.
 * onResume reads the stored mode, keeps it in mPreIndex as the baseline and sets the slider to
 * match. onStateChanged writes a new state only when it differs from that baseline and the back
 * key has not yet been released, then moves the baseline on success or shows the shared error
 * dialog on failure.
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
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * シークレットモードのON/OFF制御を行う.
 *
 *
 */
public class SecretModeOnOffActivity extends BookSettingActivity implements CheckStateListener {

    /** ロギング用タグ */
    private static final String TAG = "SecretModeOnOffActivity";

    /** SQLiteFullException */
    private boolean mDialogType;

    /** Setting機能を持つ_SDK */
    private BookViewSetting mKJFBookSetting;

    /** シークレットモードチェックボタン. */
    SliderCheckBox mSecretModeButton;
    /** シークレットモード文字テキスト */
    private TextView mSecretModeText;

    
    /** シークレットモード状態フラグ. true:シークレットモードＯＮ false:シークレットモードＯＦＦ */
    private boolean mSecretModeFlag = false;
    /** エラー用ダイアログ */
    private AlertDialog mDialogError = null;
    
    /** 変更前スライダー状態 */
    boolean mPreIndex = false;
    /** 戻るキー押下フラグ. */
    private boolean isBackKeyUp = false;
	
    /**
     * エラーダイアログを生成する.
     *
     * @return エラーダイアログ
     */
    private AlertDialog createErrorDialog() {

        // The dialog is built with no message, so every caller sets one before showing it. Because
        // it cannot be cancelled, only its positive button closes it.
        return new AlertDialog.Builder(this).setTitle(getString(ResourceIds.dialog_title_error))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setPositiveButton(
                                                getString(ResourceIds.ok),
                                                new SecretModeOnOffClickListener(this))
                                            .setCancelable(false).create();
    }

    
    /**
     * 初期化処理を行う.
     *
     */
    private void init() {
        
        /* Setting機能を持つクラス生成 */
        mKJFBookSetting = new BookViewSetting(this);
    
        /* シークレットモードチェックボタンの取得 */
        mSecretModeButton = (SliderCheckBox) getViewById(ViewIds.secret_mode_onoff);
        // From here on, each slider change reaches onStateChanged on this activity.
        mSecretModeButton.setOnSeekBarChangeListener(this);

        /* シークレットモード文字変更 */
        mSecretModeText = (TextView)getViewById(ViewIds.secret_mode_text);
        mSecretModeText.setText(ResourceIds.msg_secret_mode_text);

     }
    
    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        // レイアウトの生成
        setBody(LayoutIds.secret_mode_onoff);
    
        // init runs after setBody so that the views it looks up already exist in the new layout.
        this.init();
    }
   
	/** {@inheritDoc} */
    @Override
	protected void onDestroy() {
	    // A dialog still showing is dismissed before the activity's window goes away, so its
	    // window is not leaked.
	    if (mDialogError != null) {
    	    if (mDialogError.isShowing()) {
        		mDialogError.dismiss();
    	    }
	    }
		super.onDestroy();
	}

    /** {@inheritDoc} */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    
        /* 戻るキー押下時 */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
    
            /* 変更前スライダー状態と変更後スライダー状態が異なる場合 */
            if (mPreIndex != this.mSecretModeButton.isChecked()) {
    
                /* 変更後スライダー状態をアプリDB設定保持 */
                onStateChanged(this.mSecretModeButton.isChecked());
            }
			
			// The flag is set after the pending change has been saved, so back saves it once.
			// After that, onStateChanged ignores slider events until onResume clears the flag.
			// Example: baseline false, slider true, back released, onStateChanged(true) writes
			// true, then the flag turns on.
			isBackKeyUp = true;
    
        }
    
        // Normal back-key handling is left to the superclass.
        return super.onKeyUp(keyCode, event);
    }
    
	/** {@inheritDoc} */
    @Override
    protected void onResume() {
    
    super.onResume();

    /* 設定DBにあるシークレットモードを取得する. */
    try{
        // If this throws, mSecretModeFlag keeps its earlier value (false on the first resume), and
        // that value still becomes the baseline and the slider state below.
        mSecretModeFlag = mKJFBookSetting.getSecretMode();
    } catch (SQLiteFullException e){
    	// The error dialog is created once and then reused, here and in onStateChanged.
    	if (null == mDialogError) {
            /* システムエラー */
            mDialogError = createErrorDialog();
        }
    	mDialogError.setMessage(getString(ResourceIds.msg_sqlite_full_exception));
    	mDialogError.show();
        LogUtil.error(TAG, e, "KJFBookViewSetting.getSecretMode(),Exception");
    } catch (Exception e){
        // Other failures are only logged and show no dialog.
        LogUtil.error(TAG, e, "KJFBookViewSetting.getSecretMode(),Exception");
    }
    
    /* 変更前スライダー状態保持 */
    this.mPreIndex = mSecretModeFlag;

    /* シークレットモード状態に合わせてシークレットモードチェックボタン変更 */
    this.mSecretModeButton.setChecked(mSecretModeFlag);
	
	/* 戻るキー押下フラグ.*/
	isBackKeyUp = false;

    }

    /** {@inheritDoc} */
    @Override
    public void onStateChanged(boolean currentState) {
    	
        // 変更後スライダー状態をアプリDB設定保持 && 戻るキー押下でない場合
    	if (this.mPreIndex != currentState && !isBackKeyUp )
        {
    		// result starts false, so any exception below falls into the failure branch.
    		boolean result = false;
    		try{
		      result = mKJFBookSetting.setSecretMode(currentState);
		      
		      LogUtil.debug(TAG, "Call KJFBookViewSetting.setSecretMode(),"
		              + "Param:", currentState, ",Return:", String.valueOf(result));
    		} catch (SQLiteFullException e){
    			// Marks a storage-full failure so that the dialog shows the storage-full message
    			// instead of the internal-error one.
    			mDialogType = true;
    			LogUtil.error(TAG, e, "KJFBookViewSetting.setSecretMode(),Exception");
            } catch (Exception e){
                LogUtil.error(TAG, e, "KJFBookViewSetting.setSecretMode(),Exception");
    		}

            /* シークレットモード変更失敗 */
            if (result == false) {
    
                if (null == mDialogError) {
                    /* システムエラー */
                    mDialogError = createErrorDialog();
                }
                if(mDialogType){
                    mDialogError.setMessage(getString(ResourceIds.msg_sqlite_full_exception));
                } else{
                    mDialogError.setMessage(getString(ResourceIds.msg_internal_error));
                }
    			// The marker is cleared once the message is chosen, so a later failure of another
    			// kind shows the internal-error text.
    			mDialogType = false;
                mDialogError.show();
            /* シークレットモード変更成功 */    
            }else{
            	// The baseline moves only on success. After a failure it keeps the stored value,
            	// so the next change, or the back key, tries the write again.
            	this.mPreIndex = currentState;
            }
    	}
    }
}
