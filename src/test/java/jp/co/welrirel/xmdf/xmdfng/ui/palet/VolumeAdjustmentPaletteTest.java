/*
 * Drives a VolumeAdjustmentPalette shown as an activity's content. The seek bar's two ends must
 * move the media stream volume to its maximum and to zero, and releasing the BACK key must end the
 * palette through its end listener. The end listener records each view passed to paletEnd, so the
 * test can check that it ran once and got the palette itself. Native graphics mode is requested
 * for the whole class.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.listener.PaletteListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import jp.co.welrirel.NativeGraphics;
import org.junit.experimental.categories.Category;

/** Job 8: the volume palette moves the media volume with its seek bar and closes on BACK. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Category(NativeGraphics.class)
public class VolumeAdjustmentPaletteTest {

    @Test
    public void theSeekBarSetsTheMediaVolumeAndBackEndsThePalette() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        final List<View> ended = new ArrayList<View>();
        VolumeAdjustmentPalette palette = new VolumeAdjustmentPalette(activity);
        // Only paletEnd matters here; the other callbacks do nothing, so any call to them leaves
        // no trace.
        palette.setEndListener(new PaletteListener() {
            public void paletEnd(View beforeView) { ended.add(beforeView); }
            public void showBookMarkIcon() {}
            public void endAnyCharSelect() {}
            public void endSearchBodyEvent() {}
            public void onPaletException(Exception e) {}
        });
        activity.setContentView(palette);
        palette.onWindowFocusChanged(true);

        SeekBar bar = (SeekBar) palette.findViewById(ViewIds.volume_seekbar);
        // The bar spans 0 to 100 while the stream has its own range, so the end at 100 is checked
        // against getStreamMaxVolume rather than a fixed number.
        assertEquals(100, bar.getMax());
        bar.setProgress(100);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        bar.setProgress(0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Queued main-looper tasks are run first, so the BACK key reaches the palette after they
        // have finished.
        shadowOf(Looper.getMainLooper()).idle();
        palette.requestFocus();
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, ended.size());
        assertSame(palette, ended.get(0));
    }
}
