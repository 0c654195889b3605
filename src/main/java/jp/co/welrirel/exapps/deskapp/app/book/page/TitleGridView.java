package jp.co.welrirel.exapps.deskapp.app.book.page;

import android.content.Context;
import android.opengl.GLU;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.app.data.DataSet;
import jp.co.welrirel.exapps.deskapp.app.grideye.ItemLayout;
import jp.co.welrirel.exapps.deskapp.app.title.ContentItem;
import jp.co.welrirel.exapps.deskapp.app.title.DisplayItem;
import jp.co.welrirel.exapps.deskapp.drawing.ListItem;
import jp.co.welrirel.exapps.deskapp.layout.DeskResources;
import jp.co.welrirel.exapps.deskapp.layout.ObjectPools;
import jp.co.welrirel.exapps.deskapp.layout.ObjectStack;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.exapps.deskapp.sprite.grid.BacknumberGridSprite;
import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.exapps.deskapp.tabcarousel.SelectionState;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.SpriteSettings;

/**
 * Main grid of a browser tab (tabs 1 and 2): the titles of a ContentItem drawn in 3D through a
 * camera. Touch, key and pinch input come in through the gesture handler and its listeners; the
 * state (set by the tab) picks how the grid reacts.
 */
public class TitleGridView extends BacknumberGridSprite {

    public static final int STATE_NONE = -1;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_FOCUS = 1;
    public static final int STATE_SINGLE = 2;

    /**
     * While state is STATE_NONE nothing is updated or drawn and touches are ignored.
     */
    int state = STATE_NONE;

    final ContentItem dataSource;
    final ItemProvider pageStore;
    final ItemLayout layout;
    final GridScroller gridScroller;
    TitleGridDraw drawer;
    final CarouselController pageTurner;
    final GestureHandler gestureHandler;
    final ObjectPools pool;

    /** Events for the tab. */
    TitleCallbacks callback;
    /** End of the focus and focus return animations. */
    KeyHandler listener;

    /** Index the carousel animates to. */
    int focusPage = -1;
    /** Item shown grey while pressed. */
    DisplayItem focusedPage;
    /** Enlarged copy of an item, drawn above the grid. */
    DisplayItem activePage;
    /** Page of the last long press. */
    PageInfo selectedItem;

    /** Item kept in place during a pinch, and its offset from the camera. */
    int pendingPage = -1;
    float scrollOffset;
    boolean switchedToExpanded;
    boolean finishing;

    /** Set when the items must be placed again; the tab reads it after a cancel. */
    public boolean needsRefresh = true;

    private boolean locked;
    private boolean busy;
    private boolean scrollLocked;
    private boolean zoomLocked;

    /**
     * The camera viewport is taken from the layout size given here, as in Scene3DView.
     */
    public TitleGridView(Context context, Renderer renderer, SpriteSettings parent, ContentItem data,
            DeskResources resources, ItemLayout layout) {
        super(context, renderer, parent);

        this.dataSource = data;
        this.layout = layout;
        this.pool = new ObjectPools();

        camera = new Camera2(0, 0, (int) layout.getWidth(), (int) layout.getHeight());

        pageStore = new ItemProvider(data);
        gridScroller = new GridScroller(camera, pageStore, layout);
        drawer = new TitleGridDraw(context, camera, resources, data, layout, pageStore, gridScroller);
        pageTurner = new CarouselController(this);

        gestureHandler = new GestureHandler(context, camera, layout, pageStore);
        gestureHandler.setItemListener(new ItemActionHandler(this));
        gestureHandler.setSelectionListener(new SelectionHandler(this));
        gestureHandler.setPinchListener(new MultiTouchHandler(this));
        gestureHandler.setScrollListener(new ScrollListener(this));

        setAttribute(STATE_NONE, null);
    }

    /**
     * The tab that holds this grid.
     */
    public SpriteSettings getBrowserTab() {
        return getParentSprite();
    }

    public void setTouchListener(TitleCallbacks callback) {
        this.callback = callback;
    }

    public void setItemListener(KeyHandler listener) {
        this.listener = listener;
    }

    /**
     * The sprite the tab enables and disables.
     */
    public TitleGridView getPanel() {
        return this;
    }

