/*
 * Draws and runs an overlay layer with a row of five bottom buttons, several panels, a tab
 * carousel, a notice image, a close button, a lower notice strip and a scroll indicator, all of
 * which registerRender adds to the render list. setState decides which of these are active and
 * pressable. Entering state 1 with a PageInfo also builds the option menu, and the chosen items
 * return through handleMenuChoice, which turns each item id into a fireEvent code or a
 * confirmation dialog. update fades the drawn alpha toward the value set by setScale, and while
 * menuActive is set it drops the scale to 0 after five idle seconds. onOverlayClick blocks input
 * and posts the chosen button index to a Handler, and resetButtons lifts that block again.
 */
package jp.co.welrirel.exapps.deskapp.app.overlay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.RenderList;
import jp.co.welrirel.graphics.scene.SpriteSettings;
import jp.co.welrirel.ui.effect.AbstractWidget;
import jp.co.welrirel.ui.effect.ButtonGroup;
import jp.co.welrirel.ui.effect.ButtonWidget;
import jp.co.welrirel.ui.effect.CarouselListener;
import jp.co.welrirel.ui.effect.CarouselWidget;
import jp.co.welrirel.ui.effect.ImageWidget;
import jp.co.welrirel.ui.effect.ScrollBar;
import jp.co.welrirel.ui.effect.ToggleButton;
import jp.co.welrirel.bsfw.cmc.content.InformationStore;
import jp.co.welrirel.bsfw.serversync.apis.UpdateStatusInfo;
import jp.co.welrirel.bsfw.setting.bookview.BookViewSetting;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.uiparts.optionmenu.ItemSelectListener;
import jp.co.welrirel.uiparts.optionmenu.MenuVisibilityListener;
import jp.co.welrirel.uiparts.optionmenu.OptionMenu;
import jp.co.welrirel.uiparts.optionmenu.OptionMenuItem;
import jp.co.welrirel.util.AppInfo;
import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.DrawableIds;
import jp.co.welrirel.util.LayoutIds;
import jp.co.welrirel.util.ResourceIds;
import jp.co.welrirel.util.ResourceIds2;
import jp.co.welrirel.util.log.LogUtil;

public final class OverlayView extends AbstractWidget {

    CarouselListener overlayHost;

    private boolean rightAligned;

    /**
     * Current overlay state. setState applies a state's widget changes only when the value differs
     * from this one, and only then stores the new value.
     */
    private int state = STATE_0;

    /**
     * Per-tab notice flags for tabs 0 to 3. setFlagZero, setFlagTwo and setFlagThree write entries
     * 0, 2 and 3. updateNotice makes the notice image active only when the entry for selectedIndex
     * is set and noticeEnabled is also true.
     */
    private boolean[] noticeFlags;
    /**
     * Index of the current tab. updateNotice skips values at or above noticeFlags.length, so a
     * value of 4 or more leaves the notice unchanged. A negative value must not reach
     * updateNotice, because it would index the array out of range.
     */
    private int selectedIndex;
    /**
     * Set to true by setSelectedIndex and to false by setIndexQuietly. Both methods also store the
     * index.
     */
    boolean tabsVisible = true;

    /**
     * The five bottom buttons, created in initButtons and positioned in onSizeChanged. updateBadge
     * swaps the frames of button 2, and setLoginButtonVisible changes button 4.
     */
    private ButtonWidget[] buttons;

    /**
     * First frame id for each button. Entries 0 to 4 belong to the button with the same index, and
     * entry 5 is the alternate frame that updateBadge gives button 2.
     */
    private int[] itemIconIds;

    /**
     * Second frame id passed to setFrames, paired by index with itemIconIds. Entry 5 is the
     * alternate for button 2.
     */
    private int[] itemLabelIds;

    /**
     * Icon ids for the eleven option menu items. Entry i and menuLabels[i] together describe item
     * i, which is the same id that addItem, removeItem and handleMenuChoice use.
     */
    private int[] menuIconIds;
    private String[] menuLabels;

    private AlertDialog confirmDialog;
    /**
     * Created on the first buildOptionMenu call. It stays null until state 1 is entered with a
     * PageInfo, which is why every other use checks it for null first.
     */
    OptionMenu optionMenu;

    /**
     * The eleven OptionMenuItem objects, created once. The list position equals the item id, so
     * menuItems.get(SLOT_n) is item n.
     */
    private ArrayList menuItems;

    /**
     * Carousel whose children 0 to 3 are indexed directly by selectTab and releaseResources.
     */
    private CarouselWidget tabs;

    private ButtonGroup footer;

    private ToggleButton panelA;
    private ToggleButton panelB;
    private ButtonWidget buttonC;

    private ToggleButton panelD;
    /**
     * Frame ids filled by initResources. panelA uses only entry 2 of panelAMargins on all four
     * sides.
     */
    private int[] panelAMargins;
    private int[] panelBMargins;

    private int[] noticeMargins;

    /**
     * Scroll indicator. It starts inactive, and setIndicatorVisible, setState and the bounds
     * methods control it.
     */
    private ScrollBar indicator;
    private int panelMargin;

    /**
     * Notice image. Whether it is active follows noticeFlags through updateNotice, and
     * setNoticeVisible only changes whether it can be pressed.
     */
    private ImageWidget noticeButton;
    private ImageWidget lowerNotice;

    private ButtonWidget closeButton;
    private static final int SLOT_3 = 3;
    private static final int SLOT_4 = 4;

    private static final int SLOT_3_B = 3;
    private static final int SLOT_4_B = 4;

    private static final int SLOT_5 = 5;
    private static final int SLOT_6 = 6;
    private static final int SLOT_7 = 7;
    private static final int SLOT_8 = 8;
    private static final int SLOT_NONE = -1;

    private static final int SLOT_9 = 9;
    private static final int SLOT_10 = 10;
    private static final int SLOT_11 = 11;
    private static final int SLOT_NONE_B = -1;

