/*
 * Applies a cover-size radio choice through mKJFBookSetting.setCoverSize and keeps the owning
 * CoverSizeSettings in step. The checked radio id is mapped to an index, the setter runs only when
 * that index differs from mPreIndex, and mPreIndex advances only when the setter returns true. On
 * failure an error dialog, created once and then reused, shows a disk-full message if
 * SQLiteFullException was caught and a general setting-error message otherwise. Any other
 * exception is logged and treated as a plain failure.
 */
package jp.co.welrirel.exapps.tools;

import android.database.sqlite.SQLiteFullException;
import android.widget.RadioGroup;

import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.util.log.LogUtil;

class CoverSizeCheckedListener implements
        android.widget.RadioGroup.OnCheckedChangeListener {

    CoverSizeCheckedListener(CoverSizeSettings coverSizeSettings) {
        owner = coverSizeSettings;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int checkedIndex;

        // The large radio maps to 1, the middle radio to 2, and any other id to 0.
        if (checkedId == ViewIds.coverSizeLargeRadio) {
            checkedIndex = 1;
        } else if (checkedId == ViewIds.coverSizeMiddleRadio) {
            checkedIndex = 2;
        } else {
            checkedIndex = 0;
        }

        if (owner.mPreIndex != checkedIndex) {
            boolean isResult = false;
            try {
                isResult = owner.mKJFBookSetting.setCoverSize(checkedIndex);
            } catch (SQLiteFullException sqlException) {
                // Marks the failure as disk-full so the dialog below picks that message; isResult
                // stays false.
                owner.mDialogType = true;
                LogUtil.error("CoverSizeSettings", sqlException,
                        new Object[] { "KJFBookViewSetting.setCoverSize(),"
                                + "Exception" });
            } catch (Exception e) {
                LogUtil.error("CoverSizeSettings", e,
                        new Object[] { "KJFBookViewSetting.setCoverSize(),"
                                + "Exception" });
            }
            LogUtil.debug("CoverSizeSettings",
                    "Call KJFBookViewSetting.setCoverSize()," + "Param:",
                    checkedIndex, ",Return:", String.valueOf(isResult));

            if (!isResult) {
                if (owner.mDialogError == null) {
                    // if privious dialog is null, create the dialog
                    owner.mDialogError = owner.createErrorDialog();
                }

                if (owner.mDialogType) {
                    owner.mDialogError.setMessage(owner
                            .getString(ResourceIds.diskFullErrorMessage));
                } else {
                    owner.mDialogError.setMessage(owner
                            .getString(ResourceIds.settingErrorMessage));
                }
                // Cleared after use so a later failure without SQLiteFullException shows the
                // general message.
                owner.mDialogType = false;
                owner.mDialogError.show();
            } else {
                owner.mPreIndex = checkedIndex;
            }
        }
    }
    final CoverSizeSettings owner;

}
