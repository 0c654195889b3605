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
            palette.setVolume(progress, false);
        } catch (Exception e) {
            palette.reportException(e);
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
            int a2 = palette.normalizeVolume(palette.volume);
            palette.setVolume(a2, palette.saveVolume);
            palette.seekBar.setProgress(a2);
        } catch (Exception e) {
            palette.reportException(e);
        }
    }
}
