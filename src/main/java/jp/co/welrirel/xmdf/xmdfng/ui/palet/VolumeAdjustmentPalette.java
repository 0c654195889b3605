/*
 * Volume palette whose seek bar controls the music stream. Three scales meet here: the seek bar
 * runs 0..100, volumeLevel runs 0..15, and streamVolume is in device units up to
 * getStreamMaxVolume. readSystemVolume loads the system volume into the bar whenever the palette
 * becomes visible or regains focus. setLevel and applyVolume write changes back to the stream.
 * endPalet is reached from refresh, from detaching or from a finishing touch; it runs once,
 * unregistering the registry handle and telling the end listener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;
import jp.co.welrirel.xmdf.xmdfng.listener.PaletteListener;
import jp.co.welrirel.xmdf.xmdfng.listener.SubFunctionView;
import jp.co.welrirel.xmdf.xmdfng.util.ObjectRegistry;
import jp.co.welrirel.xmdf.xmdfng.util.RegistryHandle;
import jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil;

public class VolumeAdjustmentPalette extends LinearLayout implements SubFunctionView {

    /**
     * Seek bar widths computed by layoutSeekBar and reused by updateWidth without recomputing.
     */
    private int portraitWidth = 0;
    private int landscapeWidth = 0;
    SeekBar volumeSeekBar = null;
    private PaletteListener endListener = null;
    /**
     * Device maximum for the music stream; 0 until readSystemVolume runs, and syncVolume divides
     * by it.
     */
    private int maxStreamVolume = 0;
    private int streamVolume = 0;
    private int scaledVolume = 0;
    /**
     * Volume on the 0..15 scale; applyVolume compares it with the requested level to skip
     * unchanged writes.
     */
    int volumeLevel = 0;
    /**
     * 0 until readSystemVolume sets it to STREAM_MUSIC; levelToStreamVolume adds it to the level
     * before scaling.
     */
    private int streamType = 0;
    /**
     * Makes endPalet run only once.
     */
    private boolean finished = false;
    boolean playSound = true;
    private SeekBar.OnSeekBarChangeListener seekBarListener = new VolumeSeekBarListener(this);
    private OnTouchListener touchListener = new VolumeTouchBlocker(this);
    private OnKeyListener keyListener = new VolumeKeyListener(this);
    private static final int MAX_LEVEL = 100;
    private static final int LEVEL_STEPS = 16;
    private static final int MAX_STREAM_LEVEL = 15;
    private static final int THUMB_HEIGHT = 58;
    private static final int THUMB_WIDTH = 32;
    private static final int PORTRAIT_BASE_WIDTH = 600;
    private static final int LANDSCAPE_BASE_WIDTH = 600;
    private static final int SMALL_SCREEN_OFFSET = 124;
    private static final int LEFT_PADDING = 55;
    private static final int RIGHT_PADDING = 65;
    private static final float BOTTOM_PADDING_DP = 20;
    private AudioManager audioManager;
    private RegistryHandle audioFocus;

    public VolumeAdjustmentPalette(Context context) {
        super(context);
        LayoutInflater layoutinflater = LayoutInflater.from(getContext());
        View view = layoutinflater.inflate(LayoutIds.volume_adjustment_palette, null);
        setGravity(Gravity.CENTER);
        // The bottom padding is 20 dp converted to pixels and rounded down: 240 dpi gives 30 px.
        int bottomPadding = (int) Math.floor(DeviceCompat.getDensityDpi(getContext()) / 160.0f * BOTTOM_PADDING_DP);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottomPadding);
        view.setOnTouchListener(touchListener);
        addView(view);
        volumeSeekBar = (SeekBar) findViewById(ViewIds.volume_seekbar);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audioFocus = ObjectRegistry.createHandle();
        audioFocus.resume();
        volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // The seek bar takes no focus while the palette does, so hardware keys reach keyListener
        // on the palette.
        volumeSeekBar.setFocusable(false);
        volumeSeekBar.setFocusableInTouchMode(false);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        requestFocusFromTouch();
        setOnKeyListener(keyListener);
        layoutSeekBar();
        volumeSeekBar.setEnabled(false);
        volumeSeekBar.setEnabled(true);
        // In silent ringer mode the constructor writes volume 0 at once. streamType and
        // maxStreamVolume are still 0 here, so level 0 maps to 0. With playSound at its default
        // true, the write is forced and carries the play-sound flag.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            setLevel(0, playSound);
        }
    }

    /**
     * Converts a 0..100 level, offset by streamType, to the 0..15 scale by integer division: with
     * streamType 0, level 50 gives 7 and level 100 gives 15.
     */
    private int levelToStreamVolume(int level) {
        return (streamType + level) * MAX_STREAM_LEVEL / MAX_LEVEL;
    }

    final void setLevel(int level, boolean withSound) {
        applyVolume(levelToStreamVolume(level), withSound);
    }

    void logException(Exception exception) {
        exception.printStackTrace();
    }

    /**
     * Scales 0..15 up to the seek bar's 0..100 by integer division: 7 gives 46, 15 gives 100.
     */
    final int volumeToLevel(int volume) {
        return volume * MAX_LEVEL / MAX_STREAM_LEVEL;
    }

    /**
     * withSound forces the write even when nothing changed, and then plays the feedback sound. The
     * result is clamped to the device maximum. Example: level 15 with max 15 gives 15.
     */
    private void applyVolume(int newLevel, boolean withSound) {
        if (volumeLevel != newLevel || withSound) {
            volumeLevel = newLevel;
            // Scales 0..15 to the device range: level 7 with a maximum of 30 gives 14.
            scaledVolume = volumeLevel * maxStreamVolume / MAX_STREAM_LEVEL;
            if (maxStreamVolume < scaledVolume) {
                scaledVolume = maxStreamVolume;
            }
            if (streamVolume != scaledVolume || withSound) {
                streamVolume = scaledVolume;
                // When DeviceCompat.isInModelListE() is true, any non-zero level also sets the
                // ringer to normal before the write.
                if (DeviceCompat.isInModelListE() && newLevel != 0) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
                if (withSound) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, AudioManager.FLAG_PLAY_SOUND);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
                }
            }
        }
    }

    /**
     * Reloads from the system: 10 of a maximum 30 gives volumeLevel 5 and seek bar progress 33.
     * From here on streamType is STREAM_MUSIC, which shifts later levelToStreamVolume results.
     */
    private void readSystemVolume() {
        streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeLevel = streamVolume * MAX_STREAM_LEVEL / maxStreamVolume;
        streamType = AudioManager.STREAM_MUSIC;
        volumeSeekBar.setMax(MAX_LEVEL);
        updateProgress();
    }

    private void updateProgress() {
        if (volumeSeekBar != null) {
            volumeSeekBar.setProgress(volumeToLevel(volumeLevel));
        }
    }

    /**
     * Later calls from refresh, detaching or touch do nothing.
     */
    final void endPalet() {
        if (!finished) {
            finished = true;
            ObjectRegistry.unregister(audioFocus);
            if (endListener != null) {
                endListener.paletEnd(this);
            }
        }
    }

    /**
     * Unless DeviceCompat.isInModelListI() is true, the thumb is rebuilt from two bitmaps scaled
     * to 32 x 58 times the scale factor times dpi/160. At 320 dpi and factor 1 that is 64 x 116
     * px.
     */
    private void layoutSeekBar() {
        int dpi = DeviceCompat.getDensityDpi(getContext());
        float dpiScale = dpi / 160.0f;
        float scaleFactor = ViewerUtil.getScaleFactor(getContext());
        if(!DeviceCompat.isInModelListI()) {
            int thumbWidthPx = (int) (THUMB_WIDTH * scaleFactor * dpiScale);
            int thumbHeightPx = (int) (THUMB_HEIGHT * scaleFactor * dpiScale);

            StateListDrawable stateList = new StateListDrawable();

            Bitmap disabledBitmap = BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.volume_thumb_disabled);
            disabledBitmap = Bitmap.createScaledBitmap(disabledBitmap, thumbWidthPx, thumbHeightPx, false);
            BitmapDrawable disabledThumb = new BitmapDrawable(disabledBitmap);
            stateList.addState(new int[]{-android.R.attr.state_enabled}, disabledThumb);

            Bitmap normalBitmap = BitmapFactory.decodeResource(getContext().getResources(), DrawableIds.volume_thumb);
            normalBitmap = Bitmap.createScaledBitmap(normalBitmap, thumbWidthPx, thumbHeightPx, false);
            BitmapDrawable normalThumb = new BitmapDrawable(normalBitmap);
            // The empty state set matches any state, so it must come after the disabled entry,
            // because StateListDrawable uses the first match.
            stateList.addState(new int[]{}, normalThumb);

            volumeSeekBar.setThumb(stateList);
        }
        // Side padding is half the thumb width, scaled by the scale factor only, plus 55 px on the
        // left and 65 px on the right.
        int thumbHalfWidth = (int) (THUMB_WIDTH * scaleFactor) / 2;
        volumeSeekBar.setPadding(thumbHalfWidth + LEFT_PADDING, 0, thumbHalfWidth + RIGHT_PADDING, 0);
        ViewGroup.LayoutParams layoutparams = volumeSeekBar.getLayoutParams();

        // Width is 600 times the scale factor less an offset that depends on density. The offset
        // is 124 x dpi/160 up to 160 dpi, 124/1.5 x dpi/160 up to 240 dpi, and 62 x dpi/160 above
        // that. At 320 dpi and factor 1 this gives 600 - 124 = 476 px in both orientations.
        int smallScreenAdjustment;
        if (dpi <= 160) {
            smallScreenAdjustment = (int) Math.floor(SMALL_SCREEN_OFFSET * dpiScale);
        } else if (dpi <= 240) {
            smallScreenAdjustment = (int) Math.floor(124.0f / 1.5f * dpiScale);
        } else {
            smallScreenAdjustment = (int) Math.floor(62.0f * dpiScale);
        }
        landscapeWidth = (int) (LANDSCAPE_BASE_WIDTH * scaleFactor - smallScreenAdjustment);
        portraitWidth = (int) (PORTRAIT_BASE_WIDTH * scaleFactor - smallScreenAdjustment);
        Configuration configuration = getContext().getResources().getConfiguration();
        // Any orientation other than landscape or portrait leaves the current width unchanged.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutparams.width = landscapeWidth;
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutparams.width = portraitWidth;
        }
        volumeSeekBar.setLayoutParams(layoutparams);
    }

    public void refreshLayout() {
        layoutSeekBar();
        readSystemVolume();
    }

    /**
     * Applies the widths cached by the last layoutSeekBar for the given configuration; an
     * undefined orientation leaves the width unchanged.
     */
    public void updateWidth(Configuration configuration) {
        ViewGroup.LayoutParams layoutparams = volumeSeekBar.getLayoutParams();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutparams.width = landscapeWidth;
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutparams.width = portraitWidth;
        }
        volumeSeekBar.setLayoutParams(layoutparams);
    }

    /**
     * Refreshes only the current volume and reuses the maximum cached by readSystemVolume, so
     * readSystemVolume must have run first.
     */
    public void syncVolume() {
        streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeLevel = streamVolume * MAX_STREAM_LEVEL / maxStreamVolume;
        updateProgress();
    }

    /**
     * Swallows every trackball event without passing it on.
     */
    @Override
    public boolean dispatchTrackballEvent(MotionEvent motionevent) {
        return true;
    }

    @Override
    public void refresh() {
        endPalet();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            endPalet();
        } catch (Exception exception) {
            logException(exception);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        // Without an end listener a down touch is left unhandled, so the rest of that gesture is
        // not delivered here; with one, lifting the finger ends the palette.
        boolean handled = true;
        try {
            if (endListener == null && motionevent.getAction() == MotionEvent.ACTION_DOWN) {
                handled = false;
            } else {
                if (motionevent.getAction() == MotionEvent.ACTION_UP) {
                    endPalet();
                }
            }
        } catch (Exception exception) {
            logException(exception);
        }
        return handled;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Regaining focus reloads the system volume so the bar matches it; errors are only logged.
        if (hasWindowFocus) {
            try {
                readSystemVolume();
            } catch (Exception exception) {
                logException(exception);
            }
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Becoming visible in the window also reloads the volume, with errors only logged.
        if (visibility == View.VISIBLE) {
            try {
                readSystemVolume();
            } catch (Exception exception) {
                logException(exception);
            }
        }
    }

    public void setEndListener(PaletteListener listener) {
        endListener = listener;
    }

    public void setIsPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Unlike the window callbacks, this path does not catch errors from reading the volume.
        if (visibility == View.VISIBLE) {
            readSystemVolume();
        }
    }

    /**
     * Same as refresh.
     */
    public void refresh3() {
        refresh();
    }
}
