/*
 * Shows a slider check box bound to the fit-horizon setting in BookViewSetting and writes each
 * change back. onResume reads the stored flag, copies it into mPreIndex and sets the slider.
 * onStateChanged writes only when the new state differs from mPreIndex and the back key has not
 * been released. On back, onKeyUp first saves any pending difference and then sets isBackKeyUp,
 * which blocks further writes until the next onResume. Read and write failures share one error
 * dialog.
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

public class FitHorizonActivity extends BookSettingActivity implements CheckStateListener {
    private final static String TAG = "FitHorizonActivity";
    private TextView mSummaryText;
    SliderCheckBox mSliderCheckBox;
    private BookViewSetting mKJFBookSetting;
    /**
     * True only after a write failed with SQLiteFullException; it chooses the storage-full message
     * and is reset once the dialog is shown.
     */
    private boolean mDialogType;

    /**
     * Last value read from the setting; if the read throws, the previous value (false at first) is
     * used.
     */
    private boolean mFlag = false;
    private AlertDialog mDialogError = null;
    /**
     * Last value known to be stored. It changes only after a successful write, so after a failed
     * write the next differing state is tried again.
     */
    boolean mPreIndex = false;
    /**
     * Set once back is released so that callbacks while leaving do not write; cleared in onResume.
     */
    private boolean isBackKeyUp = false;

    /**
     * The caller sets the message before each show.
     */
    private AlertDialog createErrorDialog() {
        return new AlertDialog.Builder(this).setTitle(getString(ResourceIds.error_dialog_title))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(ResourceIds.dialog_ok), new FitHorizonClickListener(this))
                .setCancelable(false).create();
    }

    private void init() {
        mKJFBookSetting = new BookViewSetting(this);
        mSliderCheckBox = (SliderCheckBox) getViewById(ViewIds.fit_horizon_slider);
        // Registers this activity as the slider's listener.
        mSliderCheckBox.setOnSeekBarChangeListener(this);
        int fitHorizon = ResourceIds.fit_horizon_summary;
        mSummaryText = (TextView) getViewById(ViewIds.summary_text);
        mSummaryText.setText(fitHorizon);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBody(LayoutIds.fit_horizon);
        init();
    }

    @Override
    protected void onDestroy() {
        if (null != mDialogError && mDialogError.isShowing()) {
            mDialogError.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Saves a slider state that differs from the stored one before the flag below stops
            // further writes.
            if (mPreIndex != mSliderCheckBox.isChecked()){
                onStateChanged(mSliderCheckBox.isChecked());
            }
            isBackKeyUp = true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            mFlag = mKJFBookSetting.getFitHorizon();
        } catch (SQLiteFullException e) {
            if (null == mDialogError) {
                mDialogError = createErrorDialog();
            }
            mDialogError.setMessage(getString(ResourceIds.error_storage_full));
            mDialogError.show();
            LogUtil.error(TAG, e, new Object[]{"KJFBookViewSetting.getFitHorizon(),Exception"});
        } catch (Exception e) {
            LogUtil.error(TAG, e, new Object[]{"KJFBookViewSetting.getFitHorizon(),Exception"});
        }
        // The baseline and the slider both take mFlag, so the slider state set here does not count
        // as a change.
        mPreIndex = mFlag;
        mSliderCheckBox.setChecked(mFlag);
        isBackKeyUp = false;
    }

    @Override
    public void onStateChanged(final boolean index) {
        if (mPreIndex != index && !isBackKeyUp) {
            boolean result = false;
            try {
                // result stays false if either catch runs, which leads to the error dialog.
                result = mKJFBookSetting.setFitHorizon(index);
                LogUtil.debug(TAG, "Call KJFBookViewSetting.setFitHorizon()," +
                        "Param:", index, ",Return:",
                        String.valueOf(result));
            } catch (SQLiteFullException e) {
                mDialogType = true;
                LogUtil.error(TAG, e, new Object[]{"KJFBookViewSetting.setFitHorizon(),Exception"});
            } catch (Exception e) {
                LogUtil.error(TAG, e, new Object[]{"KJFBookViewSetting.setFitHorizon(),Exception"});
            }
            if (!result) {
                if (null == mDialogError) {
                    mDialogError = createErrorDialog();
                }
                if (mDialogType) {
                    mDialogError.setMessage(getString(ResourceIds.error_storage_full));
                } else {
                    mDialogError.setMessage(getString(ResourceIds.error_setting_failed));
                }
                mDialogType = false;
                mDialogError.show();
            } else {
                mPreIndex = index;
            }
        }
    }

}