    private static final int SLOT_0_C = 0;
    private static final int SLOT_0_D = 0;
    private static final int SLOT_2_C = 2;
    private static final int SLOT_3_C = 3;

    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = 5;
    public static final int STATE_6 = 6;
    public static final int STATE_7 = 7;
    public static final int STATE_8 = 8;
    public static final int STATE_9 = 9;
    public static final int STATE_10 = 10;
    public static final int STATE_11 = 11;
    public static final int STATE_12 = 12;
    public static final int STATE_13 = 13;
    public static final int STATE_14 = 14;

    public static final int STATE_4_B = 4;
    public static final int STATE_5_B = 5;
    public static final int STATE_11_B = 11;

    private static final int SLOT_0_B = 0;
    private static final int SLOT_1_B = 1;
    private static final int SLOT_2_B = 2;
    private static final int SLOT_5_B = 5;
    /**
     * Set to true by handleMenuChoice and cleared each time buildOptionMenu runs. isBusy reports
     * it.
     */
    boolean pendingAction;
    /**
     * Target alpha: 1 is fully shown and 0 is hidden. update moves scaleTarget toward this value.
     */
    private float scale;
    /**
     * Seconds spent at full scale while menuActive is set. setScale(1.0F) resets it to 0, and
     * update hides the overlay once it passes 5.
     */
    private float idleSeconds;
    private boolean menuActive;
    /**
     * Alpha actually drawn. It starts at the float default of 0, so after construction the overlay
     * fades in toward scale 1 at 4 per second, which takes about 0.25 s.
     */
    private float scaleTarget;
    /**
     * Receives the button index from onOverlayClick in Message.arg1.
     */
    private Handler handler = new AppStartHandler(this);
    private static final int SLOT_0 = 0;
    boolean dialogConfirmed;
    private boolean specFlag;
    private boolean noticeEnabled = true;
    /**
     * Copy of pageinfo.recommend from the last buildOptionMenu call. It selects which confirmation
     * message item 7 shows.
     */
    private boolean inSpecialMode;

    private static final int SLOT_1 = 1;

    private static final int SLOT_2 = 2;

    public static final int STATE_0_ALT = 0;

    public static final int STATE_1_ALT = 1;

    public static final int STATE_2_ALT = 2;

    public static final int STATE_3_ALT = 3;

    public static final int STATE_4_ALT = 4;
    /**
     * Set as the option menu's item click listener when the menu is first created.
     */
    private ItemSelectListener menuListener = new OptionMenuItemListener(this);

    private static final String TAG = "OverlayView";

    private MenuVisibilityListener menuItemListener = new OptionMenuVisibilityListener(this);
    /**
     * True when item 3 holds row 0, column 2 of the menu, and false when item 4 does. The enabling
     * switch in buildOptionMenu reads it to decide which of the two ids to enable.
     */
    private boolean menuSplit;

    public OverlayView(final Context context, final Renderer renderer, final SpriteSettings settings) {
        super(context, renderer, settings);

        // One flag per carousel tab, so the valid indexes are 0 to 3.
        this.noticeFlags = new boolean[4];

        this.buttons = new ButtonWidget[5];

        // One entry beyond the five buttons holds the badge frame for button 2.
        this.itemIconIds = new int[5 + 1];

        this.itemLabelIds = new int[5 + 1];

        this.menuIconIds = new int[11];
        this.menuLabels = new String[11];

        this.panelAMargins = new int[3];
        this.panelBMargins = new int[3];
        this.noticeMargins = new int[2];
        // Must run before the panel, background and button setup below, because those read the id
        // arrays that initResources fills.
        this.initResources();

        this.initIndicator(context, renderer, this);

        this.tabs = new CarouselWidget(context, renderer, this);

        this.panelA = new ToggleButton(context, renderer, this);
        this.panelB = new ToggleButton(context, renderer, settings);
        this.buttonC = new ButtonWidget(context, renderer, settings);
        this.initBackground(context, renderer, this);
        this.initFirstPanel();
        // The context must be a DeskApp, or the cast throws ClassCastException. Its Handler is
        // handed to buttonC's click runnable.
        final Handler handler = ((DeskApp) context).getHandler();
        this.initThirdPanel();
        this.buttonC.setOnClickListener(new AppGateClickRunnable(this, handler));
        this.initButtons(context, renderer, this);

        this.noticeButton = new ImageWidget(context, renderer, this);
        this.noticeButton.setSize(ScreenLayout.getInstance().getSliderInset(), ScreenLayout
                .getInstance().getSliderSpacing());
        this.noticeButton.setTextureIndex(DrawableIds.drawable253);
        this.noticeButton.setHidden(false);
        // All flags start false and selectedIndex starts at 0, so this call leaves the notice
        // inactive even though it was just unhidden.
        this.updateNotice();

        this.closeButton = new ButtonWidget(context, renderer, this);
        this.closeButton.setSize(ScreenLayout.getInstance().getSideInset(), ScreenLayout
                .getInstance().getFooterInset());
        this.closeButton.setFrames(DrawableIds.drawable287, DrawableIds.drawable288);
        // The close button and the lower notice strip start inactive. Only state 2 activates them.
        this.closeButton.setActive(false);
        this.closeButton.setOnClickListener(new ActivityFinishRunnable(this));

        this.lowerNotice = new ImageWidget(context, renderer, this);
        this.lowerNotice.setTextureIndex(DrawableIds.drawable201);
        this.lowerNotice.setSize(ScreenLayout.getInstance().getScreenWidth(), ScreenLayout
                .getInstance().getFooterInset());
        this.lowerNotice.setActive(false);
        // Full target alpha. Because scaleTarget starts at 0, the first update calls fade the
        // overlay in.
        this.scale = 1.0F;
    }

    /**
     * Places panelA at the origin with the layout's badge size, using entry 2 of panelAMargins for
     * all four margins.
     */
    private void initFirstPanel() {
        this.panelA.setMargins(this.panelAMargins[2], this.panelAMargins[2], this.panelAMargins[2],
                this.panelAMargins[2]);
        final float width = ScreenLayout.getInstance().getBadgeMargin();
        final float height = ScreenLayout.getInstance().getBadgeSpacing();
        this.panelA.setPosition(0.0F, 0.0F);
        this.panelA.setSize(width, height);
    }

