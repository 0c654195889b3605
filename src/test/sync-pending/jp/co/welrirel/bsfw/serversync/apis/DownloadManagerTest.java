package jp.co.welrirel.bsfw.serversync.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import jp.co.welrirel.bsfw.serversync.ISCDownloadService;
import jp.co.welrirel.bsfw.serversync.service.SCService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 6 and 10 from the store and the download manager: queue a book, read it back, delete it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SCService service = Robolectric.buildService(SCService.class).create().get();
        Intent bind = new Intent(ISCDownloadService.class.getName())
                .setClassName(app.getPackageName(), SCService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, SCService.class), service.onBind(bind));
    }

    @Test
    public void queuedBookIsListedAndCanBeDeleted() {
        DownloadApi api = new DownloadApi(app);
        api.bind();
        shadowOf(Looper.getMainLooper()).idle();

        // alt, category, content id, ticket URL, content URL, checksum, cover, bookinfo, network, ack, font id/URL
        assertTrue(api.addDownloadListWithFuncFlag("A book", "book", "book0001", null,
                "https://store.example/files/book0001.zbf", "0123456789abcdef0123456789abcdef",
                "https://store.example/covers/book0001.png", "https://store.example/bookinfo/book0001.xml",
                "any", "https://store.example/ack/book0001", null, null, 0));

        DownloadItem[] items = api.getDownloadItemList2();
        assertNotNull(items);
        assertEquals(1, items.length);
        assertEquals("A book", items[0].getTitle());
        int id = items[0].getId();
        assertNotNull(api.getDownloadItem(id));

        api.delete(id);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(api.getDownloadItem(id));
        api.unbind();
    }
}
