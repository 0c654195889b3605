package jp.co.welrirel.exapps.deskapp.app.title;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.board.render.piece.DeskListViewLayout;
import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.app.book.page.TitleGridView;
import jp.co.welrirel.exapps.deskapp.app.grideye.ItemLayout;
import jp.co.welrirel.exapps.deskapp.app.list.DeskListViewSprite;
import jp.co.welrirel.exapps.deskapp.app.overlay.OverlayView;
import jp.co.welrirel.exapps.deskapp.drawing.BasicSprite;
import jp.co.welrirel.exapps.deskapp.drawing.ListItem;
import jp.co.welrirel.exapps.deskapp.layout.DeskResources;
import jp.co.welrirel.exapps.deskapp.sprite.InputSprite;
import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.exapps.deskapp.tabcarousel.TabCarousel;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.SpriteSettings;
import jp.co.welrirel.graphics.scene.ValueListener;

/**
 * Desk tab page 1 or 2: the books of one ContentItem slot, shown as a side list (laid out by
 * DeskListViewLayout) and a main grid (laid out by ItemLayout). Events for the tab bar go out
 * through the value listener as codes 9 to 22.
 */
public class BrowserTab extends InputSprite {

    /**
     * The desk activity.
     */
    final DeskApp app;

    /**
     * The books of this tab's slot; the tab listens to it for data changes.
     */
    final ContentItem contentItem;

    final DeskResources resources;

    final OverlayView overlay;

    /**
     * Layout of the side list; its selection is the list's layout mode.
     */
    final DeskListViewLayout listLayout;

    /**
     * Layout of the main grid; its selection is the grid's layout mode.
     */
    final ItemLayout gridLayout;

    /**
     * Label of the page being opened, and of the page shown.
     */
    String pendingLabel;
    String currentLabel;

    /**
     * Book of the page whose item menu was opened last, and its position and slot.
     */
    DataItem currentItem;
    PageInfo currentPage;

    boolean dragging;
    boolean scrollEnabled = true;

    /**
     * Side list (DeskListViewLayout) and main grid (ItemLayout) of the page.
     */
    final DeskListViewSprite sidePanel;
    final TitleGridView mainPanel;

    /**
     * Set by the tab bar: the side list was shown (showMenu), the main grid was resumed (resume).
     * RefreshTask hides or disables the one that is shown.
     */
    boolean sidePanelShown;
    boolean mainPanelShown;

    private String title;
    private boolean focused;
    private boolean busy;
    private int mode;

    public BrowserTab(Context context, Renderer r, SpriteSettings parent, ContentItem contentItem,
            DeskResources resources, OverlayView overlay, DeskListViewLayout listLayout,
            ItemLayout gridLayout) {
        super(context, r, parent);
        this.app = (DeskApp) context;
        this.contentItem = contentItem;
        this.resources = resources;
        this.overlay = overlay;
        this.listLayout = listLayout;
        this.gridLayout = gridLayout;
        if (contentItem != null) {
            contentItem.addDataListener(this);
        }
        // The page's own camera: setScale (ScaleTask, the carousel's snap) moves it along Z.
        scaler = new Camera2((int) listLayout.getWidth(), (int) listLayout.getHeight(),
                (int) Camera2.ORIGIN_Z, 1);

        sidePanel = new DeskListViewSprite(context, r, this, contentItem, resources, listLayout);
        sidePanel.setCallback(new PanelCallbacks(this));
        sidePanel.setListener(new StateListener(this));
        // Scroll frames of the side list move the overlay's scroll bar.
        sidePanel.setFrameListener(new LayoutAdapter(this));

        mainPanel = new TitleGridView(context, r, this, contentItem, resources, gridLayout);
        mainPanel.setTouchListener(new TitleActions(this));
        mainPanel.setItemListener(new TitleKeyHandler(this));
        mainPanel.camera.setListener(new InputListener(this));
    }

    /**
     * Sends an event with its code (9 to 22) and data to the tab bar.
     */
    public void postMessage(int code, Object data) {
        fireEvent(code, data);
    }

    /**
     * Same as postMessage.
     */
    void dispatch(int code, Object data) {
        postMessage(code, data);
    }

    public void setCallback(ValueListener listener) {
        setValueListener(listener);
    }

    @Override
    public void setCallback(BasicSprite sprite) {
        // The tab bar listens through setCallback(ValueListener).
    }

