package jp.co.welrirel.exapps.deskapp.app.board.render;

import android.content.Context;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.board.render.piece.DeskListViewLayout;
import jp.co.welrirel.exapps.deskapp.app.board.render.piece.ListViewSprite;
import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.app.grideye.ItemLayout;
import jp.co.welrirel.exapps.deskapp.app.grideye.Scene3DView;
import jp.co.welrirel.exapps.deskapp.app.overlay.OverlayView;
import jp.co.welrirel.exapps.deskapp.drawing.BasicSprite;
import jp.co.welrirel.exapps.deskapp.drawing.ListItem;
import jp.co.welrirel.exapps.deskapp.layout.DeskResources;
import jp.co.welrirel.exapps.deskapp.sprite.InputSprite;
import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.exapps.deskapp.tabcarousel.TabCarousel;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.SpriteSettings;
import jp.co.welrirel.graphics.scene.ValueListener;

/**
 * Desk tab page 4, the book board: the books of the ToolItem slot, shown as a piece list (laid out
 * by DeskListViewLayout) and a grid (laid out by ItemLayout). Events for the tab bar go out
 * through the value listener.
 */
public class BookSprite extends InputSprite {

    /**
     * The desk activity.
     */
    final DeskApp activity;

    /**
     * The books of the board's slot; the board listens to it for data changes.
     */
    final ToolItem toolItem;

    final DeskResources resources;

    final OverlayView overlay;

    /**
     * Layout of the piece list; its selection is the list's layout mode.
     */
    final DeskListViewLayout listLayout;

    /**
     * Layout of the grid; its selection is the grid's layout mode.
     */
    final ItemLayout gridLayout;

    /**
     * Title of the book shown on the board.
     */
    String selectedLabel;

    /**
     * Book whose menu was opened last, and its position and slot.
     */
    DataItem currentItem;
    PageInfo currentPage;

    boolean swipeEnabled = true;

    /**
     * The piece list of the board.
     */
    final ListViewSprite listView;

    /**
     * The grid of the board: the back numbers of the slot, laid out by gridLayout.
     */
    final Scene3DView scrollView;

    /**
     * Area of the grid's scroll bar; the grid sets it when its camera moves.
     */
    private final RectF scrollRect = new RectF();

    /**
     * Run when a piece's menu is opened, after selectedLabel is stored.
     */
    Runnable callback;

    /**
     * Posts the overlay and view tasks on the main thread; any message refreshes the board.
     */
    final DisplayItemHandler handler;

    private String title;
    private boolean focused;
    private boolean locked;
    private boolean paused;
    private int mode;

    public BookSprite(Context context, Renderer r, SpriteSettings parent, ToolItem toolItem,
            DeskResources resources, OverlayView overlay, DeskListViewLayout listLayout,
            ItemLayout gridLayout) {
        super(context, r, parent);
        this.activity = (DeskApp) context;
        this.toolItem = toolItem;
        this.resources = resources;
        this.overlay = overlay;
        this.listLayout = listLayout;
        this.gridLayout = gridLayout;
        if (toolItem != null) {
            toolItem.addDataListener(this);
        }
        this.handler = new DisplayItemHandler(this);
        this.listView = new ListViewSprite(context, r, this, toolItem, resources, listLayout,
                new ModeEventHandler(this), new ControlActions(this));
        this.listView.setFrameListener(new ScrollPositionListener(this));
        this.scrollView = new Scene3DView(context, r, this, toolItem, resources, gridLayout);
        this.scrollView.setTouchListener(new SheetActions(this));
        this.scrollView.setItemListener(new ScrollStateListener(this));
        this.scrollView.setCamera(new ReadyListener(this));
        this.scaler = listView.getViewCamera();
    }

    public ListViewSprite getListView() {
        return listView;
    }

    /**
     * The piece list, whose eye follows the grid's camera (ReadyListener).
     */
    public ListViewSprite getScene() {
        return listView;
    }

    public Scene3DView getScrollView() {
        return scrollView;
    }

    public RectF getRect() {
        return scrollRect;
    }

    /**
     * The tab carousel (TabSprite) the board is a page of.
     */
    public SpriteSettings getTabView() {
        return getParentSprite();
    }