    /**
     * Puts panelB on the same rectangle that initThirdPanel gives buttonC, with entry 0 of
     * panelBMargins on the first two sides and entry 1 on the last two.
     */
    private void initSecondPanel() {

        final float x = ScreenLayout.getInstance().getDialogWidthB();
        final float y = ScreenLayout.getInstance().getDialogHeightB();
        final float width = ScreenLayout.getInstance().getDialogPaddingB();
        final float height = ScreenLayout.getInstance().getDialogMarginB();
        this.panelB.setMargins(this.panelBMargins[0], this.panelBMargins[0],
                this.panelBMargins[1], this.panelBMargins[1]);
        this.panelB.setPosition(x, y);
        this.panelB.setSize(width, height);
    }

    /**
     * Sets buttonC's frames, position and size. The constructor attaches its click listener right
     * after this call.
     */
    private void initThirdPanel() {
        final float x = ScreenLayout.getInstance().getDialogWidthB();
        final float y = ScreenLayout.getInstance().getDialogHeightB();
        final float width = ScreenLayout.getInstance().getDialogPaddingB();
        final float height = ScreenLayout.getInstance().getDialogMarginB();
        this.buttonC.setFrames(DrawableIds.drawable276, DrawableIds.drawable277);
        this.buttonC.setPosition(x, y);
        this.buttonC.setSize(width, height);
    }

    /**
     * True only for 0 to 3, the tab indexes that noticeFlags and the carousel children cover.
     */
    private boolean isValidIndex() {
        return this.selectedIndex >= 0 && this.selectedIndex <= 3;
    }

    /**
     * Fires event code 9 with no payload.
     */
    final void openSettings() {
        this.fireEvent(STATE_9, null);
    }

    private void initResources() {
        this.panelAMargins[0] = DrawableIds.drawable274;
        this.panelAMargins[1] = DrawableIds.drawable273;
        this.panelAMargins[2] = DrawableIds.drawable275;
        this.panelBMargins[0] = DrawableIds.drawable280;
        this.panelBMargins[1] = DrawableIds.drawable279;
        this.panelBMargins[2] = DrawableIds.drawable281;
        this.panelMargin = DrawableIds.drawable272;

        this.itemIconIds[0] = DrawableIds.drawable291;
        this.itemIconIds[1] = DrawableIds.drawable266;
        this.itemIconIds[2] = DrawableIds.drawable289;
        this.itemIconIds[3] = DrawableIds.drawable257;
        this.itemIconIds[4] = DrawableIds.drawable284;
        this.itemIconIds[5] = DrawableIds.drawable282;
        this.itemLabelIds[0] = DrawableIds.drawable292;
        this.itemLabelIds[1] = DrawableIds.drawable267;
        this.itemLabelIds[2] = DrawableIds.drawable290;
        this.itemLabelIds[3] = DrawableIds.drawable258;
        this.itemLabelIds[4] = DrawableIds.drawable285;
        this.itemLabelIds[5] = DrawableIds.drawable283;

        this.menuIconIds[0] = DrawableIds.drawable459;
        this.menuIconIds[1] = DrawableIds.drawable464;
        this.menuIconIds[2] = DrawableIds.drawable467;
        this.menuIconIds[3] = DrawableIds.drawable462;
        this.menuIconIds[4] = DrawableIds.drawable463;
        this.menuIconIds[5] = DrawableIds.drawable466;
        this.menuIconIds[6] = DrawableIds.drawable465;
        this.menuIconIds[7] = DrawableIds.drawable460;
        this.menuIconIds[8] = DrawableIds.drawable468;
        this.menuIconIds[9] = DrawableIds.drawable470;
        this.menuIconIds[10] = DrawableIds.drawable461;

        // The labels are read from resources once, at construction, and buildOptionMenu reuses
        // them.
        this.menuLabels[0] = this.context.getResources().getString(ResourceIds.menuLabel0);
        this.menuLabels[1] = this.context.getResources().getString(ResourceIds.menuLabel1);
        this.menuLabels[2] = this.context.getResources().getString(ResourceIds.menuLabel2);
        this.menuLabels[3] = this.context.getResources().getString(ResourceIds.menuLabel3);
        this.menuLabels[4] = this.context.getResources().getString(ResourceIds.menuLabel4);
        this.menuLabels[5] = this.context.getResources().getString(ResourceIds.menuLabel5);
        this.menuLabels[6] = this.context.getResources().getString(ResourceIds.menuLabel6);
        this.menuLabels[7] = this.context.getResources().getString(ResourceIds.menuLabel7);
        this.menuLabels[8] = this.context.getResources().getString(ResourceIds.menuLabel8);
        this.menuLabels[9] = this.context.getResources().getString(ResourceIds.menuLabel9);
        this.menuLabels[10] = this.context.getResources().getString(ResourceIds.menuLabel10);
    }

    private void initIndicator(final Context context, final Renderer renderer,
            final SpriteSettings settings1) {
        // Starts inactive. updateIndicatorBounds and onSizeChanged later reposition it.
        this.indicator = new ScrollBar(context, renderer, this);
        final int width = ScreenLayout.getInstance().getMenuMargin();
        final int height = ScreenLayout.getInstance().getFooterY();
        this.indicator.setSize(width, height);
        this.indicator.setActive(false);
    }

