/*
 * Seek bar listener that applies each progress change through setLevel with false as its second
 * argument. When tracking stops, it converts the stored volumeLevel back to a level, applies that
 * with playSound and sets it as the bar's progress. Exceptions are only logged.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.widget.SeekBar;

class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final VolumeAdjustmentPalette palette;

    VolumeSeekBarListener(VolumeAdjustmentPalette palette) {
        this.palette = palette;
    }

    @Override
    public void onProgressChanged(SeekBar volumeSeekBar, int progress, boolean fromUser) {
        try {
            palette.setLevel(progress, false);
        } catch (Exception e) {
            palette.logException(e);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar volumeSeekBar) {
        try {
            int level = palette.volumeToLevel(palette.volumeLevel);
            palette.setLevel(level, palette.playSound);
            // If this changes the progress, onProgressChanged runs again and calls setLevel(level,
            // false).
            palette.volumeSeekBar.setProgress(level);
        } catch (Exception e) {
            palette.logException(e);
        }
    }
}
