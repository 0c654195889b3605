package jp.co.welrirel.exapps.deskapp.app.list;

import android.content.Context;
import android.opengl.GLU;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.animation.Waypoint;
import jp.co.welrirel.exapps.deskapp.app.board.render.piece.DeskListViewInputController;
import jp.co.welrirel.exapps.deskapp.app.board.render.piece.DeskListViewLayout;
import jp.co.welrirel.exapps.deskapp.app.board.render.piece.FlingListener;
import jp.co.welrirel.exapps.deskapp.app.board.render.piece.GestureListener;
import jp.co.welrirel.exapps.deskapp.app.board.render.piece.NavigationListener;
import jp.co.welrirel.exapps.deskapp.app.title.BrowserTab;
import jp.co.welrirel.exapps.deskapp.app.title.ContentItem;
import jp.co.welrirel.exapps.deskapp.app.title.DisplayItem;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.drawing.ListItem;
import jp.co.welrirel.exapps.deskapp.layout.DeskResources;
import jp.co.welrirel.exapps.deskapp.layout.ObjectPools;
import jp.co.welrirel.exapps.deskapp.layout.ObjectStack;
import jp.co.welrirel.exapps.deskapp.sprite.MagazineItemSprite;
import jp.co.welrirel.exapps.deskapp.sprite.touch.BacknumberTouchSprite;
import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.util.Range;

/**
 * Side list of the desk browser tabs 1/2 (BrowserTab's side panel): the items of the tab's
 * ContentItem, laid out by DeskListViewLayout, scrolled by DeskListViewEye, drawn by
 * PageRenderer and animated by PageSlider. Modes: -1 none, 0 list, 1 zoomed item, 2 expanded
 * list, 3 group opening, 4/6/7/8 swipe and overlay steps. Touch and keys come in through the
 * book board's DeskListViewInputController, whose events go to the list's four handlers.
 */