    /**
     * Creates the menu and its eleven items on the first call only, then on every call clears the
     * menu, lays the items out for this page, enables them and shows it. Items are placed by item
     * id, row and column: row 0 holds items 0, 10, then 3 or 4, then 5 or 6, then 9, and row 1
     * holds items 1, 2 and 7. Item 8 is never placed.
     */
    private void buildOptionMenu(final PageInfo pageinfo) {
        if (this.optionMenu == null) {
            this.optionMenu = new OptionMenu(this.context, LayoutIds.menuLayout,
                    LayoutIds.menuRowLayout, LayoutIds.menuItemLayout, LayoutIds.menuTextLayout,
                    DrawableIds.drawable485, DrawableIds.drawable486, ResourceIds2.optionMenuTheme,
                    DrawableIds.drawable446, DrawableIds.drawable474);

            this.optionMenu.setVolumeStream(Integer.MIN_VALUE);
            this.menuItems = new ArrayList();

            final OptionMenuItem optionmenuitem = this.optionMenu.createItem(this.menuLabels[0],
                    this.menuIconIds[0]);
            this.menuItems.add(0, optionmenuitem);
            final OptionMenuItem optionmenuitem1 = this.optionMenu.createItem(this.menuLabels[1],
                    this.menuIconIds[1]);
            this.menuItems.add(1, optionmenuitem1);

            final OptionMenuItem optionmenuitem2 = this.optionMenu.createItem(this.menuLabels[2],
                    this.menuIconIds[2]);
            this.menuItems.add(2, optionmenuitem2);
            final OptionMenuItem optionmenuitem3 = this.optionMenu.createItem(this.menuLabels[3],
                    this.menuIconIds[3]);
            this.menuItems.add(3, optionmenuitem3);
            final OptionMenuItem optionmenuitem4 = this.optionMenu.createItem(this.menuLabels[4],
                    this.menuIconIds[4]);
            this.menuItems.add(4, optionmenuitem4);
            final OptionMenuItem optionmenuitem5 = this.optionMenu.createItem(this.menuLabels[5],
                    this.menuIconIds[5]);
            this.menuItems.add(5, optionmenuitem5);
            final OptionMenuItem optionmenuitem6 = this.optionMenu.createItem(this.menuLabels[6],
                    this.menuIconIds[6]);
            this.menuItems.add(6, optionmenuitem6);
            final OptionMenuItem optionmenuitem7 = this.optionMenu.createItem(this.menuLabels[7],
                    this.menuIconIds[7]);
            this.menuItems.add(7, optionmenuitem7);
            final OptionMenuItem optionmenuitem8 = this.optionMenu.createItem(this.menuLabels[8],
                    this.menuIconIds[8]);
            this.menuItems.add(8, optionmenuitem8);
            final OptionMenuItem optionmenuitem9 = this.optionMenu.createItem(this.menuLabels[9],
                    this.menuIconIds[9]);
            this.menuItems.add(9, optionmenuitem9);
            final OptionMenuItem optionmenuitem10 = this.optionMenu.createItem(this.menuLabels[10],
                    this.menuIconIds[10]);
            this.menuItems.add(10, optionmenuitem10);
            // Listeners are attached only once, together with the items, because later calls skip
            // this block.
            this.optionMenu.setItemClickListener(this.menuListener);
            this.optionMenu.setVisibilityListener(this.menuItemListener);
        }
        final PageInfo menuFlags = pageinfo;
        // Clearing the busy flag here lets a new page's menu start out not busy.
        this.pendingAction = false;
        // Removes every item left from the previous page so the layout below always starts empty.
        this.clearOptionMenu(this.optionMenu);

        this.optionMenu.addItem((OptionMenuItem) this.menuItems.get(SLOT_0), 0, SLOT_0, 0);
        this.optionMenu.addItem((OptionMenuItem) this.menuItems.get(SLOT_10), 0, SLOT_10, 1);
        this.optionMenu.addItem((OptionMenuItem) this.menuItems.get(SLOT_3), 0, SLOT_3, 2);
        this.optionMenu.addItem((OptionMenuItem) this.menuItems.get(SLOT_5), 0, SLOT_5, 3);
        this.optionMenu.addItem((OptionMenuItem) this.menuItems.get(SLOT_9), 0, SLOT_9, 4);
        this.optionMenu.addItem((OptionMenuItem) this.menuItems.get(SLOT_1), 1, SLOT_1, 0);
        this.optionMenu.addItem((OptionMenuItem) this.menuItems.get(SLOT_2), 1, SLOT_2, 1);
        this.optionMenu.addItem((OptionMenuItem) this.menuItems.get(SLOT_7), 1, SLOT_7, 2);
        this.menuSplit = true;
        // menuSplit was just set to true, so item 3 is always removed here. The favorite flag
        // below then puts item 4 or item 3 back at row 0, column 2 and records which one it chose
        // in menuSplit.
        final boolean favorite = menuFlags.favorite;
        if (this.menuSplit) {
            this.optionMenu.removeItem(SLOT_3);
        } else {
            this.optionMenu.removeItem(SLOT_4);
        }
        // slot 2 of the first row holds either item 4 or item 3
        if (favorite) {
            this.optionMenu.addItem((OptionMenuItem) this.menuItems.get(SLOT_4), 0, SLOT_4, 2);
            this.menuSplit = false;
        } else {
            this.optionMenu.addItem((OptionMenuItem) this.menuItems.get(SLOT_3), 0, SLOT_3, 2);
            this.menuSplit = true;
        }
        // slot 3 of the first row holds either item 6 or item 5
        if (menuFlags.visible) {
            // The null checks skip the swap when the wanted item is already present. On a fresh
            // build item 5 is present, so visible swaps it for item 6, while not visible leaves
            // item 5 in place.
            if (this.optionMenu.getItem(SLOT_6) == null) {
                this.optionMenu.removeItem(SLOT_5);
                this.optionMenu.addItem((OptionMenuItem) this.menuItems.get(SLOT_6), 0, SLOT_6, 3);
            }
        } else if (this.optionMenu.getItem(SLOT_5) == null) {
            this.optionMenu.removeItem(SLOT_6);
            this.optionMenu.addItem((OptionMenuItem) this.menuItems.get(SLOT_5), 0, SLOT_5, 3);
        }
        // Items 9 and 10 are enabled only when the page has a state whose itemCode
        // BookAppUtil.isDownloadable accepts. Otherwise both are disabled.
        if (menuFlags.state != null
                && BookAppUtil.isDownloadable(this.context, menuFlags.state.itemCode)) {
            this.optionMenu.setItemEnabled(SLOT_9, true);
            this.optionMenu.setItemEnabled(SLOT_10, true);
        } else {
            this.optionMenu.setItemEnabled(SLOT_9, false);
            this.optionMenu.setItemEnabled(SLOT_10, false);
        }
        // The content value chooses which items are enabled. Values other than 0 to 4 change
        // nothing here, so items keep the enabling they were given above.
        switch (menuFlags.content) {
            default:
                break;

            case 0:
                // For recommended content only items 0 and 7 are enabled. Items 1, 2 and 5, and
                // whichever of 3 or 4 sits in the menu, are disabled.
                if (menuFlags.recommend) {
                    this.optionMenu.setItemEnabled(0, true);
                    this.optionMenu.setItemEnabled(1, false);
                    this.optionMenu.setItemEnabled(2, false);
                    if (this.menuSplit) {

                        this.optionMenu.setItemEnabled(3, false);
                    } else {

                        this.optionMenu.setItemEnabled(4, false);
                    }
                    this.optionMenu.setItemEnabled(5, false);
                    this.optionMenu.setItemEnabled(7, true);
                } else {
                    this.optionMenu.setItemEnabled(0, true);
                    this.optionMenu.setItemEnabled(1, false);
                    this.optionMenu.setItemEnabled(2, false);
                    if (this.menuSplit) {
                        this.optionMenu.setItemEnabled(SLOT_3, true);
                    } else {
                        this.optionMenu.setItemEnabled(SLOT_4, true);
                    }
                    this.optionMenu.setItemEnabled(5, true);
                    this.optionMenu.setItemEnabled(7, true);
                }
                break;

            case 1:
                optionMenu.setItemEnabled(0, true);
                // Item 1 is disabled only when a state exists and its itemType is 4. A missing
                // state keeps it enabled.
                if (menuFlags.state == null || menuFlags.state.itemType != 4) {
                    optionMenu.setItemEnabled(1, true);
                } else {
                    optionMenu.setItemEnabled(1, false);
                }

                this.optionMenu.setItemEnabled(2, false);
                if (this.menuSplit) {
                    this.optionMenu.setItemEnabled(SLOT_3, true);
                } else {
                    this.optionMenu.setItemEnabled(SLOT_4, true);
                }
                this.optionMenu.setItemEnabled(SLOT_5, true);
                this.optionMenu.setItemEnabled(SLOT_7, true);
                break;

            case 2:
                // Enables items 0, 2, 4, 5 and 7 and disables item 1, without looking at
                // menuSplit.
                this.optionMenu.setItemEnabled(0, true);
                this.optionMenu.setItemEnabled(1, false);
                this.optionMenu.setItemEnabled(2, true);
                this.optionMenu.setItemEnabled(4, true);
                this.optionMenu.setItemEnabled(SLOT_5, true);
                this.optionMenu.setItemEnabled(SLOT_7, true);
                break;

            case 3:
            case 4:
                    // Same enabling as non-recommended content 0.
                    this.optionMenu.setItemEnabled(0, true);
                    this.optionMenu.setItemEnabled(1, false);
                    this.optionMenu.setItemEnabled(2, false);
                    if (this.menuSplit) {
                        this.optionMenu.setItemEnabled(SLOT_3, true);
                    } else {
                        this.optionMenu.setItemEnabled(SLOT_4, true);
                    }

                    this.optionMenu.setItemEnabled(SLOT_5, true);
                    this.optionMenu.setItemEnabled(SLOT_7, true);
                    break;
        }

        // Runs after the switch, so a state whose content count is not zero disables item 7
        // whatever the content case enabled.
        if (menuFlags.state != null && menuFlags.state.getContent().getCount() != 0) {
            this.optionMenu.setItemEnabled(7, false);
        }

        this.optionMenu.showDefault();
        // Stored for handleMenuChoice, which reads it when item 7 asks for confirmation.
        this.inSpecialMode = pageinfo.recommend;
    }

