/*
 * Dialog button handler that re-checks the mRadioGroup child at position mPreIndex, restoring the
 * last accepted font choice; nothing happens while mFontTypeItems is null.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;
import android.widget.RadioButton;

class FontTypeClickListener implements
        android.content.DialogInterface.OnClickListener {
    FontTypeClickListener(FontType fontType) {
        owner = fontType;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (owner.mFontTypeItems != null) {
            RadioButton radioButton = (RadioButton) owner.mRadioGroup
                    .getChildAt(owner.mPreIndex);
            radioButton.setChecked(true);
        }
    }
    final FontType owner;

}
