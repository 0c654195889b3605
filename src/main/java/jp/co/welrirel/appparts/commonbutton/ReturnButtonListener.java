package jp.co.welrirel.appparts.commonbutton;

import android.view.View;

/**
 * This class is the return button listener for CommonButton.
 */
class ReturnButtonListener implements View.OnClickListener {

    ReturnButtonListener(CommonButton commonButton) {
        this.commonButton = commonButton;
    }

    final CommonButton commonButton;

    @Override
    public void onClick(View v) {
        commonButton.handleReturnClick();
    }
}