    /**
     * Removes each item id from 0 through 11 that the menu currently holds. Ids that are missing
     * are skipped.
     */
    private void clearOptionMenu(final OptionMenu optionmenu) {
        for (int i = 0; i <= 11; i++) {
            if (optionmenu.getItem(i) != null) {
                optionmenu.removeItem(i);
            }
        }

    }

    private void initBackground(final Context context, final Renderer renderer,
            final SpriteSettings spritesettings) {
        // panelD uses panelMargin on all four sides and is sized from the top and bottom bar
        // heights of the layout.
        this.panelD = new ToggleButton(context, renderer, this);
        final float width = ScreenLayout.getInstance().getTopBarHeight();
        final float height = ScreenLayout.getInstance().getBottomBarHeight();
        this.panelD.setMargins(this.panelMargin, this.panelMargin, this.panelMargin,
                this.panelMargin);
        this.panelD.setPosition(0.0F, 0.0F);
        this.panelD.setSize(width, height);
    }

    private void initButtons(final Context context, final Renderer renderer,
            final SpriteSettings settings1) {
        // Button 0 takes its width from getContentOffsetA, and the other buttons take
        // getContentOffsetB.
        final int buttonWidth = ScreenLayout.getInstance().getContentOffsetB();
        final int buttonHeight = ScreenLayout.getInstance().getBottomInset();
        final int firstButtonWidth = (int) ScreenLayout.getInstance().getContentOffsetA();

        for (int l = 0; l < 5; l++) {
            // Every slot gets a ButtonWidget, including an unconfigured button 3, so the loops
            // over all five buttons never meet null.
            this.buttons[l] = new ButtonWidget(context, renderer, this);
            if (AppInfo.getMaxLevel() == 1 && l == 3) {
                // at level 1 the fourth button is left unconfigured
            } else {
                if (l == 0) {
                    this.buttons[l].setSize(firstButtonWidth, buttonHeight);
                } else {
                    this.buttons[l].setSize(buttonWidth, buttonHeight);
                }
                this.buttons[l].setFrames(this.itemIconIds[l], this.itemLabelIds[l]);
                // Each runnable carries its button index l, which later reaches onOverlayClick.
                this.buttons[l].setOnClickListener(new AppStartDelayRunnable(this, l));
            }
        }
    }

