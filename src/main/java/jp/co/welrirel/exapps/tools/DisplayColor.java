/*
 * Lets the user pick a display color pattern from a spinner, stores the choice through
 * BookViewSetting and previews it with a sample image. Each onResume rebuilds the spinner from a
 * string array, reads the stored color id and selects the matching entry. Later selections reach
 * saveViewColor through the item-selected listener. Spinner position i, color id mColorIds[i] and
 * sample drawable mImageIds[i] share one index. A failed write shows a single reused error dialog
 * whose message depends on whether storage was full.
 */
package jp.co.welrirel.exapps.tools;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteFullException;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.exapps.tools.sharp.common.BookSettingActivity;
import jp.co.welrirel.uiparts.dialog.CustomDialogBuilder;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ResourceIdsB;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

public class DisplayColor extends BookSettingActivity {
    private final static String TAG = "DisplayColor";
    /**
     * Index into mColorIds that is used before the stored color is known.
     */
    private final static int DEFAULT_COLOR_INDEX = 0;
    /**
     * Set true only when a write fails with SQLiteFullException, which picks the storage-full
     * message; it is cleared after the dialog is shown, so a later failure falls back to the
     * generic message.
     */
    private boolean mDialogType;
    private BookViewSetting mKJFBookSetting;
    private String[] mPatternNames = null;
    /**
     * Index of the color currently stored; saveViewColor skips a write to this same index.
     */
    int mCurrentIndex = -1;
    Spinner mSpinner;
    //コントロール
    private ImageView mImageText;

    //アダプター
    private ArrayAdapter mPatternAdapter;
    private Integer[] mImageIds = {
            DrawableIds.color_sample_0
            , DrawableIds.color_sample_1
            , DrawableIds.color_sample_2
            , DrawableIds.color_sample_3
            , DrawableIds.color_sample_4
            , DrawableIds.color_sample_5
            , DrawableIds.color_sample_6
            , DrawableIds.color_sample_7
    };
    /**
     * Color ids written to the setting. Position i here matches spinner entry i and mImageIds[i],
     * and the array's length caps how many pattern names are shown.
     */
    private Integer[] mColorIds = {0, 1, 2, 3, 4, 5, 6, 7};


    private AdapterView.OnItemSelectedListener mMenuItemClickListener = new DisplayColorItemSelectedListener(
            this);

    private AlertDialog mDialog;

    /**
     * Builds the non-cancelable error dialog; each caller sets the message before showing it.
     */
    private AlertDialog createDialog() {
        AlertDialog dialog;
        dialog = new CustomDialogBuilder(DisplayColor.this)
                .setTitle(getString(ResourceIds.error_dialog_title))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(ResourceIds.dialog_ok), new DisplayColorClickListener(this))
                .setCancelable(false).create();
        dialog.setOnDismissListener(new DisplayColorDismissListener(this));
        return dialog;
    }

    private void initialize() {
        String[] patterns = getResources().getStringArray(ResourceIdsB.display_color_patterns);
        // Only as many names as there are color ids are used, so an array of 10 names would show
        // just the first 8.
        int length = patterns.length;
        if (length > mColorIds.length) {
            length = mColorIds.length;
        }
        if (length != 0) {
            mPatternNames = new String[length];
            for (int i = 0; i < length; i++) {
                mPatternNames[i] = patterns[i];
            }
        }
        // コントロールをオブジェクトに設定
        mSpinner = (Spinner) getViewById(ViewIds.color_spinner);
        mImageText = (ImageView) getViewById(ViewIds.color_sample_image);
        // スピナ用アダプタ設定
        mPatternAdapter = new ArrayAdapter<String>(this, LayoutIds.spinner_item,
                mPatternNames);
        mPatternAdapter.setDropDownViewResource(LayoutIds.spinner_dropdown_item);

        mSpinner.setAdapter(mPatternAdapter);
        //スピナの初期位置
        mCurrentIndex = mColorIds[DEFAULT_COLOR_INDEX];
        // The stored color id is mapped back to a spinner position below.
        int  i = mKJFBookSetting.getViewColor();
        LogUtil.debug(TAG, "call the method \"getViewColor\". ---return:", i);
        if (mPatternNames.length > 0) {
            int index = -1;
            // Scans every position and keeps the last one whose color id equals the stored value;
            // with no match, the spinner and preview keep their defaults.
            for(int j = 0; j < mPatternNames.length; j++){
                if(mColorIds[j] == i) {
                    index = j;
                }
            }
            if (index != -1) {
                mCurrentIndex = index;
                mSpinner.setSelection(index);
                setImageTextColors(index);
            }
        }



        // The listener is attached only after the initial selection has been set.
        mSpinner.setOnItemSelectedListener(mMenuItemClickListener);
    }

    /**
     * Writes the color for spinner position index, ignoring positions past the name list and the
     * one already stored. On success the current index and preview move to the new position;
     * otherwise the error dialog is shown and mCurrentIndex keeps its old value.
     */
    final void saveViewColor(int index) {
        if(index >= mPatternNames.length || mCurrentIndex == index) {
            return;
        }
        boolean result = false;
        try {
            // result stays false if either catch runs, which routes the call to the error dialog.
            result = mKJFBookSetting.setViewColor(mColorIds[index]); // 文字色，背景色をセット
            LogUtil.debug(TAG,
                    "call the method \"setViewColor\". ---param:",
                    mColorIds[index], "  return:", result);
        } catch (SQLiteFullException e) {
            mDialogType = true;
            LogUtil.error(TAG, e, new Object[]{"KJFBookViewSetting.setViewColor(),Exception:"});
        } catch (Exception e) {
            LogUtil.error(TAG, e,
                    new Object[]{"KJFBookViewSetting.setViewColor(),Exception:"});
        }
        if (result) {
            mCurrentIndex = index;
            setImageTextColors(index);
        } else {
            if (mDialog == null) {
                mDialog = createDialog();
            }
            if (mDialogType) {
                mDialog.setMessage(getString(ResourceIds.error_storage_full));
            } else {
                mDialog.setMessage(getString(ResourceIds.error_setting_failed));
            }
            mDialogType = false;
            mDialog.show();
        }
    }

    final void setImageTextColors(final int index) {
        // A position outside the drawable table leaves the preview unchanged.
        if(index >= mImageIds.length || index <= -1) {
            return;
        }
        mImageText.setImageResource(mImageIds[index]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that initialize, run from onResume, can read the stored color.
        mKJFBookSetting = new BookViewSetting(this);
        setBody(LayoutIds.display_color);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != mDialog && mDialog.isShowing()){
            mDialog.dismiss();
        }
        mDialog = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the stored color is re-read and the spinner rebuilt whenever
        // the screen returns to the foreground.
        initialize();
    }

}
