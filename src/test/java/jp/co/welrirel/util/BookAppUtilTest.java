/*
 * Calls BookAppUtil's static helpers against the Robolectric application and checks the intents
 * they start, the toasts they show and the booleans they return. setUp reads the server host from
 * ActivationServer once. The URL checks build their expected strings from that host, so they hold
 * for whichever host the build uses. Each started intent is taken from the shadow of the context
 * that started it.
 */
package jp.co.welrirel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import jp.co.welrirel.bsfw.server.ActivationServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8, 9, 10 and 12: BookAppUtil's store search, store URL, device gate and download gate. */
@RunWith(RobolectricTestRunner.class)
public class BookAppUtilTest {

    private Application app;
    private String host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = ActivationServer.getHost(app);
    }

    @Test
    public void searchByKeywordOpensTheStoreSearchInsideTheJumpUrl() {
        BookAppUtil.openBookSearch(app, "A&B", null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The keyword "A&B" is escaped twice. Its & becomes %26 inside the sw parameter; then the
        // whole search URL is escaped again as the value of url, so that % becomes %25 and the
        // keyword reads A%2526B. The & before res is escaped only once, to %26.
        assertEquals("jump://storeapp?url=http://" + host + "/device/book/search/result?sw=A%2526B%26res=false",
                next.getDataString());
    }

    @Test
    public void searchWithoutKeywordOrLabelOnlyShowsTheToast() {
        // An empty keyword with a null label leaves nothing to search, so no activity starts, and
        // one toast is shown once the looper runs.
        BookAppUtil.openBookSearch(app, "", null);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void storeUrlOfTheServerHostGoesToABrowserAndOtherHostsNowhere() {
        Handler handler = new Handler(Looper.getMainLooper());
        // A URL whose host is not the server host is ignored, and nothing starts.
        BookAppUtil.handleStoreAppUrl(app, handler, "jump://storeapp?url=http://other.example/x");
        assertNull(shadowOf(app).getNextStartedActivity());
        BookAppUtil.handleStoreAppUrl(app, handler, "jump://storeapp?url=http://" + host + "/x");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The jump wrapper is stripped, and the inner URL is opened unchanged in a browsable VIEW
        // intent.
        assertEquals("http://" + host + "/x", next.getDataString());
        assertTrue(next.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void deviceGateRefusesTheStandInDeviceAndPassesAListedModel() {
        // With the model Robolectric reports by default, the gate refuses; after the model is set
        // to the first entry of model_list, it passes.
        assertFalse(BookAppUtil.checkModelInfo(app));
        ShadowBuild.setModel(app.getResources().getStringArray(ResourceIdsB.model_list)[0]);
        assertTrue(BookAppUtil.checkModelInfo(app));
    }

    @Test
    public void shareTextCarriesTheBooksWebLinkThroughAChooser() {
        // its caller (CloudShelfConnectHelperActivity) shares from an Activity: the chooser itself has no NEW_TASK flag
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookAppUtil.shareBookText(activity, "B0123", "Title");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The SEND intent is the chooser's EXTRA_INTENT. Its text must contain the web link built
        // from the host and the book id B0123.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://" + host + "/web/i?c=B0123"));
    }

    @Test
    public void fixedIdsAreNeverDownloadable() {
        // Both a fixed id and an empty id are rejected.
        assertFalse(BookAppUtil.isDownloadable(app, "MANUAL"));
        assertFalse(BookAppUtil.isDownloadable(app, ""));
    }
}
