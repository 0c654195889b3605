package jp.co.welrirel.android.xmdf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.welrirel.bsfw.cmc.manager.BvaSession;
import jp.co.welrirel.xmdf.xmdfng.util.FlagHolder;
import jp.co.welrirel.xmdf.xmdfng.util.StreamingMediaSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Engine job 11 with viewer-core job 14: a sound the engine asks for (MediaCommandHandler's
 * StreamingMediaSource over the book's BvaSession) is decoded to a libUL temp file, opened through
 * UlProvider's URI, and played by MediaManager at the volume kept in FontDao key 17.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {

    @Test
    public void aBookSoundIsDecodedToATempFileAndPlayedAtTheKeptVolume() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        // the app's cache folder, which a device makes at install, holds the temp files
        app.getCacheDir();
        // a 3GP sound whose media data comes before its moov atom: not streamable, so it goes
        // through a temp file (a moov first, or any other extension, goes to the loopback proxy)
        byte[] sound = "\0\0\0\u0010mdatvoice!!\0\0\0\u0008moov".getBytes("UTF-8");
        File pkg = new File(app.getFilesDir(), "sound.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pkg));
        zip.putNextEntry(new ZipEntry("voice.3gp"));
        zip.write(sound);
        zip.closeEntry();
        zip.close();
        BvaSession session = new BvaSession(app.getContentResolver());
        assertEquals(0, session.open(pkg.getPath(), 1));

        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        MediaManager media = new MediaManager(app);
        media.setVolume(0.5f);
        StreamingMediaSource source = new StreamingMediaSource("voice.3gp", session, null, new FlagHolder(), false);
        // play mode 0 = a sound effect
        assertEquals(0, media.playSound(source, 0, new FlagHolder()));

        assertEquals(1, players.size());
        // the prepared listener starts the player
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).isReallyPlaying());
        assertEquals(0.5f, players.get(0).getLeftVolume(), 0.0f);
        assertEquals(0.5f, new MediaManager(app).getVolume(), 0.0f);

        // the temp file is reached again through content://…ulcp/xmdfulid/<id>
        VideoView video = new VideoView(app);
        source.prepareVideoView(video, null);
        String url = Shadows.shadowOf(video).getVideoPath();
        assertTrue(url, url.startsWith("content://jp.co.welrirel.xmdf.xmdfng.util.ulcp/xmdfulid/"));
        InputStream in = app.getContentResolver().openAssetFileDescriptor(android.net.Uri.parse(url), "r")
                .createInputStream();
        byte[] read = new byte[64];
        int n = in.read(read);
        in.close();
        assertEquals(new String(sound, "UTF-8"), new String(read, 0, n, "UTF-8"));
        assertTrue(!source.isLocalProxy());

        assertEquals(MediaManager.RESULT_OK_CODE, media.stopSound());
        assertTrue(source.isReleased());
        session.close();
    }
}
