/*
 * Applies a font-type radio choice through mKJFBookSetting.setFontIndex, using the SettingItem
 * stored in mFontTypeItems under the checked radio id. When the id differs from mPreIndex and an
 * item exists, a successful save updates mPreIndex, refreshes the sample typeface and returns
 * early. A missing item or a failed save falls through to a single reused error dialog whose
 * message is disk-full after SQLiteFullException and a general setting error otherwise.
 */
package jp.co.welrirel.exapps.tools;

import android.database.sqlite.SQLiteFullException;
import android.widget.RadioGroup;

import jp.co.welrirel.bsfw.setting.bookview.SettingItem;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.log.LogUtil;

class FontTypeCheckedListener implements
        android.widget.RadioGroup.OnCheckedChangeListener {
    FontTypeCheckedListener(FontType fontType) {
        owner = fontType;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (owner.mPreIndex != checkedId) {
            // The checked view id itself is the lookup key; the item's getPosition, not the id, is
            // what gets saved.
            SettingItem settingItem = (SettingItem) owner.mFontTypeItems
                    .get(checkedId);
            if (settingItem != null) {
                boolean isResult = false;
                try {
                    isResult = owner.mKJFBookSetting.setFontIndex(
                            settingItem.getPosition());
                } catch (SQLiteFullException sqlException) {
                    // Marks the failure as disk-full so the dialog below shows that message.
                    owner.mDialogType = true;
                    LogUtil.error("FontType", sqlException,
                            new Object[] { "KJFBookViewSetting."
                                + "setFontIndex(),Exception" });
                } catch (Exception e) {
                    LogUtil.error("FontType", e,
                            new Object[] { "KJFBookViewSetting."
                                + "setFontIndex(),Exception" });
                }
                LogUtil.debug("FontType",
                        "call the method \"setFont\". ---param:", checkedId,
                        "  return:", Boolean.valueOf(isResult));
                if (isResult) {
                    owner.mPreIndex = checkedId;
                    owner.setTypefaceToTextSample();
                    return;
                }
            }

            if (owner.mDialog == null) {
                // if privious dialog is null, create the dialog
                owner.mDialog = owner.createDialog();
            }
            if (owner.mDialogType) {
                owner.mDialog.setMessage(
                        owner.getString(ResourceIds.diskFullErrorMessage));
            } else {
                owner.mDialog.setMessage(
                        owner.getString(ResourceIds.settingErrorMessage));
            }
            // Reset so the next failure starts from the general message.
            owner.mDialogType = false;
            owner.mDialog.show();
        }
    }
    final FontType owner;

}
