/*
 * Handles a dialog button press by setting the owning ColumnsDisplay button's checked state back
 * to its stored mPrevalue value.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;

class ColumnsDisplayClickListener implements
        android.content.DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
        owner.mButtonView.setChecked(owner.mPrevalue);
    }
    ColumnsDisplayClickListener(ColumnsDisplay columnsDisplay) {
        owner = columnsDisplay;
    }
    final ColumnsDisplay owner;

}
