/*
 * Turns a page-effect radio choice into a setting through mKJFBookSetting.setPageEffect. The
 * checked id is located in mButtonIds, and the same position picks the effect value from
 * mEfficacyIds and the image from mImageIds, so the three arrays must line up. Only a changed
 * index is saved. Success updates mPreIndex and the image, and failure shows a reused error dialog
 * with a disk-full or general message.
 */
package jp.co.welrirel.exapps.tools;

import android.database.sqlite.SQLiteFullException;
import android.widget.RadioGroup;

import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

class PageEfficacyCheckedListener implements
        android.widget.RadioGroup.OnCheckedChangeListener {
    PageEfficacyCheckedListener(PageEfficacy pageEfficacy) {
        owner = pageEfficacy;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int checkedIndex = 0;

        // An id not found leaves index 0; if an id repeats, the last match wins, e.g. ids {a, b,
        // a} with a checked gives 2.
        for (int i = 0; i < owner.mButtonIds.length; i++) {
            if (owner.mButtonIds[i] == checkedId) {
                checkedIndex = i;
            }
        }
        // Read before the change check, so mEfficacyIds needs an entry at every index reachable
        // here.
        int checkedStyle = owner.mEfficacyIds[checkedIndex];
        if (owner.mPreIndex != checkedIndex) {
            boolean isResult = false;
            try {
                isResult = owner.mKJFBookSetting.setPageEffect(checkedStyle);
            } catch (SQLiteFullException sqlException) {
                // Marks the failure as disk-full so the dialog picks that message.
                owner.mDialogType = true;
                LogUtil.error("PageEfficacy", sqlException,
                        new Object[] { "KJFBookViewSetting.setPageEffect(),"
                                + "Exception" });
            } catch (Exception e) {
                LogUtil.error("PageEfficacy", e,
                        new Object[] { "KJFBookViewSetting.setPageEffect(),"
                                + "Exception" });
            }
            LogUtil.debug("PageEfficacy", "call the method \"setPageEffect\". ",
                    "---param:", checkedStyle, "  return:",
                    Boolean.valueOf(isResult));

            if (isResult) {
                owner.mPreIndex = checkedIndex;
                owner.mImage.setImageResource(owner.mImageIds[checkedIndex]);
            } else {
                if (owner.mDialog == null) {
                    // if privious dialog is null, create the dialog
                    owner.mDialog = owner.createDialog();
                }

                if (owner.mDialogType) {
                    owner.mDialog.setMessage(owner
                            .getString(ResourceIds.diskFullErrorMessage));
                } else {
                    owner.mDialog.setMessage(owner
                            .getString(ResourceIds.settingErrorMessage));
                }
                // Cleared so later failures show the general message.
                owner.mDialogType = false;
                owner.mDialog.show();
            }
        }
    }
    final PageEfficacy owner;

}
