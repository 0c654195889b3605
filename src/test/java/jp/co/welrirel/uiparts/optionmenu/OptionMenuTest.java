/*
 * Builds an OptionMenu on a bare Activity from layout, drawable and style ids. It records item and
 * visibility callbacks as strings in events and fills the menu with six items over two sheets
 * before each test. Tests show the menu, then drive it through its window with tap() and a Back
 * key sent to the root view. They read state back through getCurrentSheet, countSheets and the
 * child views of menuView. They check the order of reported callbacks, paging with the arrow
 * views, that addItem refuses a taken slot or a taken id, and that removeItem drops a sheet it
 * empties.
 */
package jp.co.welrirel.uiparts.optionmenu;

import static jp.co.welrirel.uiparts.dialog.DialogBuildersTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 8: the paged option menu, built as BookShelfApp builds its bookmark menu; rule tests of the part, tapped through its window. */
@RunWith(RobolectricTestRunner.class)
public class OptionMenuTest {

    private Activity activity;
    private OptionMenu menu;
    /**
     * The callback log, in arrival order; assertions compare its toString with strings such as
     * "[closed, item 102]".
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        menu = new OptionMenu(activity, LayoutIds.optionMenuBase, LayoutIds.optionMenuContent,
                LayoutIds.optionMenuItem, LayoutIds.optionMenuList, DrawableIds.optionMenuFrame,
                DrawableIds.optionMenuFrameBottom, ResourceIds2.optionMenuStyle,
                DrawableIds.optionMenuDivider, DrawableIds.optionMenuSelector);
        menu.setItemClickListener(new ItemSelectListener() {
            @Override
            public void onItemSelected(int itemId) {
                events.add("item " + itemId);
            }
        });
        menu.setVisibilityListener(new MenuVisibilityListener() {
            @Override
            public void onMenuOpened() {
                events.add("opened");
            }

            @Override
            public void onMenuClosed() {
                events.add("closed");
            }
        });
        // 6 items: sheet 0 is full, the sixth goes to sheet 1
        for (int i = 0; i < 6; i++) {
            // The arguments after the item are sheet i / 5, id 100 + i and slot i % 5. So ids
            // 100..104 fill slots 0..4 of sheet 0, and i = 5 lands on sheet 1, slot 0, with id
            // 105.
            menu.addItem(menu.createItem("item" + i, DrawableIds.iconDelete), i / 5, 100 + i, i % 5);
        }
    }

    @Test
    public void showTapAndBackKey() {
        menu.showDefault();
        ShadowLooper.idleMainLooper();
        // the callbacks are inverted in DecorView: show() reports onMenuClosed
        assertEquals("[closed]", events.toString());
        assertEquals(0, menu.getCurrentSheet());
        // True only once the menu view has been added to a window, so this shows that the menu is
        // actually displayed.
        assertTrue(menu.menuView.isAttachedToWindow());
        // two sheets, two dots
        View container = menu.menuView.getChildAt(0);
        // The first child of the container holds one dot per sheet, which gives 2 for the six
        // items.
        assertEquals(2, ((android.view.ViewGroup) ((android.view.ViewGroup) container).getChildAt(0)).getChildCount());

        // Item 102 is on sheet 0, the sheet being shown, so its icon can be tapped without paging.
        tap(menu.getItem(102).view.iconView);
        assertEquals("[closed, item 102]", events.toString());

        // The back press is sent as ACTION_UP alone. After it, the menu view has left the window,
        // and the event logged is "opened".
        menu.menuView.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertEquals("[closed, item 102, opened]", events.toString());
        assertFalse(menu.menuView.isAttachedToWindow());
    }

    @Test
    public void nextArrowPagesToTheLastSheet() {
        menu.showDefault();
        android.view.ViewGroup container = (android.view.ViewGroup) menu.menuView.getChildAt(0);
        // Children 2 and 3 of the container hold the left and right arrows at index 1. On sheet 0
        // the left arrow is hidden.
        View left = ((android.view.ViewGroup) container.getChildAt(2)).getChildAt(1);
        View right = ((android.view.ViewGroup) container.getChildAt(3)).getChildAt(1);
        assertEquals(View.INVISIBLE, left.getVisibility());

        tap(right);
        // Idles the looper for one second so that paging and its posted updates finish before the
        // sheet and arrow states are read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, menu.getCurrentSheet());
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.INVISIBLE, right.getVisibility());
    }

    @Test
    public void anOccupiedSlotOrIdIsRefused() {
        try {
            // Slot 3 of sheet 0 already holds item 103, so a new id in that slot is refused.
            menu.addItem(menu.createItem("dup", DrawableIds.iconDelete), 0, 200, 3);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // Id 101 is already used on sheet 0, so it is refused even though slot 1 of sheet 1 is
            // free.
            menu.addItem(menu.createItem("dup", DrawableIds.iconDelete), 1, 101, 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // removing the only item of sheet 1 drops that sheet
        menu.removeItem(105);
        // Before the removal there are 2 sheets.
        assertEquals(1, menu.countSheets());
    }
}
