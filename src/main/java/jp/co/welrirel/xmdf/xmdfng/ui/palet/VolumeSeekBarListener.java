package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.widget.SeekBar;

class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final VolumeAdjustmentPalette palette;

    VolumeSeekBarListener(VolumeAdjustmentPalette palette) {
        this.palette = palette;
    }

    @Override
    public void onProgressChanged(SeekBar volumeSeekBar, int progress, boolean z) {
        try {
            // While dragging, the raw progress is applied without saving it.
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
            // On release the stored volume is normalized, applied with the palette's save setting,
            // and pushed back to the bar, so the thumb snaps to the normalized value.
            int a2 = palette.volumeToLevel(palette.volumeLevel);
            palette.setLevel(a2, palette.playSound);
            palette.volumeSeekBar.setProgress(a2);
        } catch (Exception e) {
            palette.logException(e);
        }
    }
}
