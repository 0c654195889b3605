/*
 * Dialog button handler that sets the FontSize sample text back to mPreFontSize pixels and moves
 * the seek bar to match.
 */
package jp.co.welrirel.exapps.tools;

import android.content.DialogInterface;
import android.util.TypedValue;

class FontSizeClickListener implements
        android.content.DialogInterface.OnClickListener {
    FontSizeClickListener(FontSize fontSize) {
        owner = fontSize;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                owner.mPreFontSize);
        // Progress is counted from the minimum size, e.g. previous size 30 with minimum 20 gives
        // progress 10.
        owner.mSeekBar.setProgress(owner.mPreFontSize
                - owner.mBookSetting.getMinFontSize());
    }
    final FontSize owner;

}