    public int getMode() {
        return state;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setAttribute(int key, Object value) {
        state = key;
    }

    public void setState(int key, Object value) {
        setAttribute(key, value);
    }

    // ----------------------------------------------------------------------------------------
    // items

    /**
     * Places the items of the focus range at their layout positions.
     */
    void layoutVisibleItems() {
        if (pageStore.isBusy()) {
            return;
        }
        // The layout's rows, content height and key moves end at the last title.
        layout.setItemIndex(pageStore.getSprites() - 1);
        gridScroller.updateVisibleItems(layout, dataSource);

        int first = pageStore.getLoadRange().getStart();
        int last = pageStore.getLoadRange().getEnd();
        if ((needsRefresh || layout.isChanged()) && first != -1) {
            ObjectStack stack = pool.getStack();
            Point3 point = (Point3) stack.pop();
            try {
                for (int i = first; i <= last; i++) {
                    DisplayItem item = pageStore.getItem(i);
                    if (item != null) {
                        layout.getItemPosition(i, point);
                        item.moveTo(point);
                    }
                }
            } finally {
                stack.push(point);
            }
            layout.clearChanged();
            needsRefresh = false;
        }
    }

    /**
     * Tap on an item: it flashes grey, and the snap waypoint opens it.
     */
    void onItemSelected(int index) {
        DisplayItem item = pageStore.getItem(index);
        if (item == null) {
            return;
        }
        AnimationController animator = item.getAnimator();
        pageTurner.animateItemOut(item, item.getRotation2(), ScreenLayout.colorGray);
        animator.reset();
        animator.addWaypoint(new SnapAnimation(this, 100.0f, index));
        animator.cancel();
    }

    /**
     * Opens the item: its content goes to the tab as a selection (event 9). A periodical item is
     * marked, so that the tab refreshes changed periodical data instead of opening.
     */
    void animateBounce(int index) {
        ContentInfo2 content = dataSource.getThumbnailAt(index, ItemProvider.CATEGORY);
        DataSet set = dataSource.getItem(ItemProvider.CATEGORY);
        DataItem data = set != null ? set.getItem(index) : null;
        boolean periodical = data != null && data.isSeriesItem;

        SelectionState selection = new SelectionState(content, periodical);
        gestureHandler.setSelectedIndex(-1);
        if (callback != null) {
            callback.onItemPick(selection);
        }
    }

    /**
     * Keeps the camera on a whole row.
     */
    void scrollToCurrent() {
        onPageScrollStep(camera.getTargetY(), 1.0f, 500);
    }

    void onPageScrollStep(float y, float zoom, int duration) {
        gridScroller.scrollToPosition(y, zoom, 1.0f, duration);
        requestRender();
    }

    /**
     * Long press: collapses the grid onto the item.
     */
    void resetAndFlip(int index) {
        pageTurner.prepareItems();
        focusPage = index;
        gridScroller.setSelectedIndex(index);
        pageTurner.animateFocus(500);
    }

    void refreshState() {
        needsRefresh = true;
        requestRender();
    }

    void updateOverlay() {
        requestRender();
    }

    /**
     * A key left the grid: the selection is dropped.
     */
    void onPageChanged(int keyCode) {
        gestureHandler.setSelectedIndex(-1);
        refreshState();
    }

    @Override
    public void setLevel(int index) {
        gestureHandler.setSelectedIndex(index);
        gridScroller.bringIntoView(layout, index, layout.getWidth(), layout.getHeight(),
                pageStore.getBounds());
        requestRender();
    }

    void setScrollLocked(boolean scrollLocked) {
        this.scrollLocked = scrollLocked;
    }

    // ----------------------------------------------------------------------------------------
    // tab commands

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPanning(boolean enabled) {
        this.zoomLocked = !enabled;
    }

    public void setInitialView(boolean busy) {
        setBusy(busy);
    }

    public void pause() {
        gestureHandler.cancelDrag();
        pageTurner.stopAnimations();
    }

    /**
     * Shows the grid again; a grid that was never started starts in the normal state.
     */
    public void resume() {
        if (state == STATE_NONE) {
            setAttribute(STATE_NORMAL, null);
        }
        refreshState();
    }

    @Override
    public void prepare() {
        pageStore.invalidate();
        refreshState();
    }

    public void select(int index) {
        setLevel(index);
    }

    /**
     * Drops the items and stops drawing until the tab sets a state again.
     */
    public void deactivate() {
        pageStore.invalidate();
        state = STATE_NONE;
        refreshState();
    }

    public void cancelTransitions() {
        pageTurner.reset();
    }

    public void commitSelection() {
        selectedItem = null;
        gestureHandler.setSelectedIndex(-1);
    }

    public void finishSwipe() {
        gestureHandler.cancelDrag();
    }

    public void setSelectedIndex(int index) {
        gestureHandler.setSelectedIndex(index);
    }

    public void invalidateView() {
        refreshState();
    }

    /**
     * Back to the grid from a focus; page is the item to select, or -1.
     */
    public void recoverToExpanded(int page) {
        setAttribute(STATE_NORMAL, null);
        setInitialView(false);
        pageTurner.reset();
        // The reset released the data of the items it held, so they are built again.
        pageStore.invalidate();
        gestureHandler.setSelectedIndex(page);
        drawer.clipEnabled = true;
        refreshState();
    }

    /**
     * Drops the reflections while the grid moves to a page.
     */
    public void setRenderDisabled() {
        drawer.setDimmed(true);
    }

    public void enableRendering() {
        drawer.clipEnabled = true;
    }

    /**
     * Opens the long-pressed page: an enlarged copy of its item leaves the grid.
     */
    public void startFlip() {
        DisplayItem source = selectedItem != null ? pageStore.getItem(selectedItem.selected) : null;
        if (source != null) {
            activePage = new DisplayItem(source);
            pageTurner.animateItemIn(activePage);
        }
    }

    public void cancelFlip() {
        pageTurner.stopAnimations();
        if (activePage != null) {
            pageTurner.animateItemIn(activePage);
        }
    }

    public void notifyPageChanged(int page) {
        pendingPage = page;
        gridScroller.setSelectedIndex(page);
    }

    public void resetFlip() {
        pageTurner.reset();
    }

    public void endGesture() {
        gestureHandler.cancelDrag();
        setAttribute(STATE_NORMAL, null);
    }

    public void updatePages() {
        pageTurner.prepareItems();
    }

    public void resetGestureState() {
        gestureHandler.setSelectedIndex(-1);
        gestureHandler.setLongPressEnabled(true);
    }

    // ----------------------------------------------------------------------------------------
    // sprite

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked || busy || state == STATE_NONE || state == STATE_FOCUS || state == STATE_SINGLE) {
            return false;
        }
        if (scrollLocked && event.getPointerCount() < 2) {
            return false;
        }
        if (zoomLocked && event.getPointerCount() >= 2) {
            return false;
        }
        return gestureHandler.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (state == STATE_NONE) {
            return false;
        }
        return gestureHandler.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onUpdate(Renderer renderer, float seconds) {
        boolean dirty = false;
        // The focus of a long press lasts while the item menu that it opened is shown.
        if (state == STATE_FOCUS && !((DeskApp) context).mOptionMenuIsShow) {
            recoverToExpanded(-1);
        }
        if (state != STATE_NONE) {
            // Animations run on the frame's uptime; the scroller moves by the time since the last
            // frame.
            long now = renderer.getFrameTime();
            dirty |= camera.update(now);
            dirty |= pageTurner.updateAnimations(now);
            dirty |= pageStore.update(now);
            dirty |= gridScroller.advanceOffset(renderer.getDeltaTime());
            if (activePage != null) {
                dirty |= activePage.update(now);
            }
            layoutVisibleItems();
        }
        return dirty;
    }