    /**
     * Maps an option menu item id to an action. Items 0 and 8 fire event 5, 1 fires 8, 2 fires 3,
     * 3 fires 6, 4 fires 7, 5 fires 10, 6 fires 11, 9 fires 13 and 10 fires 14. Item 7 opens a
     * confirmation dialog instead. The busy flag is set even for unknown ids.
     */
    void handleMenuChoice(final int itemId) {
        LogUtil.debug(TAG, "number = ", itemId);
        pendingAction = true;
        switch (itemId) {
            case SLOT_0:
            case SLOT_8:
                this.fireEvent(5, null);
                break;

            case SLOT_1:
                this.fireEvent(8, null);
                break;

            case SLOT_2:
                this.fireEvent(3, null);
                break;

            case SLOT_3:
                this.fireEvent(6, null);
                break;

            case SLOT_4:
                this.fireEvent(7, null);
                break;

            case SLOT_5:
                this.fireEvent(10, null);
                break;

            case SLOT_6:
                this.fireEvent(STATE_11, null);
                break;

            case SLOT_7:
                // The message depends on inSpecialMode, that is, on whether the last page built
                // was recommended content.
                final String title = this.context.getResources().getString(ResourceIds.confirmTitle);
                final String message;
                if (this.inSpecialMode) {
                    message = this.context.getResources().getString(ResourceIds.confirmMessageSpecial);
                } else {
                    message = this.context.getResources().getString(ResourceIds.confirmMessage);
                }
                this.showConfirmDialog(title, message, new ConfirmClickListener(this),
                        new NoOpClickListener(this), new DialogDismissListener(this));
                break;

            case SLOT_9:
                this.fireEvent(13, null);
                break;

            case SLOT_10:
                this.fireEvent(14, null);
                break;

            default:
                break;
        }
        // releases the pending menu action shortly afterwards
        new MainMessageHandler(this).sendEmptyMessageDelayed(0, 200L);
    }

    /**
     * Sets the same input block on all five buttons. resetButtons clears it.
     */
    private void setButtonsBlocked(final boolean blocked) {
        for (int i = 0; i < 5; i++) {
            this.buttons[i].setInputBlocked(blocked);
        }

    }

    public void hideNotice() {
        if (this.noticeButton != null) {
            this.noticeButton.setActive(false);
        }
    }

    /**
     * Requests a render only when the value actually changes and a renderer has been stored by
     * registerRender, so update runs and fades toward the new target. Setting 1.0F also restarts
     * the idle timer at 0.
     */
    public void setScale(final float scale) {
        float previousScale = this.scale;
        this.scale = scale;
        if (previousScale != scale && this.renderer != null) {
            this.renderer.requestRender();
        }
        if (scale == 1.0F) {
            this.idleSeconds = 0.0F;
        }
    }

    /**
     * Stores the tab index and sets tabsVisible without refreshing the notice, unlike selectTab.
     */
    public void setSelectedIndex(final int i) {
        this.tabsVisible = true;
        this.selectedIndex = i;
    }

    /**
     * Sets the indicator's position and size directly from pixel values.
     */
    public void setIndicatorBounds(final int i, final int j, final int k, final int l) {
        this.indicator.setPosition(i, j);
        this.indicator.setSize(k, l);
    }

    /**
     * Applies the widget changes for the new state, then requests a render and stores the state. A
     * repeated value does nothing at all, so calling setState(1, pageinfo) while already in state
     * 1 does not rebuild the menu. Values outside 0 to 4 only refresh the notice.
     */
    public void setState(final int i, final Object obj) {
        if (state != i) {
            switch (i) {
                case STATE_1:
                    // Shows the buttons without letting them be pressed and builds the menu only
                    // when a PageInfo is passed.
                    for (int j = 0; j < 5; j++) {
                        this.buttons[j].setActive(true);
                        this.buttons[j].setPressable(false);
                    }

                    if (obj != null) {
                        this.buildOptionMenu((PageInfo) obj);
                    }
                    this.closeButton.setActive(false);
                    this.lowerNotice.setActive(false);
                    this.indicator.setActive(false);
                    this.panelA.setPressable(false);
                    this.panelB.setPressable(false);
                    this.buttonC.setPressable(false);
                    this.updateNotice();
                    this.setNoticeVisible(false);
                    break;

                case STATE_2:
                    // Hides the buttons, dismisses the menu, and shows the close button and the
                    // lower notice strip.
                    for (int k = 0; k < 5; k++) {
                        this.buttons[k].setActive(false);
                        this.buttons[k].setPressable(false);
                    }

                    if (this.optionMenu != null) {
                        this.optionMenu.dismiss();
                    }
                    this.panelA.setPressable(false);
                    this.panelB.setPressable(false);
                    this.buttonC.setPressable(false);
                    this.closeButton.setActive(true);
                    this.lowerNotice.setActive(true);

                    this.updateNotice();
                    this.setNoticeVisible(false);
                    break;

                case STATE_0:
                    // The only state that makes the buttons, panels and buttonC pressable again.
                    // It also dismisses the menu and any confirmation dialog.
                    for (int l = 0; l < 5; l++) {
                        this.buttons[l].setActive(true);
                        this.buttons[l].setPressable(true);
                    }

                    if (this.optionMenu != null) {
                        this.optionMenu.dismiss();
                    }

                    this.closeButton.setActive(false);
                    this.lowerNotice.setActive(false);
                    if (this.confirmDialog != null && this.confirmDialog.isShowing()) {
                        this.confirmDialog.dismiss();
                    }
                    this.panelA.setPressable(true);
                    this.panelB.setPressable(true);
                    this.buttonC.setPressable(true);
                    this.updateNotice();
                    this.setNoticeVisible(true);
                    break;

                case STATE_3:
                    // Hides the buttons and the indicator but leaves the panels' pressable state
                    // as it was.
                    for (int i1 = 0; i1 < 5; i1++) {
                        this.buttons[i1].setActive(false);
                        this.buttons[i1].setPressable(false);
                    }

                    if (this.optionMenu != null) {
                        this.optionMenu.dismiss();
                    }

                    this.closeButton.setActive(false);
                    this.lowerNotice.setActive(false);
                    this.indicator.setActive(false);
                    this.updateNotice();
                    break;

                case STATE_4:
                    // Shows the buttons and clears their selection without changing whether they
                    // can be pressed.
                    for (int j1 = 0; j1 < 5; j1++) {
                        this.buttons[j1].setActive(true);
                        this.buttons[j1].setSelected(false);
                    }

                    if (this.optionMenu != null) {
                        this.optionMenu.dismiss();
                    }
                    this.closeButton.setActive(false);
                    this.lowerNotice.setActive(false);
                    this.indicator.setActive(false);
                    this.updateNotice();
                    break;
                default:
                    this.updateNotice();
                    break;
            }
            this.requestRender();
            state = i;
            LogUtil.debug(TAG, "Overlay switch to State:", state);
        }
    }

