/*
 * Applies brightness seek bar input. While the thumb moves, manual mode updates the brightness
 * live; when the thumb is released, the position snaps to a step and the brightness is saved to
 * the system setting.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.widget.SeekBar;

import jp.co.welrirel.xmdf.xmdfng.util.Logger;

class BrightnessSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * BrightnessView.
     */
    final BrightnessView brightnessView;

    /**
     * ctor
     * @param brightnessView BrightnessView
     */
    BrightnessSeekBarListener(BrightnessView brightnessView) {
        this.brightnessView = brightnessView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            // 自動モードでなければシークバーの値を明るさに反映する
            if (!brightnessView.isAutoBrightnessMode()) {
                brightnessView.setBrightnessProgress(progress);
            }
        } catch (Exception e) {
            brightnessView.reportException(e);
        }
    }
    public void onStartTrackingTouch(SeekBar seekBar) {};

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            int progress = brightnessView.seekBar.getProgress();
            progress = brightnessView.snapToStep(progress);
            // If snapping changes the position, setProgress calls onProgressChanged again, which
            // in manual mode passes the snapped value to setBrightnessProgress before
            // currentBrightness is saved.
            brightnessView.seekBar.setProgress(progress);
            Logger.warn("setSytem:" + brightnessView.currentBrightness);
            brightnessView.setSystemBrightness(brightnessView.currentBrightness);
        } catch (Exception e) {
            brightnessView.reportException(e);
        }
    }
}
