/*
 * Each test builds a bare activity, attaches one reusable part to it and drives it as a user
 * would, with clicks sent through BookShelfAppTest.press and listener calls recorded in order in
 * events. The parts covered are the title bar's return stack and its finishing fallback, the
 * bottom toolbar's click routing and progress indicator, and a row thumbnail merged once laid out.
 * They also include a summary row that hides and reappears with its text, and the bar title's
 * horizontal position while the bar moves down.
 */
package jp.co.welrirel.appparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.appparts.bottomtoolbar.BottomToolBar;
import jp.co.welrirel.appparts.bottomtoolbar.BottomToolBarClickListener;
import jp.co.welrirel.appparts.commonbutton.CommonButton;
import jp.co.welrirel.appparts.commonbutton.OnReturnClickListener;
import jp.co.welrirel.appparts.summarydisplayview.SummaryView;
import jp.co.welrirel.appparts.thumbnaildisplayview.ThumbnailDisplayItem;
import jp.co.welrirel.appparts.thumbnaildisplayview.ThumbnailDisplayView;
import jp.co.welrirel.appparts.thumbnailmerge.ThumbnailItem;
import jp.co.welrirel.appparts.thumbnailmerge.ThumbnailMergeView;
import jp.co.welrirel.appparts.thumbnailmerge.ThumbnailSettings;
import jp.co.welrirel.exapps.bookshelfapp.BookShelfAppTest;
import jp.co.welrirel.util.LayoutIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 9-11: the title bar with return button, the store toolbar, row thumbnails and summaries. */
@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {

    private Activity activity;
    /**
     * JUnit makes a new test instance for each test, so this list starts empty in each one.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so views set as its content
        // are attached and can be laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void returnButtonPopsTheBackStack() {
        CommonButton bar = (CommonButton) activity.getLayoutInflater().inflate(LayoutIds.commonButton, null);
        bar.setOnReturnClickListener(new OnReturnClickListener() {
            @Override
            public void onReturnClick(Bundle state) {
                events.add(state == null ? "none" : state.getString("tab"));
            }
        });
        Bundle first = new Bundle();
        first.putString("tab", "shelf");
        Bundle second = new Bundle();
        second.putString("tab", "folder");
        // States are pushed shelf, then folder. Each return press hands the listener the last
        // state still stacked; once the stack is empty it gets null, which the listener records as
        // "none".
        bar.pushState(first);
        bar.pushState(second);
        activity.setContentView(bar);
        for (int i = 0; i < 3; i++) {
            BookShelfAppTest.press(bar.returnButton, 50);
        }
        assertEquals("[folder, shelf, none]", events.toString());
    }

    @Test
    public void returnWithoutListenerFinishesTheActivity() {
        // Built in code with no return listener, so a press falls back to finishing the activity.
        CommonButton bar = new CommonButton(activity);
        activity.setContentView(bar);
        BookShelfAppTest.press(bar.returnButton, 50);
        assertTrue(activity.isFinishing());
    }

    /** On a window wide enough (540px) for the bar's 80px buttons and progress, chained from the right edge. */
    @Test
    @Config(qualifiers = "w640dp")
    public void toolbarRoutesClicksAndShowsProgress() {
        BottomToolBar toolBar = new BottomToolBar(activity);
        // Each item reports its own number. Only items 5 and 1 are pressed, in that order, so
        // events reads "[5, 1]".
        toolBar.setOnBottomToolBarClickListener(new BottomToolBarClickListener() {
            public void onItem1Click(View btn) { events.add("1"); }
            public void onItem2Click(View btn) { events.add("2"); }
            public void onItem3Click(View btn) { events.add("3"); }
            public void onItem4Click(View btn) { events.add("4"); }
            public void onItem6Click(View btn) { events.add("6"); }
            public void onItem5Click(View btn) { events.add("5"); }
        });
        activity.setContentView(toolBar);
        BookShelfAppTest.press(toolBar.findViewById(BottomToolBar.ITEM_5), 50);
        BookShelfAppTest.press(toolBar.findViewById(BottomToolBar.ITEM_1), 50);
        // item 2 starts disabled
        assertTrue(!toolBar.findViewById(BottomToolBar.ITEM_2).isEnabled());
        assertEquals("[5, 1]", events.toString());
        toolBar.showProgress();
        assertEquals(View.VISIBLE, toolBar.findViewById(BottomToolBar.PROGRESS_ID).getVisibility());
        // Hiding leaves the progress INVISIBLE rather than GONE, so it keeps its place in the
        // bar's layout.
        toolBar.hideProgress();
        assertEquals(View.INVISIBLE, toolBar.findViewById(BottomToolBar.PROGRESS_ID).getVisibility());
    }

    @Test
    public void rowThumbnailAndSummary() {
        // as the download manager's BookItemView.set3GIcon fills its row
        ThumbnailDisplayView thumbnails = new ThumbnailDisplayView(activity, (android.util.AttributeSet) null);
        Bitmap icon = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        // A 40×60 ARGB bitmap serves as the cover, with the canvas and view colours both set to 0
        // and an empty ThumbnailItem as the item's image info.
        ThumbnailSettings settings = new ThumbnailSettings(icon, -1, -1);
        settings.canvasColor = 0;
        settings.viewColor = 0;
        ThumbnailDisplayItem item = new ThumbnailDisplayItem();
        item.mergeParams = settings;
        item.imageInfo = new ThumbnailItem();
        thumbnails.setMergeLayout(new ThumbnailDisplayItem[] {item});
        // the cover is drawn once the row is laid out
        activity.setContentView(thumbnails);
        // Running the main looper lets the pending layout pass happen, after which the merge view
        // found inside the row holds a drawable.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ThumbnailMergeView merged = findMergeView(thumbnails);
        assertNotNull(merged);
        assertNotNull(merged.getDrawable());

        SummaryView summary = summaryWithATitleRow();
        TextView title = (TextView) summary.findViewById(0x7f7f0001);
        View row = (View) title.getParent();
        // setText with a non-empty string shows it. The three-argument form, with an empty string
        // and true, hides both the title and the row that holds it.
        summary.setText(0x7f7f0001, "Book title");
        assertEquals("Book title", title.getText().toString());
        summary.setText(0x7f7f0001, "", true);
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.GONE, row.getVisibility());
    }

    /** A summary view holding one row with a title text (id 0x7f7f0001). */
    private SummaryView summaryWithATitleRow() {
        SummaryView summary = new SummaryView(activity, (android.util.AttributeSet) null);
        // The title sits in its own LinearLayout, so title.getParent() in the tests is this row,
        // the view that setText hides along with the title.
        LinearLayout row = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setId(0x7f7f0001);
        row.addView(title);
        summary.addView(row);
        return summary;
    }

    /**
     * Depth-first search. It returns the given view when that view is the merge view; otherwise it
     * returns the first match among its descendants in child order, or null when there is none.
     */
    private static ThumbnailMergeView findMergeView(View view) {
        if (view instanceof ThumbnailMergeView) {
            return (ThumbnailMergeView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ThumbnailMergeView found = findMergeView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void rowThumbnailWithAFullAreaLabelIsDrawn() {
        // a row whose thumbnail carries a text label over the whole cell, built before the row is laid out
        ThumbnailDisplayView thumbnails = new ThumbnailDisplayView(activity, (android.util.AttributeSet) null);
        ThumbnailSettings settings = new ThumbnailSettings(Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888), -1, -1);
        // A label with the text "NEW" placed over the whole cell, given as the item's image info
        // in place of an empty ThumbnailItem. The settings keep the colours the constructor gives.
        ThumbnailItem label = new ThumbnailItem();
        label.text = "NEW";
        label.position = ThumbnailMergeView.ALIGN_CENTER_ALL;
        ThumbnailDisplayItem item = new ThumbnailDisplayItem();
        item.mergeParams = settings;
        item.imageInfo = label;
        thumbnails.setMergeLayout(new ThumbnailDisplayItem[] {item});
        activity.setContentView(thumbnails);
        // The drawable must exist after layout even though the label was set before the row was
        // laid out.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNotNull(findMergeView(thumbnails).getDrawable());
    }

    @Test
    public void summaryRowComesBackWithItsText() {
        SummaryView summary = summaryWithATitleRow();
        TextView title = (TextView) summary.findViewById(0x7f7f0001);
        View row = (View) title.getParent();
        // the row's title emptied (the row hides), then set again as the row shows another book
        summary.setText(0x7f7f0001, "", true);
        summary.setText(0x7f7f0001, "Book title");
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(View.VISIBLE, row.getVisibility());
    }

    @Test
    public void barTitleStaysPutWhenTheBarMovesDown() {
        // a title bar with a right button, below a notice strip that grows
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        View notice = new View(activity);
        // A 10px notice strip above the bar. The loop below grows it to 20, 30 and 40 px, with a
        // layout pass after each step.
        screen.addView(notice, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10));
        CommonButton bar = (CommonButton) activity.getLayoutInflater().inflate(LayoutIds.commonButton, null);
        bar.setTextIndicator("Shelf");
        bar.setRightView(new android.widget.Button(activity));
        screen.addView(bar);
        activity.setContentView(screen);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ArrayList<View> found = new ArrayList<View>();
        bar.findViewsWithText(found, "Shelf", View.FIND_VIEWS_WITH_TEXT);
        View title = found.get(0);
        // The title's left edge after the first layout. It must be the same after the bar has been
        // pushed down three times.
        int left = title.getLeft();
        for (int height = 20; height <= 40; height += 10) {
            notice.getLayoutParams().height = height;
            notice.requestLayout();
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        assertEquals(left, title.getLeft());
    }
}
