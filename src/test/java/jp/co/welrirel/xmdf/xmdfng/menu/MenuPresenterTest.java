package jp.co.welrirel.xmdf.xmdfng.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.xmdf.xmdfng.db.SettingsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 2: the viewer's menu presenter shows the title bar with the option menu built from
 * MenuEventHandler's items, and a chosen item reaches the viewer's menu callback.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuPresenterTest {

    private final List<String> calls = new ArrayList<String>();
    private MenuItemBuilder built;

    /** The reading activity's side, as XmdfUIActivity's menu listener provides it. */
    private final MenuCallback viewer = new MenuCallback() {
        public boolean onMenuOpened() { calls.add("opened"); return true; }
        public void onMenuClosed() { calls.add("closed"); }
        public void onMenuHidden() { calls.add("hidden"); }
        public boolean isMenuBlocked() { return false; }
        public boolean onMenuItemSelected(int itemId) { calls.add("item " + itemId); return true; }
        public boolean onPrepareMenu(MenuItemBuilder builder) { return true; }
        public void onBuildMenu(MenuItemBuilder builder) { built = builder; }
    };

    @After
    public void tearDown() {
        SettingsManager.reset();
    }

    @Test
    public void theMenuIsBuiltShownAndAnItemReachesTheViewer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsManager.initialize(activity);
        MenuPresenter presenter = new MenuPresenter(activity, viewer, false);
        activity.setContentView(presenter.getView());
        shadowOf(Looper.getMainLooper()).idle();

        MenuManageView view = (MenuManageView) presenter.getView();
        view.setIsShowOptionMenu(true, false);
        view.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.toString(), calls.contains("opened"));
        assertTrue(MenuManager.getInstance().isMenuOpen());

        // the marker item (10) and the rotation item (24), titled for rotation setting 0
        assertEquals("Marker", built.controller.optionMenu.getItem(MenuConstants.ITEM_ONE).getText());
        assertEquals("Lock rotation", built.controller.optionMenu.getItem(MenuConstants.ITEM_TEN).getText());

        // what OptionMenu does when the item is tapped
        built.controller.callbacks.onItemSelected(MenuConstants.ITEM_ONE);
        assertTrue(calls.toString(), calls.contains("item 10"));
    }
}
