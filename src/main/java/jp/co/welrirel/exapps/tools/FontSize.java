/*
 * Previews and stores the book font size through a seek bar whose progress is the size minus the
 * minimum font size. onCreate sizes the bar from BookViewSetting's limits. onResume reads the
 * stored size, positions the bar and sets the sample's text size and typeface. Dragging updates
 * only the preview; the size is written when tracking stops or when the back key is released, and
 * after that isBackKeyUp blocks writes until the next resume. A failed write shows one reused
 * error dialog.
 */
package jp.co.welrirel.exapps.tools;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.exapps.tools.sharp.common.BookSettingActivity;
import jp.co.welrirel.uiparts.dialog.CustomDialogBuilder;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

public class FontSize extends BookSettingActivity implements SeekBar.OnSeekBarChangeListener {
    private final static String TAG = "FontSize";
    BookViewSetting mBookSetting;
    TextView mTextView = null;
    SeekBar mSeekBar;
    /**
     * True after a write hit SQLiteFullException; it selects the storage-full message and is
     * cleared once the dialog is shown.
     */
    private boolean mDialogType;
    private AlertDialog mDialog;
    /**
     * Set on back release so that a later stop-tracking callback does not write; reset in
     * onResume.
     */
    private boolean isBackKeyUp = false;

    /**
     * Last size known to be stored, set on resume and after each successful write.
     */
    int mPreFontSize = 20;

    private AlertDialog createDialog() {
        AlertDialog dialog;
        dialog = new CustomDialogBuilder(FontSize.this)
                .setTitle(getString(ResourceIds.error_dialog_title))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(ResourceIds.dialog_ok), new FontSizeClickListener(this))
                .setCancelable(false).create();
        dialog.setOnDismissListener(new FontSizeDismissListener(this));
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBody(LayoutIds.font_size);

        // ViewIDを設定
        mTextView = (TextView) getViewById(ViewIds.font_size_sample);
        mSeekBar = (SeekBar) getViewById(ViewIds.font_size_seekbar);
        mSeekBar.setOnSeekBarChangeListener(this);
        // KJFオブジェクトを作成
        mBookSetting = new BookViewSetting(this);
        // 最大文字サイズ
        mSeekBar.setMax(mBookSetting.getMaxFontSize() - mBookSetting.getMinFontSize());
        mSeekBar.setSecondaryProgress(mBookSetting.getMaxFontSize() - mBookSetting.getMinFontSize());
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
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Saves the current bar position before the flag below blocks writes.
            onStopTrackingTouch(mSeekBar);
            isBackKeyUp = true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // ユーザーがつまみを動かした場合、プレビュー更新
        if (fromUser) {

            // Only user drags change the preview, in pixels: progress 12 with a minimum of 10
            // shows 22 px text.
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    mBookSetting.getMinFontSize() + progress);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Used if reading the stored size throws.
        int defSize = mBookSetting.getDefaultFontSize();
        int fontSize = defSize;
        try {
            fontSize = mBookSetting.getFontSize();
        } catch (SQLiteFullException e) {
            if (mDialog == null) {
                mDialog = createDialog();
            }
            mDialog.setMessage(getString(ResourceIds.error_storage_full));
            mDialog.show();
            LogUtil.error(TAG, e, new Object[]{"KJFBookViewSetting.getCharctorSize(),Exception"});
        } catch (Exception e) {
            LogUtil.error(TAG, e, new Object[]{"KJFBookViewSetting.getCharctorSize(),Exception"});
        }
        LogUtil
                .debug(TAG, "Call KJFBookViewSetting.getCharctorSize()," +
                        " Return:", String.valueOf(fontSize));
        mPreFontSize = fontSize;
        // A programmatic setProgress is not from the user, so the preview size is set directly on
        // the next line.
        mSeekBar.setProgress(fontSize - mBookSetting.getMinFontSize());
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        Typeface[] mTypeFaces = mBookSetting.getTypefaces(null);
        // The sample always uses the first typeface in the array.
        mTextView.setTypeface(mTypeFaces[0]);
        isBackKeyUp = false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // スクロールバーの位置から文字サイズを抽出
        int fontSize = seekBar.getProgress() + mBookSetting.getMinFontSize();

        boolean result = false;
        try {
            // Compares with the size currently stored, not with mPreFontSize. An equal size or a
            // released back key returns with no write and no dialog.
            if (mBookSetting.getFontSize() != fontSize && !isBackKeyUp) {
                result = mBookSetting.setFontSize(fontSize);
            } else {
                return;
            }
        } catch (SQLiteFullException e) {
            mDialogType = true;
            LogUtil.error(TAG, e, new Object[]{"KJFBookViewSetting.setCharctorSize(),Exception"});
        } catch (Exception e) {
            LogUtil.error(TAG, e, new Object[]{"KJFBookViewSetting.setCharctorSize(),Exception"});
        }
        LogUtil.debug(TAG, "Call KJFBookViewSetting.setCharctorSize(),Param:",
                fontSize, ",Return:", String.valueOf(result));
        // result stays false when either catch ran, so both kinds of exception reach the dialog.
        if (!result) {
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
        } else {
            // 新規追加fontSizeを保管
            mPreFontSize = fontSize;
        }

    }

}
