/*
 * Dialog button handler that re-checks the FontDirection radio matching mPrevalue: the on radio
 * when it is true, the off radio when false.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;
import android.widget.RadioButton;

import jp.co.welrirel.util.ViewIds;

class FontDirectionClickListener implements
        android.content.DialogInterface.OnClickListener {
    FontDirectionClickListener(FontDirection fontDirection) {
        owner = fontDirection;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (owner.mPrevalue) {
            owner.mRadioButton = (RadioButton) owner.getViewById(ViewIds.fontDirectionOnRadio);
        } else {
            owner.mRadioButton = (RadioButton) owner.getViewById(ViewIds.fontDirectionOffRadio);
        }
        // The looked-up button replaces whatever the owner's mRadioButton held before it is
        // checked.
        owner.mRadioButton.setChecked(true);
    }
    final FontDirection owner;

}
