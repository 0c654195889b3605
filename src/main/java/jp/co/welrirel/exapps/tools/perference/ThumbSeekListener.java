/*
 * Keeps a BookCheckBoxPreferenceScreen's SeekBar at its two stops and toggles the checked state
 * when a drag ends. While the bar moves, any progress at or below 25 or at or above 75 is pinned
 * to that stop with the matching thumb. On release, a move past 50 away from the current side
 * flips the state, updates the thumb and fires the change listener; otherwise the bar snaps back
 * to the current stop.
 */
package jp.co.welrirel.exapps.tools.perference;

import android.widget.SeekBar;

class ThumbSeekListener implements SeekBar.OnSeekBarChangeListener {

    final BookCheckBoxPreferenceScreen screen;

    ThumbSeekListener(BookCheckBoxPreferenceScreen screen){
        this.screen = screen;
    }
    
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        if (progress <= 25) {
            seekBar.setProgress(25);
            screen.updateThumb(25);
        }
        if (progress >= 75) {
            seekBar.setProgress(75);
            screen.updateThumb(75);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        if (screen.checked) {
            // Both tests include 50, so a release exactly at 50 always flips: checked goes to
            // unchecked here, and unchecked goes to checked below.
            if (seekBar.getProgress() <= 50) {
                screen.updateChecked(25);
                screen.updateThumb(25);
                screen.callChangeListener(screen.checked);
            } else {
                screen.seekBar.setProgress(75);
            }
        } else {
            if (seekBar.getProgress() >= 50) {
                screen.updateChecked(75);
                screen.updateThumb(75);
                screen.callChangeListener(screen.checked);
            } else {
                screen.seekBar.setProgress(25);
            }
        }
    }
}
