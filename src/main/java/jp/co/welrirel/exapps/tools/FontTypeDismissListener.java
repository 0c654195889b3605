/*
 * When the dialog is dismissed, re-checks the mRadioGroup child at position mPreIndex, restoring
 * the last accepted font choice; skipped while mFontTypeItems is null.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;
import android.widget.RadioButton;

class FontTypeDismissListener implements
        android.content.DialogInterface.OnDismissListener {
    FontTypeDismissListener(FontType fontType) {
        owner = fontType;
    }

    public void onDismiss(DialogInterface dialog) {
        if (owner.mFontTypeItems != null) {
            RadioButton radioButton = (RadioButton) owner.mRadioGroup
                    .getChildAt(owner.mPreIndex);
            radioButton.setChecked(true);
        }
    }
    final FontType owner;

}