    /**
     * Shows or hides the progress while the tab is processing.
     */
    public void setProcessing(Boolean processing) {
        this.busy = processing.booleanValue();
        setProgressFlag(this.busy);
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * A page of the grid is being dragged.
     */
    boolean isLocked() {
        return dragging;
    }

    /**
     * The carousel that holds this page (the same as getCurrentView).
     */
    public SpriteSettings getCarousel() {
        return getParentSprite();
    }

    /**
     * Turns both panels on (true) or hides the side list, or disables the grid (false), on the GL
     * thread.
     */
    void setPanelActive(boolean active) {
        if (active) {
            if (sidePanelShown) {
                queueEvent(new DisablePanelTask(this));
            }
            if (mainPanelShown) {
                queueEvent(new EnablePanelTask(this));
            }
        } else {
            queueEvent(new RefreshTask(this));
        }
    }

    /**
     * The grid places its items again.
     */
    void refreshState() {
        mainPanel.invalidateView();
        invalidate();
    }

    /**
     * The side list was scrolled to the grid camera's row.
     */
    void onSelectionChanged() {
        refreshState();
    }

    /**
     * The carousel that holds this page.
     */
    public SpriteSettings getCurrentView() {
        return getParentSprite();
    }

    public ItemLayout getView() {
        return gridLayout;
    }

    public DeskListViewLayout getController() {
        return listLayout;
    }

    public int getMode() {
        return mode;
    }

    /**
     * The attribute is the page mode: 0 normal, 2 expanded.
     */
    @Override
    public void setAttribute(int name, Object value) {
        this.mode = name;
        invalidate();
    }

    public void collapse() {
        setAttribute(0, null);
    }

    public void onBack() {
        if (mode == 2) {
            collapse();
        }
    }

    @Override
    public int getState() {
        // The page is in the state of its grid: 1 once an item is selected there.
        return mainPanel.getState();
    }

    @Override
    public void setLevel(int level) {
        mainPanel.setLevel(level);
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
    public void onDataChanged(DataLoader data, final boolean reset) {
        // Data arrives on the loader's thread; the panels take it and processing ends on the GL
        // thread, between frames.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (reset) {
                    onReset();
                }
                refresh();
            }
        });
        queueEvent(new BooleanTask(this, false));
    }

    /**
     * Loading finished (ContentItem#onFinish): both panels start again from the new data.
     */
    @Override
    public void onReset() {
        sidePanel.reset();
        mainPanel.cancelTransitions();
    }

    @Override
    public void refresh() {
        sidePanel.refresh();
        mainPanel.refresh();
        invalidate();
    }

    @Override
    public Object getCurrentItem() {
        return currentItem;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getCurrentTitle() {
        return currentLabel;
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
        scrollEnabled = true;
    }

    @Override
    public void onTabDeactivate() {
        scrollEnabled = false;
    }

    public void activate() {
        onTabActivate();
    }

    /**
     * Items 3 and 4 of the item menu: its book becomes a favourite, or leaves the favourites.
     */
    @Override
    public void select() {
        setFocused(true);
        contentItem.sendPrimary(currentPage.selected, currentPage.order);
    }

    @Override
    public void deselect() {
        setFocused(false);
        contentItem.sendSecondary(currentPage.selected, currentPage.order);
    }

    @Override
    public void prepare() {
        if (contentItem != null) {
            contentItem.reload();
        }
        mainPanel.prepare();
    }

    @Override
    public void cancel() {
        dragging = false;
        sidePanel.cancel();
        mainPanel.cancel();
    }

    /**
     * Tab bar commands (TabSprite toggleTab and onTab*Button) for the side list and the main grid.
     * Panel visibility and scale change on the GL thread. reset is BasicSprite's, which the
     * carousel also calls when it lays out its pages.
     */
    public void pageNext() {
        sidePanel.moveToNext();
    }

    public void resume() {
        mainPanelShown = true;
        mainPanel.resume();
        queueEvent(new EnablePanelTask(this));
    }

    public void pause() {
        mainPanel.pause();
    }

    @Override
    public void start2() {
        mainPanel.start2();
    }

    @Override
    public void stop() {
        sidePanel.stop();
        mainPanel.stop();
    }

    public void showMenu() {
        sidePanelShown = true;
        queueEvent(new DisablePanelTask(this));
    }

    public void hideMenu() {
        queueEvent(new RefreshTask(this));
    }

    public void selectNext() {
        sidePanel.focusItem(sidePanel.getSelectedIndex() + 1);
    }

    public void selectPrevious() {
        sidePanel.focusItem(sidePanel.getSelectedIndex() - 1);
    }

    public void flipNext() {
        mainPanel.updatePages();
    }

    public void flipPrevious() {
        mainPanel.resetFlip();
    }

    public void zoomIn() {
        queueEvent(new ScaleTask(this, TabCarousel.SCALE_FOCUSED));
    }

    public void zoomOut() {
        queueEvent(new ScaleTask(this, TabCarousel.SCALE_MIN));
    }

    // The page draws and takes input through its panels.

    @Override
    public boolean onUpdate(Renderer r, float elapsedTime) {
        boolean changed = false;
        changed |= sidePanel.update(r, elapsedTime);
        changed |= mainPanel.update(r, elapsedTime);
        return changed;
    }

    @Override
    public void drawScene(Renderer r, GL11 gl) {
        mainPanel.draw(r, gl);
        sidePanel.draw(r, gl);
    }

    @Override
    public void onSurfaceChanged(Renderer r, int width, int height) {
        sidePanel.onSurfaceChanged(r, width, height);
        mainPanel.onSurfaceChanged(r, width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return sidePanel.onTouch(event) || mainPanel.onTouch(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mainPanel.onKeyDown(keyCode, event) || sidePanel.onKeyDown(keyCode, event);
    }

    @Override
    public void recycle() {
    }

    @Override
    public void close() {
    }

    @Override
    public void dispose() {
    }

    /**
     * The carousel (tab bar) that holds this page.
     */
    public SpriteSettings getTabCarousel() {
        return getParentSprite();
    }

    /**
     * Turns the page's own scrolling on or off; the grid turns it off while a pinch runs.
     */
    public void setInputEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }
}
