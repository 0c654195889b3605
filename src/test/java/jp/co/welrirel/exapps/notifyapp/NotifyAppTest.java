package jp.co.welrirel.exapps.notifyapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import jp.co.welrirel.bsfw.cmc.content.LibraryEntry;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.exapps.view.wrapper.ViewWrapperActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import jp.co.welrirel.NativeGraphics;
import org.junit.experimental.categories.Category;

/** Store job 14: service notices, as ToolApp's "service_notify" item starts NotifyApp. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Category(NativeGraphics.class)
public class NotifyAppTest {

    private Application app;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        notice("N1", "News", "2020/01/02 10:30:00");
        notice("N2", "Older news", "2020/01/01 09:00:00");
    }

    private void notice(String id, String title, String released) {
        ContentValues v = new ContentValues();
        v.put("_id", "'" + id + "'");
        v.put("type", "1");
        v.put("title", "'" + title + "'");
        v.put("not_after", "'2099/01/01 00:00:00'");
        v.put("release_date", "'" + released + "'");
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "information"), v);
    }

    /** The intent of BookPreferenceActivity.saveStatusToExStatusManagerModule("NFY", ..). */
    private NotifyApp open() {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, NotifyApp.class.getName());
        intent.putExtra("VerCheck", "false").putExtra("ContentID", "");
        NotifyApp notify = Robolectric.buildActivity(NotifyApp.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        notify.mListDisplayView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        notify.mListDisplayView.layout(0, 0, 480, 700);
        return notify;
    }

    @Test
    public void listsTheNoticesAndOpensOneInTheViewer() {
        NotifyApp notify = open();
        assertEquals(2, notify.mListAdapter.notifications.size());
        assertEquals("N1", ((LibraryEntry) notify.mListAdapter.notifications.get(0)).getId());

        // a tap on the first row (after the header row)
        notify.mListDisplayView.performItemClick(notify.mListDisplayView.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewWrapperActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("N1", next.getStringExtra("ContentID"));
        assertEquals("", next.getStringExtra("MarkerID"));
    }
}
