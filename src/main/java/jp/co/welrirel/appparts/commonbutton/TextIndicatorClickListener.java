/*
 * Forwards clicks on the CommonButton title area to the listener stored in that button's
 * textIndicatorListener field, and does nothing while none is set.
 */
package jp.co.welrirel.appparts.commonbutton;

import android.view.View;

/**
 * This class is the text indicator listener for CommonButton.
 */
class TextIndicatorClickListener implements View.OnClickListener {

    TextIndicatorClickListener(CommonButton commonButton) {
        this.commonButton = commonButton;
    }

    final CommonButton commonButton;

    @Override
    public void onClick(View v) {
        if (commonButton.textIndicatorListener != null) {
            commonButton.textIndicatorListener.onTextIndicatorClick();
        }
    }
}
