/*
 * Lets the user choose text orientation with two radio buttons backed by BookViewSetting's
 * character orientation flag. onCreate wires the radio group to this activity, and each onResume
 * re-reads the flag and checks the matching button. onCheckedChanged maps the checked button's tag
 * to a boolean and writes it only when it differs from mPrevalue. mPrevalue holds the last stored
 * value and moves only after a successful write. Write failures show one reused error dialog whose
 * message depends on mDialogType.
 */
package jp.co.welrirel.exapps.tools;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteFullException;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.exapps.tools.sharp.common.BookSettingActivity;
import jp.co.welrirel.uiparts.dialog.CustomDialogBuilder;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

public class FontDirection extends BookSettingActivity implements RadioGroup.OnCheckedChangeListener {
    private final static String TAG = "FontDirection";
    RadioButton mRadioButton;
    private RadioGroup mRadioGroup;
    private BookViewSetting mKJFBookSetting;
    /**
     * Last stored orientation: true selects the first button and false the second.
     */
    boolean mPrevalue = true;
    /**
     * Set by a SQLiteFullException during a write to pick the storage-full message, then cleared
     * once the dialog is shown.
     */
    private boolean mDialogType;
    private AlertDialog mDialog;

    private AlertDialog createDialog() {
        AlertDialog dialog;
        dialog = new CustomDialogBuilder(FontDirection.this)
                .setTitle(getString(ResourceIds.error_dialog_title))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(getString(ResourceIds.dialog_ok),
                        new FontDirectionClickListener(this)).setCancelable(false).create();
        dialog.setOnDismissListener(new FontDirectionDismissListener(this));
        return dialog;
    }

    /**
     * If the read throws, direction stays true and the first button is checked; a full storage
     * also shows the dialog.
     */
    private void initView() {
        mPrevalue = true;
        boolean direction = true;
        try {
            direction = mKJFBookSetting.getCharctorOrientation(); // 文字列の向きを取得
        } catch (SQLiteFullException e) {
            if (mDialog == null) {
                mDialog = createDialog();
            }
            mDialog.setMessage(getString(ResourceIds.error_storage_full));
            mDialog.show();
            LogUtil.error(TAG, e, new Object[]{"KJFBookViewSetting.getCharctorOrientation(),Exception"});
        } catch (Exception e) {
            LogUtil.error(TAG, e, new Object[]{"KJFBookViewSetting.getCharctorOrientation(),Exception"});
        }
        LogUtil
                .debug(TAG, "Call KJFBookViewSetting.getCharctorOrientation()," +
                        "Return:", direction);
        if (direction) {
            mRadioButton = (RadioButton) getViewById(ViewIds.direction_first_button);
        } else {
            mRadioButton = (RadioButton) getViewById(ViewIds.direction_second_button);
        }
        // Updated before the button is checked, so the onCheckedChanged that follows sees no
        // difference and skips the write.
        mPrevalue = direction;
        mRadioButton.setChecked(true);
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        boolean direction = true; // タグ値で文字列の向きを判別
        // Button tags are parsed as integers: 0 maps to true, 1 to false, and any other tag leaves
        // the default true.
        switch (Integer.valueOf(((RadioButton) getViewById(checkedId)).getTag().toString())) {
            case 0:
                direction = true;
                break;
            case 1:
                direction = false;
                break;
            default:
                break;
        }
        // Checking the button that already matches the stored value does nothing.
        if (mPrevalue != direction) {
            boolean result = false;
            try {
                // result stays false if either catch runs, which leads to the dialog below.
                result = mKJFBookSetting.setCharctorOrientation(direction);
            } catch (SQLiteFullException e) {
                mDialogType = true;
                LogUtil.error(TAG, e, new Object[]{"KJFBookViewSetting.setCharctorOrientation(),Exception"});
            } catch (Exception e) {
                LogUtil.error(TAG, e, new Object[]{"KJFBookViewSetting.setCharctorOrientation(),Exception"});
            }
            LogUtil.debug(TAG, "Call KJFBookViewSetting.setCharctorOrientation(),", "Param:",
                    direction, ",Return:", result);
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
                // On failure mPrevalue is kept, so the checked button can differ from the stored
                // value until the next resume.
                mPrevalue = direction;
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBody(LayoutIds.font_direction);
        mKJFBookSetting = new BookViewSetting(this);
        mRadioGroup = (RadioGroup) getViewById(ViewIds.radio_group);
        mRadioGroup.setOnCheckedChangeListener(this);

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
        // Runs on every resume, so the selection reflects the stored setting each time the screen
        // returns.
        initView();
    }

}
