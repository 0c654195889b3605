/*
 * A settings screen with a radio group that reads an integer from BookViewSetting.getCharSpacing
 * on every resume and checks the matching button. When the user checks another button, the
 * button's tag is mapped to 0 or 1. The value is written back only if it differs from mPreIndex,
 * the last value known to be stored. If the write fails, one lazily built error dialog is shown.
 * Its message depends on whether the failure was a SQLiteFullException.
 */
package jp.co.welrirel.exapps.tools;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteFullException;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.exapps.tools.sharp.common.BookSettingActivity;
import jp.co.welrirel.uiparts.dialog.CustomAlertDialogBuilder;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * 画像サイズ.
 */
public class ImageSize extends BookSettingActivity implements
		RadioGroup.OnCheckedChangeListener {
	/** タグ. */
	private static final String TAG = "ImageSize";
	/** 書籍ビュー設定．. */
    private BookViewSetting mBookSetting;
	/** エラーダイアログ. */
	private AlertDialog mDialog;
	/** エラーダイアログタイプ. true:空き容量不足,false:その他 */
	private boolean mDialogType;
	/** グループ. */
	private RadioGroup mRadioGroup;
	/** ボタン. */
	private RadioButton mRadioButton;
	/**
	 * Last value read from or successfully written to the setting. Comparing against it keeps a
	 * programmatic check of the stored value from causing a write.
	 */
	int mPreIndex = 0;

	/**
	 * onCreate.
	 * 
	 * @param bundle
	 *            savedInstanceState
	 */
	@Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        //レイアウトセット
    	setBody(LayoutIds.ak);

        mBookSetting = new BookViewSetting(this);
        //初期化
		mRadioGroup = (RadioGroup) getViewById(ViewIds.bh);
		// The listener is attached here, before initView runs in onResume, so the setChecked call
		// made there also reaches onCheckedChanged.
		mRadioGroup.setOnCheckedChangeListener(this);
        
    }
	
	/**
	 * onResume.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        //デフォルト値表示
		initView();
	}
	
	/**
	 * onDestroy.
	 */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //エラーダイアログの削除
        if((mDialog != null) && (mDialog.isShowing())){
        	// Dismissing a dialog that is still showing keeps its window from outliving the
        	// activity.
        	mDialog.dismiss();
        }
        mDialog=null;
    }
	
	/**
	 * デフォルト画像サイズ値の表示設定
	 */
    private void initView(){
        //デフォルト画像サイズ値を取得する
        mPreIndex = 1;
        /* デフォルト画像サイズ値の表示設定 */
        int charSpacing = mBookSetting.getCharSpacing();
        LogUtil.debug(TAG, "Call KJFBookViewSetting.getPictureSize(), Return:",String.valueOf(charSpacing));
        // Set before setRadioButtonIndex, so the onCheckedChanged it triggers finds no difference
        // and writes nothing.
        mPreIndex = charSpacing;
        setRadioButtonIndex(charSpacing);
    }
	
    /**
     * 画像サイズ値の表示設定.
     * @param index 値
     */
	final void setRadioButtonIndex(int index) {
		// Only 1 selects the second button; 0 and every other value, negatives included, select
		// the first.
		switch (index) {
		case 0:
			mRadioButton = (RadioButton)getViewById(ViewIds.ct);
			break;
		case 1:
			mRadioButton = (RadioButton)getViewById(ViewIds.fe);
			break;
		default:
			mRadioButton = (RadioButton)getViewById(ViewIds.ct);
			break;
		}

		 // Checking a button inside the RadioGroup unchecks the others and notifies the group's
		 // listener.
		 mRadioButton.setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		RadioButton radioButton = (RadioButton) group.findViewById(checkedId);

		// The checked button's tag holds the number as text; a non-numeric tag would make
		// Integer.valueOf throw NumberFormatException.
		Integer value = Integer.valueOf(radioButton.getTag().toString());
		int charSpacing = 0; 
		// Any tag other than 0 counts as 1, e.g. a tag of "2" stores 1.
		if (value == 0) {
			charSpacing = 0; 
		} else {
			charSpacing = 1; 
		}

		if (mPreIndex != charSpacing) {
			boolean ret = false;
			try {
				/* 画像サイズ保存 */
				ret = mBookSetting.setCharSpacing(charSpacing);
			} catch (SQLiteFullException e) {
				// This flag chooses the full-storage message for the dialog below; it is cleared
				// again after use.
				mDialogType = true;
				LogUtil.error(TAG, e, "KJFBookViewSetting.setPictureSize(),Exception");
			} catch (Exception e) {
				LogUtil.error(TAG, e, "KJFBookViewSetting.setPictureSize(),Exception");
			}
			// ret stays false when either exception is caught, so every failure takes the dialog
			// branch.
			LogUtil.debug(TAG, "Call KJFBookViewSetting.setPictureSize(),Param:",Integer.valueOf(charSpacing),",Return:",String.valueOf(ret));
			if (!ret) {
				// エラーダイアログを表示する
				if (mDialog == null) {
					// Built once and reused; only its message is replaced on each failure.
					mDialog = createDialog();
				}
				if(mDialogType){
					mDialog.setMessage(getString(ResourceIds.jt));
				}else{
					mDialog.setMessage(getString(ResourceIds.ju));
				}
				// Cleared so that a later failure of another kind shows the general message.
				mDialogType = false;
				mDialog.show();
			} else {
				// Only a successful write advances mPreIndex. After a failure the radio group
				// shows the new button while mPreIndex keeps the old value.
				mPreIndex = charSpacing;
			}
		}
	}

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
        .setPositiveButton(getString(ResourceIds.kP), new ImageSizeClickListener(this))
        .setCancelable(false)
        .create();
        // With setCancelable(false) the back key does not close the dialog, so it closes through
        // its button and this dismiss listener.
        dialog.setOnDismissListener(new ImageSizeDismissListener(this));
        return dialog;
    }

}
