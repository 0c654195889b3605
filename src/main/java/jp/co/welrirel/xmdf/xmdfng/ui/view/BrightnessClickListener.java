/*
 * Switches the brightness view between auto and manual mode on each click and dims the view while
 * it is in auto mode.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.view.View;

class BrightnessClickListener implements View.OnClickListener {
    final BrightnessView brightnessView;

    /**
     * ctor
     *
     * @param brightnessView BrightnessView
     */
    BrightnessClickListener(BrightnessView brightnessView) {
        this.brightnessView = brightnessView;
    }

    @Override
    public void onClick(View v) {
        try {
            // アイコンを押すごとに状態の切替
            boolean autoMode = !brightnessView.isAutoBrightnessMode();

            // Auto mode sets the dimmed flag and restores the window brightness together. Manual
            // mode applies the current seek bar position at once, so turning auto off takes effect
            // without moving the slider.
            brightnessView.setDimmed(autoMode);
            brightnessView.setAutoBrightnessMode(autoMode);

            if (autoMode) {
                // 自動モードの場合
                brightnessView.restoreWindowBrightness();
            } else {
                // 手動モードの場合は現在のシークバーの値を反映する
                brightnessView.setBrightnessProgress(brightnessView.seekBar.getProgress());
            }
        } catch (Exception ex) {
            brightnessView.reportException(ex);
        }
    }
}
