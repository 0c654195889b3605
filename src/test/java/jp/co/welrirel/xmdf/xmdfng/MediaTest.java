package jp.co.welrirel.xmdf.xmdfng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.welrirel.android.xmdf.MediaControlCommandListener;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.xmdf.xmdfng.db.dao.DaoFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/**
 * Viewer job 12: movies and sounds that a flow book asks for through the engine's media listener,
 * and those that an HTML package's page asks for through its XmdfApp object (PublicJsInterface).
 * The device's players are Robolectric's: each data source gets a MediaInfo as a device would play it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private Application app;
    private File pkg;
    private XmdfUIActivity viewer;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        // every data source plays as a device's player would: ten minutes long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        File db = new File(app.getCacheDir(), "pkg.db");
        SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
        d.execSQL("CREATE TABLE tbl_viewid (view_id INTEGER, view INTEGER, root_folder TEXT, prev_id INTEGER,"
                + " next_id INTEGER, effect INTEGER, binding INTEGER, caption TEXT, volume_num INTEGER, version TEXT)");
        d.execSQL("INSERT INTO tbl_viewid VALUES (1, 1, 'v1', NULL, NULL, 0, 1, 'Chapter 1', 1, '1.0')");
        d.close();
        pkg = new File(ExternalStorage.getStorageDirectory(), "SND/0001/contents/M1.kvf");
        pkg.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(pkg));
        HtmlPackageTest.put(out, "header.txt", "Media book\na\nb\nc\nd\ne\n8\nkvf:1.0\nx\nUTF-8\n".getBytes("UTF-8"));
        HtmlPackageTest.put(out, "kjroot.db", HtmlPackageTest.read(db));
        HtmlPackageTest.put(out, "v1/index.html", "<html><body><p>page one</p></body></html>".getBytes("UTF-8"));
        HtmlPackageTest.put(out, "v1/movie.3gp", new byte[5000]);
        HtmlPackageTest.put(out, "v1/chime.3gp", new byte[3000]);
        out.close();
        ContentValues v = new ContentValues();
        v.put("contents_id", "'M1'");
        v.put("title", "'Media book'");
        v.put("mime_type", "'application/x-sharp-neo-xmdf'");
        v.put("kind_flg", 1);
        v.put("contents_filepath", "'" + pkg.getPath() + "'");
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v);
    }

    @After
    public void tearDown() {
        DaoFactory.closeDBAll();
        XmdfFileProvider.freeContentManagerConnector();
    }

    /** Bounded: at most 200 main-looper tasks, with short pauses for the viewer's threads. */
    private void run() throws Exception {
        for (int i = 0; i < 200; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    private View open() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), XmdfUIActivity.class.getName());
        intent.putExtra("ContentID", "M1").putExtra("MarkerID", "");
        viewer = Robolectric.buildActivity(XmdfUIActivity.class, intent).setup().get();
        run();
        return ((BaseWebView) viewer.mContentView).getSecondView();
    }

    private static Object field(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    private static Object call(Object o, String name, Object... args) throws Exception {
        for (Method m : o.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(o, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A method of the page's XmdfApp object, called as the page's script calls it. */
    private static Object script(View html, String name, Object... args) throws Exception {
        return call(field(html, "mPublicJSInterface"), name, args);
    }

    /** The page has loaded: what the page view then tells its HtmlWebView (Robolectric's web view loads no page). */
    private View openPage() throws Exception {
        View html = open();
        call(field(html, "mHtmlWebBasicEventListener"), "onPageFinished");
        run();
        return html;
    }

    /** The viewer's threads (progress bar task, proxy) get time to finish. */
    private void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            run();
            Thread.sleep(100);
        }
    }

    /** A flow book opened as DeskApp opens it: a text book stored as a package that also holds a media file. */
    private View openFlowBook(String media, int size) throws Exception {
        File book = new File(ExternalStorage.getStorageDirectory(), "SND/0001/contents/T2.txt");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(book));
        out.setMethod(ZipOutputStream.STORED);
        putStored(out, "page.txt", "A page of a plain book.\n".getBytes("UTF-8"));
        putStored(out, media, new byte[size]);
        out.close();
        ContentValues v = new ContentValues();
        v.put("contents_id", "'T2'");
        v.put("title", "'Book T2'");
        v.put("mime_type", "'text/plain'");
        v.put("kind_flg", 1);
        v.put("contents_filepath", "'" + book.getPath() + "'");
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v);
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app.getPackageName(), XmdfUIActivity.class.getName());
        intent.putExtra("ContentID", "T2").putExtra("MarkerID", "");
        viewer = Robolectric.buildActivity(XmdfUIActivity.class, intent).setup().get();
        settle();
        return (View) viewer.mContentView;
    }

    private static void putStored(ZipOutputStream out, String name, byte[] data) throws Exception {
        ZipEntry e = new ZipEntry(name);
        CRC32 crc = new CRC32();
        crc.update(data);
        e.setSize(data.length);
        e.setCrc(crc.getValue());
        out.putNextEntry(e);
        out.write(data);
        out.closeEntry();
    }

    /** The listener that the viewer gave the engine for its media commands (the engine stand-in makes no media calls). */
    private static MediaControlCommandListener engineMediaListener(View flowView) throws Exception {
        return (MediaControlCommandListener) field(field(flowView, "uiBase"), "mMediaListener");
    }

    /** The video view of a flow book gets the viewer tests' sized surface too; the rest is the platform's VideoView. */
    @Implements(VideoView.class)
    public static class SizedVideo extends XmdfUIActivityTest.SizedSurface {
    }

    /**
     * Job 12 (movie of a flow book): the engine asks for a movie of the book. Its free space is
     * checked (400 KB free: dialog 78021), then it is copied out of the book behind the progress
     * bar, the movie view is made (message 7) and the device's player prepares it under the
     * controller. A plain path is no full locator, so the movie waits at its start.
     */
    @Test
    @Config(shadows = {XmdfUIActivityTest.SizedSurface.class, SizedVideo.class})
    public void theEngineStartsAMovieOfTheBook() throws Exception {
        View view = openFlowBook("movie.3gp", 5000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 100, 100);
        assertEquals(-1, engineMediaListener(view).playMovie("movie.3gp", 0L, 0, null));
        assertEquals("Not enough free space. 0.7 MB more is needed.",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        assertEquals(0, engineMediaListener(view).playMovie("movie.3gp", 0L, 0, null));
        settle();
        // the progress bar is done (Robolectric's removeDialog leaves its dialog showing)
        assertNull(field(viewer, "mProgressBarView"));
        View movie = (View) field(view, "movieView");
        assertEquals(View.VISIBLE, movie.getVisibility());
        VideoView video = (VideoView) field(movie, "videoView");
        Uri uri = (Uri) field(video, "mUri");
        InputStream in = app.getContentResolver().openInputStream(uri);
        assertEquals(5000, in.readAllBytes().length);
        in.close();
        // the device makes the video's surface, its player prepares and reports the movie's size
        for (SurfaceHolder.Callback cb : ((ShadowSurfaceView) Shadow.extract(video)).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(video.getHolder());
        }
        settle();
        MediaPlayer player = (MediaPlayer) field(video, "mMediaPlayer");
        assertEquals(DataSource.toDataSource(app, uri), shadowOf(player).getDataSource());
        ((MediaPlayer.OnVideoSizeChangedListener) field(movie, "videoSizeListener")).onVideoSizeChanged(player, 320, 240);
        run();
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player).getState());
        assertEquals(View.VISIBLE, ((View) field(movie, "controller")).getVisibility());
    }

    /**
     * Job 12 (sound of a flow book): the engine asks for a sound effect of the book; the viewer's
     * local proxy streams it out of the book to the sound player.
     */
    @Test
    @Config(shadows = XmdfUIActivityTest.SizedSurface.class)
    public void theEnginePlaysASoundOfTheBook() throws Exception {
        View view = openFlowBook("chime.mp3", 3000);
        assertEquals(0, engineMediaListener(view).playSound("chime.mp3", 0L, 0, null));
        settle();
        Object sounds = field(view, "mediaManager");
        MediaPlayer player = (MediaPlayer) field(sounds, "mSoundPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        String url = (String) field(field(sounds, "mSoundFDInfo"), "streamUrl");
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(3000, c.getInputStream().readAllBytes().length);
        c.disconnect();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    /**
     * An HTML page's inline video: made once the page has loaded and no menu is open (the menu
     * manager said "open" for an enabled menu, so every request waited), copied out of the
     * package behind the progress bar and played in place.
     */
    @Test
    public void theScriptPlaysAnInlineVideo() throws Exception {
        View html = openPage();
        script(html, "createVideoView", "mv", 10, 20, 160, 120, "movie.3gp", 0, false, true);
        settle();
        assertNull(field(viewer, "mProgressBarView"));
        View inline = (View) field(html, "mInlineVideoView");
        assertEquals(View.VISIBLE, inline.getVisibility());
        VideoView video = (VideoView) field(inline, "videoView");
        String path = shadowOf(video).getVideoPath();
        assertTrue(path, path.startsWith("content://jp.co.welrirel.xmdf.xmdfng.util.ulcp/xmdfulid/"));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    /**
     * A page's sound without a moov atom is copied out of the package, so it needs its size (and
     * the 1 MB margin) free on the data volume: 400 KB free gives dialog 78021, 400 MB plays it.
     */
    @Test
    public void aCopiedSoundNeedsItsSizeFree() throws Exception {
        View html = openPage();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 100, 100);
        script(html, "playSound", "chime.3gp", false);
        settle();
        assertEquals("Not enough free space. 0.7 MB more is needed.",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertNull(field(field(html, "mMediaManager"), "mBgmPlayer"));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        script(html, "playSound", "chime.3gp", false);
        settle();
        MediaPlayer player = (MediaPlayer) field(field(html, "mMediaManager"), "mBgmPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    /**
     * Job 12 (movie of a flow book, full locator): the engine asks for a movie that plays at once
     * from 30 s in. Once the player is prepared it plays from there.
     */
    @Test
    @Config(shadows = {XmdfUIActivityTest.SizedSurface.class, SizedVideo.class})
    public void aMovieThatPlaysAtOnceStartsAtItsPosition() throws Exception {
        View view = openFlowBook("movie.3gp", 5000);
        assertEquals(0, engineMediaListener(view).playMovie("0:1:movie.3gp:false:true:30000:0", 0L, 0, null));
        settle();
        View movie = (View) field(view, "movieView");
        VideoView video = (VideoView) field(movie, "videoView");
        for (SurfaceHolder.Callback cb : ((ShadowSurfaceView) Shadow.extract(video)).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(video.getHolder());
        }
        settle();
        MediaPlayer player = (MediaPlayer) field(video, "mMediaPlayer");
        ((MediaPlayer.OnVideoSizeChangedListener) field(movie, "videoSizeListener")).onVideoSizeChanged(player, 320, 240);
        run();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(String.valueOf(player.getCurrentPosition()), player.getCurrentPosition() >= 30000);
    }
}