    /**
     * Forwards the dialog to the DeskApp context, which shows it.
     */
    public void showConfirmDialog(String title, final String message,
            final DialogInterface.OnClickListener onclicklistener,
            final DialogInterface.OnClickListener onclicklistener1,
            final DialogInterface.OnDismissListener ondismisslistener) {
        ((DeskApp) this.context).showDialog(title, message, onclicklistener, onclicklistener1, ondismisslistener);
    }

    @Override
    public void registerRender(final Renderer renderer, final RenderList renderlist) {
        // The overlay itself is updated and drawn, and the child widgets are added after it.
        renderlist.updatables.add(this);
        renderlist.drawables.add(this);
        this.panelD.registerRender(renderer, renderlist);
        this.tabs.registerRender(renderer, renderlist);

        this.panelA.registerRender(renderer, renderlist);
        this.panelB.registerRender(renderer, renderlist);
        this.buttonC.registerRender(renderer, renderlist);

        for (int i = 0; i < 5; i++) {
            this.buttons[i].registerRender(renderer, renderlist);
        }

        this.noticeButton.registerRender(renderer, renderlist);
        this.lowerNotice.registerRender(renderer, renderlist);
        this.closeButton.registerRender(renderer, renderlist);
        this.indicator.registerRender(renderer, renderlist);
        // Stored here so that setScale can request renders. Before this call setScale skips the
        // request.
        this.renderer = renderer;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyevent) {
        // Reports the key as unhandled.
        return false;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent keyevent) {
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionevent) {
        // The device id is read but not used, and the touch is reported as unhandled.
        motionevent.getDeviceId();
        return false;
    }

    public boolean onTouchMove(final float x, final float y) {
        return false;
    }

    // returns true while the alpha is still moving or the auto-hide timer is running
    @Override
    public boolean update(final Renderer renderer, final float seconds) {
        // Fades at 4 per second normally and 1 per second when not at full scale. With a 0.016 s
        // frame, one frame moves about 0.064 toward full and 0.016 away from it.
        float speed = 4.0F;
        if (this.scale != 1.0F) {
            speed = 1.0F;
        }
        this.scaleTarget = MotionUtils.approachWithSpeed(this.scaleTarget, this.scale, speed * seconds);

        // timerIdle is read before this frame's seconds are added. So on the first frame after a
        // reset to 0, the method returns false once the alpha has settled, and it keeps returning
        // true on later frames until idleSeconds reaches 5.
        boolean timerIdle;
        float elapsed = this.idleSeconds;
        float hideDelay = 5.0F;
        if (elapsed == 0.0F) {
            timerIdle = true;
        } else {
            timerIdle = false;
        }
        // Counts only while menuActive is set, the scale is full and the state is not 1. Past 5
        // seconds the scale drops to 0, after which the fade runs at 1 per second and takes about
        // 1 s from full alpha.
        if (this.menuActive && this.scale == 1.0F && this.state != 1) {
            this.idleSeconds = this.idleSeconds + seconds;
            if (this.idleSeconds > hideDelay) {
                this.setScale(0.0F);
            }
        }
        if (this.scaleTarget != this.scale) {
            return true;
        }
        if (this.idleSeconds >= hideDelay || timerIdle) {
            return false;
        }
        return true;
    }

    /**
     * Shows the badge frame on button 2 when downloads are pending or InformationStore counts more
     * than zero entries. Each check is logged on failure and leaves showBadge as it was, so if
     * both checks fail the plain frame is used.
     */
    public void updateBadge() {
        boolean showBadge = false;
        final UpdateStatusInfo updateStatusInfo = new UpdateStatusInfo(this.context);
        try {
            if (updateStatusInfo.hasPendingDownloads()) {
                showBadge = true;
            } else {
                showBadge = false;
            }
        } catch (final Exception e) {
            LogUtil.error(TAG, "failed to check whether has change icon : ", e);
        }
        try {
            final int unreadCount = InformationStore.countNullEntries(this.context);
            if (unreadCount > 0) {
                showBadge = true;
            }
        } catch (final Exception e) {
            LogUtil.error(TAG, "failed to get unread count : ", e);
        }

        if (showBadge) {
            this.buttons[2].setFrames(this.itemIconIds[5], this.itemLabelIds[5]);
            this.buttons[2].refreshFrame();
        } else {
            this.buttons[2].setFrames(this.itemIconIds[2], this.itemLabelIds[2]);
            this.buttons[2].refreshFrame();
        }
    }

    /**
     * Blocks the whole app and these buttons before posting appIndex to the start handler.
     * resetButtons lifts the button block. Index 0 also starts a font list update first.
     */
    protected void onOverlayClick(final int appIndex) {
        LogUtil.debug(TAG, "app onclick mIsAllDisable is ture!");
        ((DeskApp) this.context).setAllDisable(true);
        this.setButtonsBlocked(true);

        // Button 0 starts the font list update before its index is posted.
        if (appIndex == 0) {
            final BookViewSetting bookViewSetting = new BookViewSetting((DeskApp) this.context);
            bookViewSetting.startFontListUpdate();
        }
        // arg1 carries the button index to the AppStartHandler created with this overlay.
        final Message message = new Message();
        message.arg1 = appIndex;
        this.handler.sendMessage(message);
    }

    @Override
    public void draw(final Renderer renderer, final GL11 gl) {
        // Only sets the renderer's alpha to the current faded value. The child widgets draw
        // themselves.
        renderer.setAlpha(this.scaleTarget);
    }

    /**
     * Enables the idle countdown in update, which hides the overlay after five seconds at full
     * scale.
     */
    public void setMenuActive(final boolean active) {
        this.menuActive = active;
    }

    public int getState() {
        return state;
    }

    /**
     * Index of the tab the overlay shows, as set by selectTab, setSelectedIndex or setIndexQuietly.
     */
    public int getCurrentIndex() {
        return selectedIndex;
    }

    /**
     * True while a menu choice is being handled.
     */
    public boolean isBusy() {
        return pendingAction;
    }

    public void onSelectionChanged(final int i) {
    }

