package jp.co.welrirel.xmdf.xmdfng.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.welrirel.bsfw.cmc.content.BookmarkStore;
import jp.co.welrirel.bsfw.cmc.provider.ProviderHelper;
import jp.co.welrirel.bsfw.utils.ExternalStorage;
import jp.co.welrirel.xmdf.xmdfng.ContentType;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkControl;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkManager;
import jp.co.welrirel.xmdf.xmdfng.util.BookmarkRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Viewer-core job 3 (with the end of engine job 3): bookmarks of the open book go through
 * BookmarkManager to the CMC bookmark store, the next opening's BookmarkMenu ticks them, and the
 * automatic bookmark written on close is the one the viewer reads back on open.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkMenuTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        ExternalStorage.setContext(app);
        ShadowStatFs.registerStats(ExternalStorage.getStorageDirectory(), 1000, 1000, 1000);
        File file = new File(ExternalStorage.getStorageDirectory(), "SND/0001/contents/B1.txt");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        ContentValues v = new ContentValues();
        v.put("contents_id", "'B1'");
        v.put("title", "'Book'");
        v.put("mime_type", "'text/plain'");
        v.put("kind_flg", 1);
        v.put("contents_filepath", "'" + file.getPath() + "'");
        app.getContentResolver().insert(Uri.withAppendedPath(ProviderHelper.APP_URI, "contents"), v);
        // XmdfUIActivity names the open book by its content id
        ContentType.getInstance().setFilePath("B1");
    }

    /** The reading position as XMDFView.getCurrentPosition gives it. */
    private static BookmarkRecord position(int type, int page) {
        BookmarkRecord record = new BookmarkRecord();
        record.setBookMarkText("&" + page);
        record.setPosition(page);
        record.setType(type);
        return record;
    }

    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aBookmarkIsStoredAndTickedInTheNextOpeningsMenu() {
        // BookmarkMenuHandler: menu level 2 → its colour, registered at the current position
        BookmarkManager manager = new BookmarkManager(app);
        int colour = BookmarkControl.getColorForLevel(2).getKey();
        assertFalse(manager.isRegistered(colour));
        assertTrue(manager.register(app, position(3, 12), colour));
        assertTrue(manager.isRegistered(colour));
        manager.release();

        BookmarkManager next = new BookmarkManager(app);
        assertTrue(next.isRegistered(colour));
        assertEquals(1, next.getBookmarks().size());
        // XmdfUIActivity.onCreateDialog(DIALOG_ID_BOOKMARK)
        BookmarkMenu menu = new BookmarkMenu(Robolectric.buildActivity(Activity.class).setup().get(), next.getBookmarks());
        menu.show();
        ListView rows = list(menu.getWindow().getDecorView());
        assertEquals(menu.getCount(), rows.getCount());
        assertTrue(((MenuItemData) rows.getItemAtPosition(2)).isSelected());
        assertFalse(((MenuItemData) rows.getItemAtPosition(1)).isSelected());
    }

    @Test
    public void theAutomaticBookmarkOfTheLastCloseIsWhereTheBookReopens() {
        BookmarkManager manager = new BookmarkManager(app);
        // XmdfUIActivity.onPause saves the closed book's position as type 4, twice here
        manager.saveBookmark(app, position(4, 5), 0);
        manager.saveBookmark(app, position(4, 7), 0);

        // XmdfUIActivity's open reads the automatic bookmark of the book; only the latest is kept
        BookmarkRecord reopen = BookmarkManager.fromBsfwBookmark(BookmarkStore.getBookmark(app, "B1", 1));
        assertEquals("&7", reopen.getLocator());
        assertEquals(0, BookmarkStore.queryBookmarks3(app, "B1", 1).length);
    }
}
