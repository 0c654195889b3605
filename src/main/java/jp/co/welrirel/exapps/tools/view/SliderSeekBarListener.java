/*
 * Turns the SliderCheckBox seek bar into a snapping switch. While dragging, progress past 25 or 75
 * is pulled back to that end; on release the knob snaps to a side. Only a release that changes
 * sides updates the checked state and notifies the state listener.
 */
package jp.co.welrirel.exapps.tools.view;

import android.widget.SeekBar;

class SliderSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final SliderCheckBox sliderCheckBox;
    SliderSeekBarListener(SliderCheckBox sliderCheckBox){
        this.sliderCheckBox = sliderCheckBox;
    }


    /**
     * Runs for user and programmatic changes alike; values strictly between 25 and 75 pass
     * untouched so the knob moves freely in the middle.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // 左寄せ(25)・右寄せ(75)の範囲外には動かさない
        if(progress <= 25){
            sliderCheckBox.seekBar.setProgress(25);
            sliderCheckBox.updateThumb(25);
        }
        if(progress >= 75){
            sliderCheckBox.seekBar.setProgress(75);
            sliderCheckBox.updateThumb(75);
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Compares the release point with 50 against the current state: checked and released at 40
     * moves to 25 and reports false; checked and released at 50 stays at 75. Unchecked needs more
     * than 50 to switch, so 50 stays at 25.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // チェックがTrueの時
        if(sliderCheckBox.checked){
            //　手を離した位置が左寄り。
            if(sliderCheckBox.seekBar.getProgress() < 50){
                // スナップ定位置に移動。
                sliderCheckBox.syncChecked(25);
                sliderCheckBox.updateThumb(25);
                // リスナの呼び出し
                if(sliderCheckBox.stateListener != null) {
                    sliderCheckBox.stateListener.onStateChanged(sliderCheckBox.checked);
                }
            // 手を離した位置が右寄り。
            }else {
                // 移動しないのでチェック状態も保持
                sliderCheckBox.seekBar.setProgress(75);
            }
        }else {
            // 手を離した位置が右寄り。
            if(sliderCheckBox.seekBar.getProgress() > 50) {
                sliderCheckBox.syncChecked(75);
                sliderCheckBox.updateThumb(75);
                if(sliderCheckBox.stateListener != null) {
                    sliderCheckBox.stateListener.onStateChanged(sliderCheckBox.checked);
                }
            }else {
                sliderCheckBox.seekBar.setProgress(25);
            }
        }

    }
}