    /**
     * Changes pressability only while the notice is active. An inactive notice is left untouched.
     */
    public void setNoticeVisible(final boolean visible) {
        if (this.noticeButton.isActive()) {
            this.noticeButton.setPressable(visible);
        }
    }

    @Override
    protected void onSizeChanged() {

        final ScreenLayout screenlayout = ScreenLayout.getInstance();
        for (int i = 0; i < 5; i++) {
            if (i == 0) {
                this.buttons[i].setPosition(i, screenlayout.getBottomEdgeAt(i));
            } else if (i > 3 && AppInfo.getMaxLevel() == 1) {
                // at level 1 the last button takes the position of the previous slot
                this.buttons[i].setPosition(screenlayout.getItemOffsetAt(i - 1), screenlayout
                        .getBottomEdgeAt(i - 1));
            } else {
                this.buttons[i].setPosition(screenlayout.getItemOffsetAt(i), screenlayout
                        .getBottomEdgeAt(i));
            }
        }

        this.noticeButton.setPosition(screenlayout.getSliderPadding(), screenlayout
                .getSliderMargin());
        this.indicator.setPosition(screenlayout.getRightX(), screenlayout.getListHeightPx());
        this.closeButton.setPosition(screenlayout.getCenteredX(), screenlayout.getBottomY());
        this.lowerNotice.setPosition(0.0F, screenlayout.getBottomY());
    }

    /**
     * Refreshes the notice for the new index and marks only child i as selected among children 0
     * to 3. With an index outside 0 to 3 no child is selected, but setCurrentChild still receives
     * the index.
     */
    public void selectTab(final int i) {
        this.selectedIndex = i;
        this.updateNotice();
        this.tabs.setCurrentChild(i);

        for (int j = 0; j < 4; j++) {
            this.tabs.children[j].setSelectedState(j == i, false);
        }

    }

    /**
     * Refreshes the notice at once. The new flag only shows when selectedIndex is 0.
     */
    public void setFlagZero(final boolean showNotice) {
        this.noticeFlags[0] = showNotice;
        this.updateNotice();
    }

    public float getScale() {
        return this.scale;
    }

    /**
     * Stores the index and clears tabsVisible without refreshing the notice.
     */
    public void setIndexQuietly(final int i) {
        this.selectedIndex = i;
        this.tabsVisible = false;
    }

    /**
     * Refreshes the notice at once. The flag takes effect only while tab 2 is selected.
     */
    public void setFlagTwo(final boolean showNotice) {
        this.noticeFlags[2] = showNotice;
        this.updateNotice();
    }

    /**
     * Returns to state 0, where everything is pressable, with no menu data.
     */
    public void showDefault() {
        this.setState(STATE_0, null);
    }

    /**
     * Refreshes the notice at once. The flag takes effect only while tab 3 is selected.
     */
    public void setFlagThree(final boolean showNotice) {
        this.noticeFlags[3] = showNotice;
        this.updateNotice();
    }

    /**
     * Sets full scale first so the overlay is shown and the idle timer restarts, then enters state
     * 1 without a PageInfo, so the menu is not rebuilt.
     */
    public void showMenuState() {
        this.setScale(1.0F);
        this.setState(1, null);
    }

    /**
     * Ignored while DeskApp reports that its login notify dialog is showing.
     */
    public void setIndicatorVisible(final boolean visible) {
        if (!((DeskApp) this.context).isLoginNotifyDialogShow()) {
            this.indicator.setActive(visible);
        }
    }

    public void hideMenu() {
        if (this.optionMenu != null) {
            this.optionMenu.dismiss();
        }
    }

    /**
     * Passes 0 when visible and a drawable id when hidden, together with the flag itself.
     */
    public void setLoginButtonVisible(final boolean visible) {
        if (visible) {
            this.buttons[4].setEnabledState(0, visible);
        } else {
            this.buttons[4].setEnabledState(DrawableIds.drawable286, visible);
        }
    }

    public void closeDialog2() {
        ((DeskApp) this.context).closeDialog();
    }

    /**
     * Example: with selectedIndex 2 and noticeFlags[2] true, the notice becomes active, but only
     * while noticeEnabled is also true.
     */
    public void updateNotice() {
        if (this.selectedIndex < this.noticeFlags.length) {
            this.noticeButton.setActive(this.noticeFlags[this.selectedIndex] && noticeEnabled);
        }
    }

    /**
     * Refreshes the frames of every non-null button and the images of tabs 0 to 3, skipping null
     * entries.
     */
    public void releaseResources() {
        int i;

        for (i = 0; i < this.buttons.length; i++) {
            if (this.buttons[i] != null) {
                this.buttons[i].refreshFrame();
            }
        }

        for (i = 0; i < 4; i++) {
            if (this.tabs.children[i] != null) {
                this.tabs.children[i].refreshImage();
            }
        }
    }

    public void showNotice() {
        this.noticeButton.setActive(true);
    }

    public ScrollBar getIndicator() {
        return this.indicator;
    }

    /**
     * Recomputes the indicator bounds from the same layout values that initIndicator and
     * onSizeChanged use, so it can follow a layout change.
     */
    public void updateIndicatorBounds() {
        final int width = ScreenLayout.getInstance().getMenuMargin();
        final int height = ScreenLayout.getInstance().getFooterY();
        final int x = ScreenLayout.getInstance().getRightX();
        final int y = ScreenLayout.getInstance().getListHeightPx();
        this.indicator.setPosition(x, y);
        this.indicator.setSize(width, height);
    }

    /**
     * Undoes onOverlayClick's input block and restores every button to active and pressable. It
     * also refreshes the panels and buttonC.
     */
    public void resetButtons() {
        for (int i = 0; i < 5; i++) {
            this.buttons[i].setActive(true);
            this.buttons[i].setPressable(true);
            this.buttons[i].setInputBlocked(false);
            this.buttons[i].updateFrame();
            this.panelA.refreshImage();
            this.panelB.refreshImage();
            this.buttonC.refreshFrame();
        }
    }

    /**
     * False when no close button exists.
     */
    public boolean isCloseButtonActive() {
        return this.closeButton != null ? this.closeButton.isActive() : false;
    }
}
