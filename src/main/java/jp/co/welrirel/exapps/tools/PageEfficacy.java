/*
 * A screen for the page effect setting, with a radio group and a preview image. Three parallel
 * arrays share positions. mEfficacyIds holds the stored value, mImageIds the preview and
 * mButtonIds the radio button. For example, stored value 3 is position 1, with image iN and button
 * cv. On every resume, initialize reads getPageEffect, finds its position, shows the preview and
 * checks the button. Checked changes go to a PageEfficacyCheckedListener built with this activity.
 */
package jp.co.welrirel.exapps.tools;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteFullException;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RadioGroup;

import java.util.Arrays;

import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.exapps.tools.sharp.common.BookSettingActivity;
import jp.co.welrirel.uiparts.dialog.CustomAlertDialogBuilder;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

/**
 * ページ効果の設定を行う.
 */
public class PageEfficacy extends BookSettingActivity {

    /** ページ効果のデフォルト値 */
    private static final int DEFAULT_EFFICACY_ID = 3;

    /** タグ. */
    private static final String TAG = "PageEfficacy";

    /** 書籍ビュー設定．. */
    BookViewSetting mKJFBookSetting;

    /** イメージデータを保持する */
    Integer[] mImageIds = new Integer[] {
            DrawableIds.iM,
            DrawableIds.iN,
            DrawableIds.iO };
    
    /** イメージとラジオボタンの関連付け */
    Integer[] mEfficacyIds = new Integer[] { 1, 3, 2 };
    
    /** ラジオボタン */
    Integer[] mButtonIds = new Integer[] {
            ViewIds.cu,
            ViewIds.cv,
            ViewIds.cw};
    
    /** エラーダイアログ に使用*/
    AlertDialog mDialog;
    
    /** ダイアログタイプ true:空き容量不足,false:その他*/
    boolean mDialogType;
    
    /** ラジオボタン */
    private RadioGroup mRadioGroup;
    
    /** イメージデータ */
    ImageView mImage;
    
    /**
     * A position in mEfficacyIds rather than a stored value; for the default 3 it is 1.
     */
    int mPreIndex = 0;
    
    /**
     * onCreate.
     * 
	 * @param savedInstanceState
	 *            savedInstanceState
     */
    public void onCreate(Bundle savedInstanceState) {

        // mOnChangeListener, a field initializer, already exists here because field initializers
        // run at construction, before onCreate.
        super.onCreate(savedInstanceState);

        //レイアウトセット
        setBody(LayoutIds.am);
        
        /* 表示部品の初期化 */
        mKJFBookSetting = new BookViewSetting(this);
        mRadioGroup = (RadioGroup)getViewById(ViewIds.bh);
        mImage      = (ImageView)getViewById(ViewIds.bl);
    	
        
        // Registered before onResume, so the check made in initialize is also delivered to this
        // listener.
        mRadioGroup.setOnCheckedChangeListener(mOnChangeListener);
        
    }

    /**
     * ラジオボタンのチェック変更イベントリスナ.
     */
    private RadioGroup.OnCheckedChangeListener mOnChangeListener = new PageEfficacyCheckedListener(this);
    
    /**
     * エラーダイアログを作成する
     * 
     */
    final AlertDialog createDialog(){
        
        // The dialog is not cancelable, so the back key does not close it; it closes through the
        // positive button's listener.
        AlertDialog dialog = new CustomAlertDialogBuilder(this)
        .setTitle(getString(ResourceIds.jv))
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(getString(ResourceIds.kP), new PageEfficacyClickListener(this))
        .setCancelable(false)
        .create();
        
        // Dismissal is reported to PageEfficacyDismissListener, which receives this activity.
        dialog.setOnDismissListener(new PageEfficacyDismissListener(this));
        return dialog;
    }
    
    /**
     * ページ効果の設定値を表示する
     */
    private void initialize(){
        
        // If reading fails, the default 3 is kept and matched like a stored value, ending at
        // position 1.
        int pageEffectValue = DEFAULT_EFFICACY_ID;
        int pageEffect = -1;
        // indexOf compares with equals, so Integer 3 is found at position 1 of {1, 3, 2}.
        mPreIndex = Arrays.asList(mEfficacyIds).indexOf(Integer.valueOf(DEFAULT_EFFICACY_ID));
        try {
        	pageEffectValue = mKJFBookSetting.getPageEffect();
		} catch (SQLiteFullException e) {
			if (mDialog == null){
				// Built on the first failure and reused afterwards.
				mDialog = createDialog();
			}
			mDialog.setMessage(getString(ResourceIds.jt));
			// The full-storage message is set on every failure, since the dialog may have been
			// built by createDialog earlier.
			mDialog.show();
			LogUtil.error(TAG, e, "KJFBookViewSetting.getPageEffect(),Exception");
		} catch (Exception e) {
			LogUtil.error(TAG, e, "KJFBookViewSetting.getPageEffect(),Exception");
		}
        LogUtil.debug(TAG, "call the method \"getPageEffect\". ---return:",Integer.valueOf(pageEffectValue));
        for(int i=0; i< mEfficacyIds.length; i++){
            
            // The Integer element is unboxed and compared as a number. There is no break, so the
            // last match would win; the three values are distinct, so at most one matches.
            if (mEfficacyIds[i] == pageEffectValue){
                pageEffect = i;
            }
        }
        
        // An unknown stored value leaves the image and radio group untouched, and mPreIndex holds
        // the index of the default value.
        if (pageEffect != -1){
        	// Updated before mRadioGroup.check, so the listener call that check triggers can
        	// compare against the current position.
        	mPreIndex = pageEffect;
            // イメージを設定する
            mImage.setImageResource(mImageIds[pageEffect]);

            // ラジオボタンを設定する
            mRadioGroup.check(mButtonIds[pageEffect]);
        }

         
    }

    /**
     * onResume.
     */
    protected void onResume() {
        super.onResume();
        // Reading again on every resume shows a value changed elsewhere while this screen was in
        // the background.
        initialize();
    }
    
    /**
     * onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //エラーダイアログの削除
        if((mDialog != null) && (mDialog.isShowing())){
        	// A dialog left showing would outlive the destroyed activity's window; nulling the
        	// reference also makes the next failure build a new one.
        	mDialog.dismiss();
        }
        mDialog=null;
    }
}