public class DeskListViewSprite extends BacknumberTouchSprite implements
        jp.co.welrirel.exapps.deskapp.app.board.render.piece.ItemListener, NavigationListener,
        GestureListener, FlingListener {

    public static final int MODE_NONE = -1;
    public static final int MODE_LIST = 0;
    public static final int MODE_ZOOM = 1;
    public static final int MODE_EXPANDED = 2;

    private final BrowserTab tab;

    /** Scene operations handed to the tab (BrowserTab's PanelCallbacks). */
    SceneListener callback;
    /** Item actions reported by the slider's waypoints (BrowserTab's StateListener). */
    ItemActionListener listener;

    ContentItem dataManager;
    DeskListAdapter itemList;
    DeskListViewLayout layout;
    DeskListViewEye eye;
    PageRenderer painter;
    PageSlider controller;
    EyeAnimator animator;
    ObjectPools pool;

    final ItemListener itemHandler;
    final KeyListener keyHandler;
    final ScrollListener scrollHandler;
    final ScaleListener scaleHandler;
    final DeskListViewInputController inputController;

    int mode = MODE_NONE;
    int focusIndex = -1;
    int targetIndex = -1;
    int lastIndex = -1;
    float scrollOffset;

    DisplayItem draggedItem;
    DisplayItem pendingItem;
    PageInfo selectedItem;

    boolean hasFocus;
    boolean exiting;
    boolean pressed;
    boolean scrolling;
    /** The touch went down on a title. */
    private boolean touched;
    private boolean edgeLocked;

    /** Run when a pinch starts, to end the zoom animation that is set with setZoomAnimation. */
    Runnable animationCallback;
    private Waypoint scrollWaypoint;

    public DeskListViewSprite(Context context, Renderer renderer, BrowserTab parent,
            ContentItem data, DeskResources resources, DeskListViewLayout layout) {
        super(context, renderer, parent);
        this.tab = parent;
        this.dataManager = data;
        this.layout = layout;
        pool = new ObjectPools();

        // the layout's position holds the view size it was made with
        camera = new Camera2((int) layout.getX(), (int) layout.getY(), (int) Camera2.ORIGIN_Z, 1);

        itemList = new DeskListAdapter(data);
        eye = new DeskListViewEye(camera, itemList, layout);
        painter = new PageRenderer(context, camera, resources, data, layout, itemList, eye);
        controller = new PageSlider(this);
        animator = new EyeAnimator(this);

        itemHandler = new ItemEventHandler(this);
        keyHandler = new ScrollEventHandler(this);
        scrollHandler = new SelectionEventHandler(this);
        scaleHandler = new MultiTouchHandler(this);
        // The controller reads this list's items and ranges through the board's adapter type.
        inputController = new DeskListViewInputController(context, camera, layout,
                new jp.co.welrirel.exapps.deskapp.app.board.render.piece.DeskListAdapter(null) {
                    @Override
                    public MagazineItemSprite getSprite(int index) {
                        return itemList.getItem(index);
                    }

                    @Override
                    public Range getXRange() {
                        return itemList.getXRange();
                    }

                    @Override
                    public Range getFlingRange() {
                        return itemList.getFlingRange();
                    }

                    @Override
                    public boolean isItemChecked(int index) {
                        return itemList.getItem(index) != null;
                    }

                    @Override
                    public boolean hasMoreItems() {
                        return itemList.isBusy();
                    }
                });
        inputController.setItemListener(this);
        inputController.setNavigationListener(this);
        inputController.setGestureListener(this);
        inputController.setFlingListener(this);
    }

    public BrowserTab getTab() {
        return tab;
    }

    public void setCallback(SceneListener callback) {
        this.callback = callback;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public PageRenderer getPanel() {
        return painter;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        setMode(mode, null);
    }

    public void setMode(int mode, Object value) {
        this.mode = mode;
    }

    public void setState(int mode, Object value) {
        setMode(mode, value);
    }

    @Override
    public void setAttribute(int name, Object value) {
        setMode(name, value);
    }

    @Override
    public int getState() {
        return mode;
    }

    /**
     * Whether an item is lifted for the drag menu.
     */
    public boolean isMenuShown() {
        return draggedItem != null;
    }

    public int getSelectedIndex() {
        return lastIndex;
    }

    public void setSelectedIndex(int index) {
        lastIndex = index;
        eye.setSelected(index);
    }

    /**
     * Marks an item selected; returns whether it differs from the previous selection.
     */
    public boolean selectItem(int index) {
        boolean changed = lastIndex != index;
        setSelectedIndex(index);
        return changed;
    }

    public void setFocusIndex(int index) {
        focusIndex = index;
        painter.setTarget(index);
    }

    public void focusItem(int index) {
        setFocusIndex(index);
        scrollBy(index);
    }

    /**
     * Scrolls the eye so that the item is in view, then selects it.
     */
    public void scrollBy(int index) {
        if (index < 0) {
            return;
        }
        ObjectStack stack = pool.getStack();
        Point3 point = (Point3) stack.pop();
        try {
            layout.getItemPosition(index, point);
            eye.scrollTo(camera.scaleToWorld(point.y), camera.zoom, 0, 500);
        } finally {
            stack.push(point);
        }
        setScrollWaypoint(new StopStep(this, 500, index));
    }

    /**
     * Moves the camera target to the world y and zoom over the duration.
     */
    public void zoomTo(float y, float zoom, int duration) {
        camera.zoom = zoom;
        camera.animateTargetY(y, duration, MotionUtils.EXPONENTIAL_INTERPOLATOR);
    }

    public void setZoomAnimation(Runnable callback) {
        animationCallback = callback;
    }

    public void setScrollWaypoint(Waypoint waypoint) {
        scrollWaypoint = waypoint;
    }

    public void startItemAnimation(int index) {
        controller.showPage(index, false);
    }

    public void clearAnimation() {
        controller.cancelAnimations();
        scrollWaypoint = null;
    }

    public void updateLayout() {
        itemList.init();
        // Every item goes to its layout slot at once: the slider takes the items over below, so
        // their own move never runs. The layout's key moves and scroll range end at the last item.
        layout.setItemIndex(itemList.getSprites() - 1);
        Point3 point = new Point3();
        for (int i = 0; i < itemList.getSprites(); i++) {
            layout.getItemPosition(i, point);
            itemList.getItem(i).getPosition().set(point);
            itemList.getItem(i).moveTo(point);
        }
        controller.reloadPages();
    }

    public void resetScene() {
        hasFocus = false;
        draggedItem = null;
        setSelectedIndex(-1);
        painter.setIndex(-1);
    }

    public void updateTitle() {
        if (callback != null) {
            callback.refreshView();
        }
    }

    /**
     * Key page change in the expanded list.
     */
    public void onPageChanged(int keyCode) {
        if (callback != null) {
            callback.scrollToPage(layout.getSelection());
        }
    }

    public void setEdgeLocked(boolean locked) {
        edgeLocked = locked;
    }

    public void onItemSelected(int index) {
        if (index != -1) {
            itemHandler.onItemSelected(index);
        }
    }

    @Override
    public void onItemLongPressed(int index) {
        itemHandler.onItemLongPressed(index);
    }

    // Press, drag and swipe marks are the board's: the titles take none (isItemHighlighted is
    // false for them).
    @Override
    public void onItemSwiped(int index) {
    }

    @Override
    public void onItemSwipeReleased(int index) {
    }

    @Override
    public void onItemFocused(int index) {
    }

    @Override
    public void onItemUnfocused(int index) {
    }

    @Override
    public void onItemDragged(int index) {
    }

    @Override
    public void onSubStateChanged(int previousSubState, int newSubState) {
        keyHandler.onKeyMove(previousSubState, newSubState);
    }

    @Override
    public void onFocusMoved(int previousIndex, int newIndex, int keyCode) {
        keyHandler.onKeyFocusChanged(previousIndex, newIndex, keyCode);
    }

    @Override
    public void onEdgeReached(boolean next) {
        keyHandler.onEdgeReached(next);
    }

    @Override
    public void onStop() {
        scaleHandler.onPinchEnd();
    }

    @Override
    public void onPinchStart(float x, float y) {
        scaleHandler.onPinchStart(x, y);
    }

    @Override
    public void onPinchStep(int stepSize) {
        scaleHandler.onPinchStep(stepSize);
    }

    @Override
    public void onFlingTo(int position, int durationMs) {
        scrollHandler.onScrollTo(position, durationMs);
    }

    /**
     * A gesture is the list's when it goes down on one of its titles; the others go on to the
     * grid.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touched = inputController.indexAt((int) event.getX(), (int) event.getY()) != -1;
        }
        return touched && inputController.onTouch(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A D-pad key on the list without key focus puts the focus on its first or last title.
        if (!inputController.isKeyActive() && keyCode >= KeyEvent.KEYCODE_DPAD_UP
                && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT) {
            inputController.enterKeyFocus(keyCode);
            setFocusIndex(inputController.getFocusIndex());
            return true;
        }
        return inputController.handleKey(keyCode, event, 0);
    }

    public float getItemOffset(int index) {
        ObjectStack stack = pool.getStack();
        Point3 point = (Point3) stack.pop();
        try {
            layout.getItemPosition(index, point);
            return point.y;
        } finally {
            stack.push(point);
        }
    }

    public void unlockInput() {
        setInteractive(true);
    }

    /**
     * While the overlay is shown, the list's icons fade to the shadow colour.
     */
    public void setOverlayVisible(boolean visible) {
        painter.setShadowed(visible);
    }

    /**
     * Whether the list's items take presses.
     */
    public void setInteractive(boolean interactive) {
        setPressable(interactive);
    }

    /** Tab commands on the side panel. */
    public void moveToNext() {
        controller.slideTo(focusIndex + 1);
    }

    public void commit() {
        painter.commit();
    }

    /**
     * Takes the items in view into the slider again.
     */
    public void resume() {
        controller.reloadPages();
    }

    public void cancelTransitions() {
        controller.cancelAnimations();
    }

    public void finishTransition() {
        controller.animateAll();
    }

    public void stopTransition() {
        controller.stop();
    }

    public void detachViews() {
        controller.reset();
    }

    public void stopAll() {
        controller.stop();
        camera.syncCurrentToTarget();
    }

    public void destroy() {
        itemList.releaseSprites();
    }

    @Override
    public void clear() {
        painter.clear();
    }

    @Override
    public void reset() {
        super.reset();
        resetScene();
        controller.reset();
    }

    @Override
    public void refresh() {
        updateLayout();
    }

    @Override
    public boolean onUpdate(Renderer r, float elapsedTime) {
        long time = r.getFrameTime();
        boolean changed = false;
        if (controller.active) {
            changed |= controller.advance(time);
        }
        changed |= animator.update(time);
        changed |= itemList.update(camera.zoom, time);
        changed |= painter.stepIconColor(elapsedTime);
        boolean moved = camera.update(time);
        changed |= moved;
        if (moved && frameListener != null) {
            frameListener.onFrame((int) camera.scaleToPixels(camera.getTargetY()),
                    (int) layout.getMinOffset(), (int) layout.getMaxOffset());
        }
        if (scrollWaypoint != null && !camera.isMoving()) {
            Waypoint waypoint = scrollWaypoint;
            scrollWaypoint = null;
            waypoint.onReached(null);
        }
        eye.refreshRange(layout, dataManager);
        return changed;
    }

    @Override
    public void onDrawFrame(Renderer r, GL11 gl) {
        gl.glMatrixMode(GL11.GL_MODELVIEW);
        gl.glLoadIdentity();
        GLU.gluLookAt(gl, -camera.eyeX, -camera.eyeY, -camera.eyeZ, -camera.targetX,
                -camera.targetY, -camera.targetZ, camera.upX, camera.upY, camera.upZ);
        // cards, then their icons, then the item lifted for the drag menu
        painter.drawCards(r, gl, 0, 1.0f);
        painter.drawIconLayer(r, gl, 1.0f, 0, 0, camera.viewWidth, camera.viewHeight, false);
        if (draggedItem != null) {
            painter.drawDraggedCard(r, gl, draggedItem);
        }
    }

    @Override
    public void dispose() {
        destroy();
    }

    @Override
    public int resolveIndex(int selectedIndex, int focusIndex) {
        return selectedIndex != -1 ? selectedIndex : focusIndex;
    }

    @Override
    public float getDuration() {
        return 0;
    }

    @Override
    public void onScaleChanged(float scale) {
    }

    @Override
    public void setFrame(int displayFrame) {
    }

    @Override
    public void setLevel(int level) {
    }

    @Override
    public ListItem getBehavior() {
        return layout;
    }

    @Override
    public boolean isRunning() {
        return scrolling;
    }

    @Override
    public void start2() {
    }

    @Override
    public void stop() {
        stopAll();
    }

    @Override
    public void prepare() {
        updateLayout();
    }

    @Override
    public void cancel() {
        clearAnimation();
    }
}
