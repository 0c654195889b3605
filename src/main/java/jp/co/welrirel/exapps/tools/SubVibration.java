/*
 * Shows an on/off slider for vibration and keeps it in step with the value BookViewSetting stores.
 * onResume reads the stored value into the slider. onStateChanged writes user changes back and
 * shows an error dialog on failure. Releasing the back key writes a pending difference once and
 * then blocks further writes until the next resume.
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
import jp.co.welrirel.uiparts.dialog.CustomDialogBuilder;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * バイブレーション設定画面です。
 * 
 */
public class SubVibration extends BookSettingActivity implements  CheckStateListener{
	private static final String TAG = "SubVibration";
	 private BookViewSetting mBookSetting;
	 private AlertDialog mDialog;
	 /**
	  * True when the last write failed with SQLiteFullException; it selects the storage-full
	  * message and is reset after that dialog is shown.
	  */
	 private boolean mDialogType;
	
	SliderCheckBox mButtonView;
	/**
	 * The slider value last read or successfully written.
	 */
	boolean mPreValue = true;
	/**
	 * Set when back is released so state changes during the exit are not written. onResume clears
	 * it.
	 */
	private boolean isBackKeyUp = false;
	private TextView mSummary;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setBody(LayoutIds.sub_vibration);
        mBookSetting = new BookViewSetting(this);
        mButtonView = (SliderCheckBox) getViewById(ViewIds.slider_check_box);
        mButtonView.setOnSeekBarChangeListener(this);

        mSummary = (TextView) getViewById(ViewIds.summary);
        mSummary.setText(ResourceIds.vibration_summary);

	}

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

	@Override
	protected void onResume() {
		
		super.onResume();
		boolean value;
		try {
			value = mBookSetting.getVibration();
		} catch (SQLiteFullException e) {
			if (mDialog == null) {
				mDialog = createDialog();
			}
			mDialog.setMessage(getString(ResourceIds.storage_full_message));
			mDialog.show();
			// A failed read falls back to vibration on, so the slider shows checked.
			value = true;
			LogUtil.error(TAG, e, "KJFBookViewSetting.getVibration(),Exception");
		} catch (Exception e) {
			LogUtil.error(TAG, e, "KJFBookViewSetting.getVibration(),Exception");
			value = true;
		}
		LogUtil.debug(TAG, "Call KJFBookViewSetting.getVibration(), Return:", value);
		mPreValue = value;
		mButtonView.setChecked(value);
		isBackKeyUp = false;
	}

    @Override
    public void onStateChanged(boolean value) {
		boolean result;
		try {
			// A write is skipped when the stored value already matches, and skipped after back was
			// released.
			if (mBookSetting.getVibration() == value || isBackKeyUp) {
				return;
			}
			result = mBookSetting.setVibration(value);
		} catch (SQLiteFullException e) {
			mDialogType = true;
			result = false;
			LogUtil.error(TAG, e, "KJFBookViewSetting.setVibration(),Exception");
		} catch (Exception e) {
			result = false;
			LogUtil.error(TAG, e, "KJFBookViewSetting.setVibration(),Exception");
		}
		LogUtil.debug(TAG, "Call KJFBookViewSetting.setVibration(),Param:", value, ",Return:", result);
		// A failed write leaves mPreValue unchanged. The dialog message tells a full storage apart
		// from other failures.
		if (result == false) {
			if (mDialog == null) {
				mDialog = createDialog();
			}
			if (mDialogType) {
				mDialog.setMessage(getString(ResourceIds.storage_full_message));
			} else {
				mDialog.setMessage(getString(ResourceIds.setting_error_message));
			}
			mDialogType = false;
			mDialog.show();
		} else {
			mPreValue = value;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    
	     switch(keyCode) { 
                case KeyEvent.KEYCODE_BACK: 
                    // Writes the slider's state if it differs from the stored value. isBackKeyUp
                    // is set after this call, so that one write still happens.
                    if (mBookSetting.getVibration() != mButtonView.isChecked()) {
                        onStateChanged(mButtonView.isChecked());
                    }
                    isBackKeyUp = true;
		            break; 
              }
           return super.onKeyUp(keyCode, event);
    }
    
	/**
	 * アラートダイアログを作成する
	 */
	private AlertDialog createDialog() {
		// Builds a non-cancelable error dialog. Callers set its message before showing it.
		AlertDialog dialog = new CustomDialogBuilder(this)
	    	.setTitle(getString(ResourceIds.error_dialog_title))
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(getString(ResourceIds.positive_button),	new SubVibrationClickListener(this))
	    	.setCancelable(false)
	    	.create();

		dialog.setOnDismissListener(new SubVibrationDismissListener(this));
	
		return dialog;
	}
}
