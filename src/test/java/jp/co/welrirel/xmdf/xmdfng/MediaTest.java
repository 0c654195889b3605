package jp.co.welrirel.xmdf.xmdfng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Viewer job 12: movies and sounds of an HTML package, asked for by the page's script through the
 * XmdfApp object (PublicJsInterface).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = XmdfUIActivityTest.SizedSurface.class)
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
        // every data source plays as a device's player would: one second long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File db = new File(app.getCacheDir(), "pkg.db");
        SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
        d.execSQL("CREATE TABLE tbl_viewid (view_id INTEGER, view INTEGER, root_folder TEXT, prev_id INTEGER,"
                + " next_id INTEGER, effect INTEGER, binding INTEGER, caption TEXT, volume_num INTEGER, version TEXT)");
        d.execSQL("INSERT INTO tbl_viewid VALUES (1, 1, 'v1', NULL, NULL, 0, 1, 'Chapter 1', 1, '1.0')");
        d.close();
        pkg = new File(ExternalStorage.getStorageDirectory(), "SND/0001/contents/M1.kvf");
        pkg.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(pkg));
        put(out, "header.txt", "Media book\na\nb\nc\nd\ne\n8\nkvf:1.0\nx\nUTF-8\n".getBytes("UTF-8"));
        put(out, "kjroot.db", read(db));
        put(out, "v1/index.html", "<html><body><p>page one</p></body></html>".getBytes("UTF-8"));
        put(out, "v1/bgm.mp3", new byte[3000]);
        put(out, "v1/movie.3gp", new byte[5000]);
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

    private static void put(ZipOutputStream out, String name, byte[] data) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(data);
        out.closeEntry();
    }

    private static byte[] read(File f) throws Exception {
        byte[] data = new byte[(int) f.length()];
        FileInputStream in = new FileInputStream(f);
        int n = 0;
        while (n < data.length) {
            n += in.read(data, n, data.length - n);
        }
        in.close();
        return data;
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

    /** A method of the page's XmdfApp object, called as the page's script calls it. */
    private static Object script(View html, String name, Object... args) throws Exception {
        Object js = field(html, "mPublicJSInterface");
        for (Method m : js.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(js, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void theScriptPlaysBgm() throws Exception {
        View html = open();
        System.out.println("openflag=" + field(html, "mOpenflag") + " pause=" + field(html, "mIsOnPause")
                + " progress=" + field(html, "mEnableDisplayProgressBar") + " dialogs=" + ShadowDialog.getShownDialogs());
        jp.co.welrirel.bsfw.cmc.manager.BvaSession bs = (jp.co.welrirel.bsfw.cmc.manager.BvaSession) field(html, "mContentManagerConnector");
        System.out.println("free=" + bs.getFreeSpace("v1/bgm.mp3") + " len=" + bs.getLength("v1/bgm.mp3") + " calc=" + jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil.calcFreeSpaceMb(bs.getFreeSpace("v1/bgm.mp3")) + " avail=" + jp.co.welrirel.xmdf.xmdfng.util.ViewerUtil.getAvailableDataBytes());
        script(html, "playSound", "bgm.mp3", false);
        run();
        System.out.println("mm=" + field(html, "mMediaManager") + " dialogs=" + ShadowDialog.getShownDialogs());
        Object mm = field(html, "mMediaManager");
        Object player = field(mm, "mBgmPlayer");
        System.out.println("player=" + player + (player != null ? " state=" + shadowOf((android.media.MediaPlayer) player).getState() : ""));
    }
}
