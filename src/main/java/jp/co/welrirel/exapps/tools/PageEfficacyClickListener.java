/*
 * Dialog button handler that checks the radio whose id sits at mPreIndex in mButtonIds, returning
 * the group to the last saved page effect.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;
import android.widget.RadioButton;

class PageEfficacyClickListener implements
        android.content.DialogInterface.OnClickListener {
    PageEfficacyClickListener(PageEfficacy pageEfficacy) {
        owner = pageEfficacy;
    }

    public void onClick(DialogInterface dialog, int which) {
        RadioButton radioButton = (RadioButton) owner
                .getViewById(owner.mButtonIds[owner.mPreIndex]);
        radioButton.setChecked(true);
    }
    final PageEfficacy owner;

}