    public SpriteSettings getCarousel() {
        return getTabView();
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    /**
     * Shows or hides the overlay, on the main thread.
     */
    public void setOverlayVisible(boolean visible) {
        if (overlay == null) {
            return;
        }
        if (visible) {
            handler.post(new EnableDisplayTask(this));
        } else {
            handler.post(new DisableDisplayTask(this));
        }
    }

    /**
     * Shows or hides the piece list, on the main thread.
     */
    public void setListVisible(boolean visible) {
        handler.post(new ToggleRunnable(this, visible));
    }

    void toggle(boolean visible) {
        listView.setVisible(visible);
        invalidate();
    }

    void applyScale(float scale) {
        setScaleAnimated(scale);
    }

    /**
     * Ends a camera move of the board.
     */
    void finishAction() {
        listView.unlockInput();
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        if (enabled) {
            listView.unlockInput();
        } else {
            listView.setBusy(true);
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (locked || paused) {
            return false;
        }
        // The grid takes the touch only while it is shown (its state is not -1).
        if (scrollView.onTouchEvent(event)) {
            return true;
        }
        return listView.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return onTouch(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (locked || paused) {
            return false;
        }
        if (scrollView.onKeyDown(keyCode, event)) {
            return true;
        }
        return listView.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onUpdate(Renderer r, float elapsedTime) {
        if (paused) {
            return false;
        }
        boolean changed = listView.onUpdate(r, elapsedTime);
        return scrollView.onUpdate(r, elapsedTime) | changed;
    }

    @Override
    public void onDrawFrame(Renderer r, GL11 gl) {
        listView.onDrawFrame(r, gl);
        scrollView.drawScene(r, gl);
    }

    @Override
    public void onSurfaceChanged(Renderer r, int width, int height) {
        super.onSurfaceChanged(r, width, height);
        scrollView.onSurfaceChanged(r, width, height);
    }

    /**
     * Sends an event with its code and data to the tab bar.
     */
    public void sendEvent(int code, Object data) {
        fireEvent(code, data);
    }

    public void setCallback(ValueListener listener) {
        setValueListener(listener);
    }

    @Override
    public void setCallback(BasicSprite sprite) {
        // The tab bar listens through setCallback(ValueListener).
    }

    public boolean isBusy() {
        return locked;
    }

    public void lockBook() {
        locked = true;
    }

    public void unlockBook() {
        locked = false;
    }

    public void pauseBook() {
        paused = true;
        invalidate();
    }

    public void resumeBook() {
        paused = false;
        invalidate();
    }

    /**
     * The attribute is the board mode.
     */
    @Override
    public void setAttribute(int name, Object value) {
        this.mode = name;
        // Mode 0 is the plain board: a piece menu left open on the list is closed.
        if (name == 0 && listView.getState() == ListViewSprite.STATE_MENU) {
            listView.setAttribute(ListViewSprite.STATE_LIST, null);
        }
        invalidate();
    }

    public void onBack() {
        if (mode != 0) {
            setAttribute(0, null);
        }
    }

    @Override
    public int getState() {
        // The page is in the state of its grid: 1 once an item is selected, 4 in the zoomed list.
        return scrollView.getState();
    }

    @Override
    public void setLevel(int level) {
        scrollView.setLevel(level);
    }

    public String getTitleText() {
        return selectedLabel;
    }

    /**
     * Clears the board's book title.
     */
    public void resetBook() {
        selectedLabel = null;
        invalidate();
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        this.selectedLabel = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getCurrentTitle() {
        return selectedLabel;
    }

    @Override
    public void setFocused(boolean isFocused) {
        this.focused = isFocused;
    }

    @Override
    public boolean isActive() {
        return focused;
    }

    @Override
    public void onDataChanged(DataLoader data, boolean reset) {
        if (reset) {
            selectedLabel = null;
        }
        listView.onDataChanged(data, reset);
        // Data arrives on the loader's thread; the grid drops its items on the GL thread, between
        // frames.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                scrollView.refresh();
            }
        });
        invalidate();
    }

    /**
     * The slot's loader finished.
     */
    @Override
    public void onReset() {
        selectedLabel = null;
        listView.onDataReset();
    }

    @Override
    public void refresh() {
        listView.refresh();
        scrollView.refresh();
        invalidate();
    }

    @Override
    public Object getCurrentItem() {
        return currentItem;
    }

    @Override
    public ListItem getBehavior() {
        return listLayout;
    }

    @Override
    public float getDuration() {
        return 0.0f;
    }

    @Override
    public int resolveIndex(int selectedIndex, int focusIndex) {
        return -1;
    }

    @Override
    public void onScaleChanged(float scale) {
        invalidate();
    }

    @Override
    public boolean isRunning() {
        return isAnimating();
    }

    @Override
    public void setFrame(int displayFrame) {
    }

    @Override
    public void refresh2() {
        refresh();
    }

    @Override
    public void onTabActivate() {
        swipeEnabled = true;
    }

    @Override
    public void onTabDeactivate() {
        swipeEnabled = false;
    }

    public void advance() {
        onTabActivate();
    }

    /**
     * Items 3 and 4 of the item menu: its book becomes a favourite, or leaves the favourites.
     */
    @Override
    public void select() {
        setFocused(true);
        toolItem.runOperation1(currentPage.selected, currentPage.order);
    }

    @Override
    public void deselect() {
        setFocused(false);
        toolItem.runOperation2(currentPage.selected, currentPage.order);
    }

    public DeskListViewLayout getLayout() {
        return listLayout;
    }

    public ItemLayout getGridLayout() {
        return gridLayout;
    }

    public void prepareBook() {
        if (toolItem != null) {
            toolItem.reload();
        }
    }

    @Override
    public void prepare() {
        prepareBook();
    }

    @Override
    public void cancel() {
        locked = false;
        listView.cancel();
    }

    /**
     * Tab bar commands for the piece list: clear the focus and stop the list's motion.
     */
    public void clearHighlight() {
        listView.resetFocus();
        listView.clearZoomHighlight();
    }

    public void stopBook() {
        listView.stop();
        invalidate();
    }

    public void playBack() {
        invalidate();
    }

    public void playForward() {
        invalidate();
    }

    /**
     * Zooms the board in (to the focused scale) and out (to the smallest), on the GL thread.
     */
    public void beginBook() {
        queueEvent(new ScaleRunnable(this, TabCarousel.SCALE_FOCUSED));
    }

    public void finishBook() {
        queueEvent(new ScaleRunnable(this, TabCarousel.SCALE_MIN));
    }

    @Override
    public void recycle() {
    }

    @Override
    public void close() {
    }

    @Override
    public void dispose() {
        listView.dispose();
    }
}