    @Override
    public void onSurfaceChanged(Renderer renderer, int width, int height) {
        needsRefresh = true;
        camera.setViewport(width, height, ScreenLayout.getInstance().getStatusBarHeightB(),
                ScreenLayout.getInstance().getStatusBarHeightA());
        renderer.setFieldOfView(camera.fieldOfView);
    }

    @Override
    public void drawScene(Renderer renderer, GL11 gl) {
        if (state != STATE_NONE) {
            gl.glMatrixMode(GL11.GL_MODELVIEW);
            gl.glLoadIdentity();
            GLU.gluLookAt(gl, -camera.eyeX, -camera.eyeY, -camera.eyeZ, -camera.targetX,
                    -camera.targetY, -camera.targetZ, camera.upX, camera.upY, camera.upZ);

            drawer.setSelection(gestureHandler.getSelectedIndex(), gestureHandler.getMode() == GestureHandler.MODE_PINCH,
                    state == STATE_FOCUS);
            drawer.drawItems(renderer, gl, state, 1.0f);
            if (activePage != null) {
                drawer.drawSelected(renderer, gl, activePage);
            }
            drawer.drawGrid(renderer, gl, 0.0f, 0, 0, 0.0f, 1.0f, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        drawer.clearItems();
        activePage = null;
        focusedPage = null;
    }

    @Override
    public void dispose() {
        pageStore.invalidate();
    }

    @Override
    public void setFrame(int frameIndex) {
        layout.setSelection(frameIndex);
    }

    @Override
    public ListItem getBehavior() {
        return layout;
    }

    @Override
    public int resolveIndex(int x, int y) {
        return gestureHandler.indexAt(x, y);
    }

    @Override
    public float getDuration() {
        return 0.0f;
    }

    @Override
    public void onScaleChanged(float scale) {
        requestRender();
    }

    @Override
    public boolean isRunning() {
        return state != STATE_NONE;
    }

    @Override
    public void start2() {
        setAttribute(STATE_NORMAL, null);
        refreshState();
    }

    @Override
    public void stop() {
        gestureHandler.cancelDrag();
    }

    @Override
    public void refresh() {
        pageStore.invalidate();
        refreshState();
    }

    @Override
    public void cancel() {
        gestureHandler.cancelDrag();
        pageTurner.reset();
    }
}
