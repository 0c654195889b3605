/*
 * When the dialog is dismissed, sets the FontSize sample text back to mPreFontSize pixels and
 * moves the seek bar to match.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;
import android.util.TypedValue;

class FontSizeDismissListener implements
        android.content.DialogInterface.OnDismissListener {
    FontSizeDismissListener(FontSize fontSize) {
        owner = fontSize;
    }

    public void onDismiss(DialogInterface dialog) {
        owner.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                owner.mPreFontSize);
        // Progress is counted from the minimum size, e.g. size 24 with minimum 16 gives progress
        // 8.
        owner.mSeekBar.setProgress(owner.mPreFontSize
                - owner.mBookSetting.getMinFontSize());
    }
    final FontSize owner;

}
