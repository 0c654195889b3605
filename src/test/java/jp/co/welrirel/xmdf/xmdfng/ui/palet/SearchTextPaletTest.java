package jp.co.welrirel.xmdf.xmdfng.ui.palet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ViewIds;
import jp.co.welrirel.xmdf.xmdfng.Recorder;
import jp.co.welrirel.xmdf.xmdfng.listener.TextSearcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 6: the search palette starts a text search on the page and steps to the next match. Left on direct calls: in the
 * viewer (ViewerJobsTest, whose search goes through the window) the next button does nothing after a hit, as
 * SearchResultToastListener's redraw (RedrawCompleteListener.fullComplete) calls SearchTextPalet.refresh, which drops
 * the palette's searcher, and a hit in the engine's first slice never shows the palette again (reported).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTextPaletTest {

    private final List<String> calls = new ArrayList<String>();

    /** The page's text search, as XMDFView or BaseWebView provides it: one match, then none. */
    private final TextSearcher page = new Recorder(calls).answer("firstTextSearch tree", Boolean.TRUE)
            .answer("isOnPageFinished", Boolean.TRUE).as(TextSearcher.class);

    @Test
    public void aWordIsSearchedAndAMissingNextMatchIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SearchTextPalet palet = new SearchTextPalet(activity);
        palet.setTextSearchListener(page);
        activity.setContentView(palet);
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) palet.portraitLayout.findViewById(ViewIds.portraitSearchText)).setText("tree");
        palet.portraitLayout.findViewById(ViewIds.portraitSearchButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.toString(), calls.contains("startSearch"));
        assertTrue(calls.toString(), calls.contains("firstTextSearch tree"));

        palet.show2();
        palet.portraitLayout.findViewById(ViewIds.portraitNextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.toString(), calls.contains("nextTextSearch tree"));
        assertEquals(activity.getString(ResourceIds.searchNotFound), ShadowToast.getTextOfLatestToast());
    }
}
