/*
 * Draws a grid of items in 3D with its own Camera2 and drives scrolling, touch focus and page
 * animations for it. The constructor builds an item adapter, a scroller, a drawer and an input
 * controller that share the camera and the ItemLayout. It hangs four listener objects on the input
 * controller, one of them TouchHandler, and these work directly on this view's package-private
 * fields. The int state gates everything: in STATE_NONE onUpdate and drawScene do nothing and
 * touches are ignored, as they also are in states 1 and 2. Each frame, onUpdate advances the
 * camera, animations and scroll and may lay the items out again. drawScene then sets the
 * model-view matrix from the camera and draws the items. A GridListener set through
 * setTouchListener hears of selections and of changes to the selected page.
 */
package jp.co.welrirel.exapps.deskapp.app.grideye;

import android.content.Context;
import android.opengl.GLU;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.exapps.deskapp.app.board.render.BookSprite;
import jp.co.welrirel.exapps.deskapp.app.board.render.DisplayItem;
import jp.co.welrirel.exapps.deskapp.app.board.render.ToolItem;
import jp.co.welrirel.exapps.deskapp.layout.DeskResources;
import jp.co.welrirel.exapps.deskapp.layout.ObjectPools;
import jp.co.welrirel.exapps.deskapp.layout.ObjectStack;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.exapps.deskapp.drawing.ListItem;
import jp.co.welrirel.exapps.deskapp.app.tab.listener.TabSprite;
import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.exapps.deskapp.tabcarousel.SelectionState;
import jp.co.welrirel.exapps.deskapp.sprite.grid.BacknumberGridSprite;
import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.LayerProperties;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.CameraListener;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.ui.effect.ScrollBar;
import jp.co.welrirel.util.log.LogUtil;

public class Scene3DView extends BacknumberGridSprite {

    /**
     * In STATE_NONE onUpdate and drawScene do nothing; startEntrance and recoverExpanded move the
     * view to STATE_ZERO.
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;

    DisplayItem focusedItem;
    /**
     * The block of 400 that the load range's start was last in; layoutVisibleItems refreshes the
     * items when it changes.
     */
    private int pageOffset;

    private DeskResources objectPool;
    int state = STATE_NONE;
    /**
     * Set by onFinish and cleared by TouchHandler.resetFocus; on touch end, TouchHandler picks
     * resetFocus while it is set and settleFocus otherwise.
     */
    boolean exiting ;
    /**
     * Set by onItemChosen in STATE_ZERO. While set, TouchHandler leaves the focus alone on touch
     * end and isDragging returns true.
     */
    boolean hidden ;

    DisplayItem pendingItem = null;
    /**
     * -1 means no focused item. TouchHandler sets it to the item nearest a touch, and while it is
     * set onUpdate keeps the camera at a fixed distance from that item.
     */
    int focusedIndex = -1;
    PageInfo selectedItem = null;

    TitleGridAdapter items;
    ToolItem itemStore;
    /**
     * locked only gates onTouchEvent. If any of scrollLocked, zoomLocked or animating is true,
     * updateGestureEnabled turns the input controller's gestures off.
     */
    private boolean locked ;
    private boolean scrollLocked ;
    private boolean zoomLocked ;
    private boolean animating ;

    TitleGridDrawer drawer;
    TitleGridEyeScroller focusController;
    TitleGridInputController gestureHandler;
    GridListener touchListener;
    GridLifecycle itemListener;
    PageAnimator menu;
    ItemLayout layout;
    /**
     * Page handed to startPageAnimation when onFinish runs in state 1 or 2.
     */
    int pendingIndex = -1;
    ObjectPools pool;    
    /**
     * Starts true so that the first layoutVisibleItems places the items. requestRedraw sets it and
     * a completed layout pass clears it.
     */
    private boolean needsRefresh = true;
    /**
     * Screen offset of the focused item from the camera target, taken by TouchHandler at touch
     * begin and held by updateFocusOffset.
     */
    float focusOffset;
    /**
     * -1 means none; cancel then falls back to the first visible item. It is also cleared when the
     * surface size changes.
     */
    private int pendingShowIndex = -1;
    /**
     * Scroll bar of the grid; the camera updates it while one is set.
     */
    ScrollBar footerSprite;

    public Scene3DView(Context context, Renderer renderer, BookSprite parent, ToolItem data, DeskResources resources, ItemLayout layout) {
        super(context, renderer, parent);

        itemStore = data;
        pool = new ObjectPools();

        // The camera viewport starts at the layout's current cell width and height, truncated to
        // int.
        camera = new Camera2(0, 0, (int) layout.getWidth(), (int) layout.getHeight());

        objectPool = resources;

        items = new TitleGridAdapter(data);
        this.layout = layout;
        // The scroller is built before the drawer, which takes it as an argument. All of these
        // share the same camera, adapter and layout.
        focusController = new TitleGridEyeScroller(camera, items, this.layout);
        drawer = new TitleGridDrawer(this.context, camera, objectPool, itemStore, this.layout, items, focusController);

        gestureHandler = new TitleGridInputController(this.context, camera, this.layout, items);
        gestureHandler.setItemListener(createScrollListener());
        gestureHandler.setSelectionListener(createGestureListener());
        gestureHandler.setScrollListener(createKeyListener());
        gestureHandler.setZoomListener(createTouchHandler());

        menu = new PageAnimator(this);

        // Leaves the view inert until a call sets another state.
        setAttribute(STATE_NONE, null);
        setupView();
    }

    /**
     * The sprite gets its own layer transform (drawScene applies it); the camera is its zoom
     * scaler and starts on its target.
     */
    private void setupView() {
        // drawScene multiplies this renderer's transform into the model-view matrix and reads its
        // alpha.
        setRenderer(new LayerProperties());
        this.scaler = camera;
        camera.syncCurrentToTarget();
    }

    private boolean isViewportChanged(int width, int height) {
        // True if either dimension differs from the camera's current viewport.
        return camera.viewWidth != width || camera.viewHeight != height;
    }

    private void notifyStart() {
        if (stateListener != null) {
            stateListener.onEnter();
        }
    }

    /**
     * Scrolls the camera to a row over the given time.
     */
    void scrollTo(int level, float speed, int duration) {
        // The scroller's offset for the row is converted with scaleToWorld before it is handed to
        // the animated scroll.
        scrollByAnimated(camera.scaleToWorld(focusController.getOffset(level)), speed, duration);
    }

    public void setTouchEnabled(boolean enabled) {
        // Stored inverted: enabled false locks touch handling in onTouchEvent.
        this.locked = !enabled;
    }

    /**
     * The grid has no second start step.
     */
    @Override
    public void start2() {
    }

    /**
     * Drops the grid's items.
     */
    @Override
    public void dispose() {
        this.items.releaseSprites();
    }

    @Override
    public void onScaleChanged(float scale) {
        requestRender();
    }

    // Calls of the book board (BookSprite and its listeners).

    /**
     * True while the grid's input is locked by an animation (see setDimmed).
     */
    public boolean transitioning;

    public void setSelectedIndex(int index) {
        this.gestureHandler.setSelectedIndex(index);
    }

    public void setItemIndex(int index) {
        this.pendingIndex = index;
    }

    public void setItemState(int index) {
        this.gestureHandler.setFocusedIndex(index);
    }

    public void setScrollOffset(int index) {
        this.pendingShowIndex = index;
    }

    public void setScrollLock(boolean locked) {
        setScrollLocked(locked);
    }

    public void setZoomFlag(boolean enabled) {
        // Inverted: enabled true clears zoomLocked and may turn gestures back on.
        setZoomLocked(!enabled);
    }

    public void setBusy(boolean busy) {
        // Passes the inverse on: busy true reaches setDimmed as false, which turns the gestures
        // off and sets animating.
        setDimmed(!busy);
    }

    public void setDrawFlag(boolean visible) {
        this.drawer.setVisible(visible);
    }

    public void lockInput() {
        lockTouch();
    }

    public void unlockInput() {
        unlockTouch();
    }

    public void selectFocusedItem() {
        focusSelectedItem();
    }

    public void clearZoomHighlight() {
        cancelPending();
    }

    public void updateZoomItemLayout() {
        // requestRedraw must come first; it sets needsRefresh, without which layoutVisibleItems
        // would skip the layout pass unless the layout had changed.
        requestRedraw();
        layoutVisibleItems();
    }

    @Override
    public void refresh() {
        this.items.invalidate();
        this.requestRedraw();
    }

    private void refreshLayout() {
        focusController.updateVisibleItems(layout, itemStore);
    }

    /**
     * Keeps the focused item at the offset captured on touch begin. The camera target becomes the
     * item's y minus focusOffset, converted to world units; with y 300 and offset 120 that is 180
     * before conversion. The camera is only written, and then synced, when the target actually
     * differs.
     */
    private void updateFocusOffset() {
        Point3 point = new Point3();
        DisplayItem focused = this.items.getItem(focusedIndex);

        if(focused != null) {
            point.y = focused.getPosition().y;
            float target = point.y - focusOffset;
            target = camera.scaleToWorld(target);
            if(camera.getTargetY() != target) {
                camera.setTargetY(target);
                camera.syncCurrentToTarget();
            }
        }
    }

    private ZoomListener createTouchHandler() {
        return new TouchHandler(this);
    }

    private ItemListener createScrollListener() {
        return new ItemActionListener(this);
    }

    private SelectionListener createGestureListener() {
        return new NavigationListener(this);
    }

    private ScrollListener createKeyListener() {
        return new PageLoadListener(this);
    }

    private void setAnimating(boolean animating) {
        this.animating = animating;
        // The public flag mirrors animating, and the gesture switch is updated at once.
        this.transitioning = animating;
        this.updateGestureEnabled();
    }

    /**
     * Returns the camera y, in world units, for the given item. It shifts by (groupIndex / 2 -
     * 0.5) rows: with groupIndex 4, height 100 and spacing 20, that is 1.5 × 120 = 180.
     * Subtracting getX cancels the x that getItemPosition added to y.
     */
    private float computeFocusPosition(int focusIndex) {
        Point3 point3 = new Point3();

        float verticalOffset = (((this.layout.getGroupIndex() / 2.0f) - 0.5f) * (this.layout.getHeight() + this.layout.getSpacing()));

        this.layout.getItemPosition(focusIndex, point3);
        return camera.scaleToWorld(point3.y + verticalOffset - this.layout.getX());
    }

    void animateItem(int pageIndex) {
        // The adapter must return an item for pageIndex; null would fail at getOverlay.
        DisplayItem item = this.items.getItem(pageIndex);
        AnimationController animator = item.getOverlay();

        menu.animateInstant(item, item.getColorState(), ScreenLayout.colorGray);

        // The waypoint joins the grey flash that animateInstant has just started.
        animator.clearWaypoints();
        animator.addWaypoint(new ItemAnimationCallback(this, 100.0f, pageIndex));
    }

    void notifyItemSelected(int index) {
        // Both lookups use 4 as their second argument. findItem's result is dereferenced directly,
        // so it must exist for the index.
        ContentInfo2 contentInfo = itemStore.getContentInfo(index, 4);
        boolean downloaded = itemStore.findItem(index, 4).hasLocalFile;

        SelectionState selectionState = new SelectionState(contentInfo, downloaded);

        // onItemSelected comes before onClear, and neither is sent without a listener.
        if (touchListener != null) {
            touchListener.onItemSelected(selectionState);
            touchListener.onClear();
        }
    }

    public void removeSelection() {
        // touchListener must be set before this runs; it is dereferenced without a check.
        this.touchListener.notifyItemDeleted(selectedItem);
    }

    public void focusSelectedItem() {
        if (selectedItem != null) {
            // Works on a copy of the selected page's item so the grid item stays in place. The
            // copy's offset is pinned to a ScreenLayout panel position plus the camera target in
            // pixels, so it follows where the camera is.
            DisplayItem sourceItem = this.items.getItem(selectedItem.selected);
            float verticalOffset = this.camera.scaleToPixels(this.camera.getTargetY());

            DisplayItem exitItem = new DisplayItem(sourceItem);
            exitItem.getOffset().x = ScreenLayout.getInstance().getPanelA();
            exitItem.getOffset().y = verticalOffset + ScreenLayout.getInstance().getPanelB();
            exitItem.getColor().alpha = 1.0f;

            float positionX = exitItem.getPosition().x;
            // Pulls x towards the centre by (eyeZ - 0.7) / eyeZ; with eyeZ 7 and x 100 that gives
            // 100 × 6.3 / 7 = 90.
            exitItem.getPosition().x = positionX * (this.camera.eyeZ - 0.7f) / this.camera.eyeZ;

            // The parent must be a BookSprite whose own parent is a TabSprite, otherwise this cast
            // throws ClassCastException.
            TabSprite itemRenderer = (TabSprite) ((BookSprite) this.getParentSprite()).getParentSprite();

            itemRenderer.setIgnoreGestures(true);
            focusedItem = exitItem;
            // Once assigned, focusedItem is updated in onUpdate and drawn by drawScene after the
            // grid.
            menu.animateEntry(focusedItem);
        }
    }

    public void layoutVisibleItems() {
        // The placement runs only when hasItems returns false.
        if (!itemStore.hasItems()) {
            refreshLayout();

            int targetIndex = this.items.getLoadRange().getStart();
            int itemStartIndex = this.items.getFocusRange().getStart();
            int itemEndIndex = this.items.getFocusRange().getEnd();

            // Skipped when nothing asked for a layout and the layout is unchanged, or when the
            // focus range starts at -1. In that case the flags below stay set and the next call
            // tries again.
            if ((this.needsRefresh || this.layout.isChanged()) && (itemStartIndex != -1)) {
                ObjectStack stack = this.pool.getPrimaryPool();
                // The point is borrowed from the shared pool, and the finally block returns it
                // even if an item call throws.
                Point3 int_point = (Point3) stack.pop();
                try {
                    ListItem selection = this.layout;

                    for (int pageIndex = itemStartIndex; pageIndex <= itemEndIndex; pageIndex++) {
                        selection.getItemPosition(pageIndex, int_point);

                        DisplayItem item = this.items.getItem(pageIndex);
                        item.getTargetPosition().set(int_point);
                        item.getSize().x = selection.getWidth();
                        item.getSize().y = selection.getHeight();

                        // A loaded item is finished and snapped: rotation, position and target all
                        // go straight to the slot, so it appears there instead of moving in.
                        if (item.isLoaded()) {
                            item.finishLoad();
                            item.getRotation().set(item.getTargetRotation());
                            item.getPosition().set(int_point);
                            item.getTargetPosition().set(item.getPosition());
                        }

                        // Every item in the range gets this call, snapped or not.
                        item.applyPosition(500);
                    }
                } finally {
                    stack.push(int_point);
                }

                // Items are refreshed whenever the load position enters another block of 400.
                int pageOffsetTemp = 400 * (targetIndex / 400);

                if (pageOffset != pageOffsetTemp) {
                    pageOffset = pageOffsetTemp;
                    this.items.refreshItems();
                }

                this.layout.clearChanged();
                this.needsRefresh = false;
            }
        }
    }

    public void stopGesture() {
        this.gestureHandler.resetSelection();
    }

    public boolean isGestureActive() {
        return this.gestureHandler.isKeyNavigating();
    }

    public void enableRendering() {
        // Also switched by resetView (off) and recoverExpanded (on).
        this.drawer.scissorEnabled = true;
    }

    public void resetView() {
        this.items.invalidate();

        this.requestRedraw();

        // Returning to STATE_NONE stops onUpdate, drawScene and touch handling.
        this.state = STATE_NONE;

        this.drawer.scissorEnabled = false;
    }

    public void clearPendingShow() {
        pendingShowIndex = -1;
    }

    public void onItemPressed() {
        if (this.selectedItem != null) {
            touchListener.notifyItemChanged(this.selectedItem);
        }
    }

    public void onItemReleased() {
        if (this.selectedItem != null) {
            touchListener.notifyItemReordered(this.selectedItem);
        }
    }

    public void refreshAll() {
        // Scrolls to the camera's own target, snaps the camera there, then refreshes which items
        // the scroller treats as visible.
        this.centerFocus();

        this.camera.syncCurrentToTarget();

        this.refreshLayout();
    }

    @Override
    public float getDuration() {
        return 0.0f;
    }

    public void redrawScene() {
        this.camera.syncCurrentToTarget();
    }

    public boolean isDragging() {
        // Gesture mode 1 counts as dragging, and so does being hidden after onItemChosen.
        return (this.gestureHandler.getGestureMode() == 1) || this.hidden;
    }

    public void updateCamera() {
        if (this.footerSprite != null) {
            // Does nothing without a scroll bar. Otherwise it sizes the parent BookSprite's rect
            // from ScreenLayout values and the selection's footer height.
            int footerHeight = this.layout.getFooterHeight();
            int footerBottom = ScreenLayout.getInstance().getMenuMargin();
            int footerTop = ScreenLayout.getInstance().getFooterY() - footerHeight;
            int footerLeft = ScreenLayout.getInstance().getRightX();
            int footerRight = ScreenLayout.getInstance().getListHeightPx() + footerHeight;

            ((BookSprite) getParentSprite()).getRect().set(footerLeft, footerRight, footerBottom, footerTop);

            // The scroll position is the negated camera target converted to pixels. The track
            // length is the view height fixed at construction.
            int swipeOffset = (int) this.camera.scaleToPixels(-this.camera.targetY);
            int expectedWidth = Math.round(this.layout.getViewWidth());
            int columnCount = Math.round(this.layout.getViewHeight());

            this.footerSprite.setScrollPosition(swipeOffset);
            this.footerSprite.setTrackLength(columnCount);
        }
    }

    public TitleGridAdapter getItems() {
        return items;
    }

    public void updateGestureEnabled() {
        // Gestures are on only when no scroll lock, zoom lock or animation is active.
        this.gestureHandler.setGestureEnabled(!this.scrollLocked && !this.zoomLocked && !this.animating);
    }

    public void cancelPending() {
        if (this.pendingItem != null) {
            this.pendingItem.getOverlay().reset();
            menu.animateInstant(this.pendingItem, this.pendingItem.getColorState(), ScreenLayout.colorWhite);
        }
    }

    public void resetGesture() {
        this.gestureHandler.reset();
    }

    public int getScrollState() {
        return this.gestureHandler.getScrollPosition();
    }

    public void restoreScroll() {
        int scrollOffset = this.gestureHandler.getScrollPosition();

        this.menu.collectVisiblePages();
        this.menu.animateDeck(0, false);
        this.menu.startPageTransition(500);
    }

    public void onFinish() {
        // Setting exiting makes the next touch end go through TouchHandler.resetFocus.
        this.exiting = true;
        this.requestRedraw();

        switch (this.state) {
        case STATE_ONE:
        case STATE_TWO:
            // In states 1 and 2 the items are laid out before the pages are collected and animated
            // to pendingIndex.
            this.layoutVisibleItems();

            this.menu.collectVisiblePages();
            this.menu.startPageAnimation(0, this.pendingIndex);
            break;
        default:
            break;
        }

        // Press, pinch and selection are released in every state.
        this.gestureHandler.releasePress();
        this.gestureHandler.cancelPinch();
        this.gestureHandler.setSelectedIndex(-1);
    }

    public TitleGridInputController getGestureHandler() {
        return gestureHandler;
    }

    @Override
    public int resolveIndex(int x, int y) {
        // Always returns -1.
        return -1;
    }

    public void lockTouch() {
        this.locked = true;
    }

    @Override
    public void setProgress(float position) {
        // Moves the camera target to y = position on the axis and snaps the camera there.
        if (this.camera != null) {
            this.camera.setTargetPosition(0.0f, position, 0.0f);
            this.camera.syncCurrentToTarget();
        }

        this.requestRender();
    }

    public void scrollBy(float amount, float speed) {
        // The amount goes to the scroller unchanged, with a third argument of 1.0f, and a render
        // is requested.
        this.focusController.scrollToPosition(amount, speed, 1.0f);
        this.requestRender();
    }

    public void scrollByAnimated(float amount, float speed, int duration) {
        this.focusController.animateScrollTo(amount, speed, 1.0f, duration);
        this.requestRender();
    }

    public void onSelect(int index) {
        this.gestureHandler.resetSelection();

        if(this.touchListener != null) {
            this.touchListener.onIndexChanged(index);
        }
    }

    public void onItemScale(int index, float centerX) {
    }

    public void onItemScaleAnimated(int index, float centerX, int startAngle) {
    }

    public synchronized void onSwipe(int amount, int speed, ListItem behavior) {
        // Ignores its arguments: it scrolls to the camera's current target at speed 2 and snaps.
        this.scrollBy(this.camera.targetY, 2.0f);
        this.camera.syncCurrentToTarget();
    }

    @Override
    public void setAttribute(int key, Object value) {
        // Only the key is kept, as the new state; the value is ignored.
        state = key;
    }

    public void setCamera(CameraListener cameraListener_) {
        this.camera.setListener(cameraListener_);
    }

    @Override
    public void onSurfaceChanged(Renderer renderer, int width, int height) {
        // Running animations are cleared before the viewport changes.
        if (isAnimating()) {
            clearFinished();
        }

        // A pending show index is dropped only when the size really changes; it is compared before
        // setViewport stores the new size.
        if (isViewportChanged(width, height)) {
            this.clearPendingShow();
        }

        this.requestRedraw();

        this.camera.setViewport(width, height, ScreenLayout.getInstance().getStatusBarHeightB(), ScreenLayout.getInstance().getStatusBarHeightA());

        // The renderer takes the field of view the camera holds after setViewport.
        renderer.setFieldOfView(this.camera.fieldOfView);
    }

    @Override
    public void onSurfaceCreated(Renderer renderer, GL11 gl) {
    }

    public void setItemListener(GridLifecycle itemListener) {
        this.itemListener = itemListener;
    }

    public void setTouchListener(GridListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return this.gestureHandler.onKeyDown(keyCode, event, state);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are only handled while unlocked and not in states 1 or 2.
        return !locked && state != STATE_NONE && state != STATE_ONE && state != STATE_TWO ? this.gestureHandler.onTouchEvent(event) : false;
    }

    @Override
    public boolean onUpdate(Renderer renderer, float seconds) {
        boolean dirty = false;
        if (state != STATE_NONE) {
            // Each result is OR-ed into dirty with |=, so every step runs and any single true
            // marks the frame dirty. The camera, page animator, items and focused copy use the
            // renderer's delta time, while the input controller, drawer and scroller get the
            // seconds argument.
            dirty |= this.camera.update(renderer.getDeltaTime());
            dirty |= this.menu.advanceAnimation(renderer.getDeltaTime());
            dirty |= this.items.update(1.0f, renderer.getDeltaTime());

            this.gestureHandler.addScrollOffset(seconds);

            dirty |= this.drawer.shouldDrawEffect(seconds);
            dirty |= this.focusController.advanceOffset(seconds);

            if (this.focusedItem != null) {
                dirty |= this.focusedItem.update(renderer.getDeltaTime());
            }

            // Runs after the camera update, so it corrects the target this frame already moved.
            if (this.focusedIndex != -1) {
                this.updateFocusOffset();
            }

            // Lays the items out again when the adapter's state is one past the scroller state's
            // item index.
            if (this.items.getState() - 1 == this.focusController.getState().getItemIndex()) {
                this.layoutVisibleItems();
            }
        }
        return dirty;
    }

    public void unlockTouch() {
        this.locked = false;
    }

    @Override
    public void setFrame(int frameIndex) {
        this.layout.setSelection(frameIndex);
    }

    @Override
    public void drawScene(Renderer renderer, GL11 gl) {
        if (state != STATE_NONE) {
            Camera2 camera_ = this.camera;
            int focusIndex = this.items.getFocusRange().getEnd();
            // The layout's item index is set to the end of the focus range before each draw.
            this.layout.setItemIndex(focusIndex);

            gl.glMatrixMode(GL11.GL_MODELVIEW);
            gl.glLoadIdentity();
            // Eye and target are negated but the up vector is not.
            GLU.gluLookAt(gl, -camera_.eyeX, -camera_.eyeY, -camera_.eyeZ, -camera_.targetX, -camera_.targetY, -camera_.targetZ, camera_.upX, camera_.upY, camera_.upZ);

            gl.glMultMatrixf(this.getRenderer().getTransform().getValues(), 0);

            // Layer alpha runs 0 to 255 and is scaled to 0 to 1; 128 gives about 0.502.
            float spriteAlpha = this.getRenderer().getAlpha() / 255.0f;

            this.drawer.setSelection(this.gestureHandler.getSelectedIndex(), this.gestureHandler.isScrollPending(), this.gestureHandler.isKeyNavigating());
            renderer.setAlpha(spriteAlpha);
            // Order matters: the grid first, then the focused copy over it, then the sorted items
            // with blending enabled only around that last call.
            this.drawer.drawAllItems(renderer, gl, state, spriteAlpha);

            if (this.focusedItem != null) {
                this.drawer.drawSelectedItem(renderer, gl, this.focusedItem);
            }

            gl.glEnable(GL11.GL_BLEND);

            this.drawer.drawSortedItems(renderer, gl, spriteAlpha, state, -1, 1.0f, 1.0f, this.itemStore.hasItems());

            gl.glDisable(GL11.GL_BLEND);
        }
    }

    public void setFocusCentered(boolean centered) {
        // The layout's item index becomes the item count at 4. The camera then scrolls to 0 when
        // centred, or to eyeY otherwise, and is snapped before the layout and focus animation.
        int itemNumber = itemStore.getItemCountAt(4);

        layout.setItemIndex(itemNumber);

        if(centered) {
            this.scrollBy(0.0f, 1.0f);
        }
        else {
            this.scrollBy(this.camera.eyeY, 1.0f);
        }
        this.camera.syncCurrentToTarget();

        this.layoutVisibleItems();
        this.menu.collectVisiblePages();
        this.menu.animateFocus();
    }

    public void centerFocus() {
        this.scrollBy(this.camera.targetY, 1.0f);
    }

    @Override
    public void setLevel(int level) {
        // The scroller applies the level using the layout and the adapter's focus range.
        focusController.applyLevel(layout, level, 1.0f, 1.0f, items.getFocusRange());
    }

    public void setDimmed(boolean enabled) {
        // enabled goes to the six gesture switches, and its inverse to animating. animating also
        // turns gestures off through updateGestureEnabled.
        this.gestureHandler.setPressEnabled(enabled);
        this.gestureHandler.setFlingEnabled(enabled);
        this.gestureHandler.setTouchEnabled(enabled);
        this.gestureHandler.setLongPressEnabled(enabled);

        this.setAnimating(!enabled);

        this.gestureHandler.setTapEnabled(enabled);
        this.gestureHandler.setScrollEnabled(enabled);
    }

    public void requestRedraw() {
        // needsRefresh makes the next layoutVisibleItems place the items even if the layout is
        // unchanged.
        this.needsRefresh = true;
        this.requestRender();
    }

    public void setFrameValue(int pageIndex) {
        this.gestureHandler.selectItem(pageIndex);
    }

    public void setScrollLocked(boolean scrollLocked_) {
        this.scrollLocked = scrollLocked_;
        this.updateGestureEnabled();
    }

    public void onItemDone() {
        this.touchListener.notifyItemInserted(selectedItem);
    }

    public void recoverExpanded(int lazyItemIndex) {
        LogUtil.trace("3D", "recoverToExpended");
        // Moves straight to STATE_ZERO, then resets animations and does a full layout, scroll bar
        // and highlight update.
        this.setAttribute(STATE_ZERO, null);

        this.menu.resetAnimations();
        this.requestRedraw();
        this.layoutVisibleItems();
        this.updateCamera();
        this.enableRender();

        this.drawer.scissorEnabled = true;
    }

    public void setZoomLocked(boolean zoomLocked_) {
        this.zoomLocked = zoomLocked_;
        this.updateGestureEnabled();
    }

    @Override
    public void prepare() {
        this.items.invalidate();
    }

    public void scrollToPage(int pageIndex) {
        this.refreshAll();

        this.menu.collectVisiblePages();
        this.menu.startPageAnimation(500, pageIndex);
    }

    public void onItemFocused() {
        touchListener.notifyItemMovedOut(selectedItem);
    }

    public void adjustScroll(int index) {
        // The new selection is clamped to 0..2: at selection 2 a step of +1 stays at 2, and
        // setSelection then returns without a change.
        int adjusted = MotionUtils.clampInt(layout.getSelection() + index, 0, 2);
        layout.setSelection(adjusted);
    }

    @Override
    public void start() {
        gestureHandler.lockScroll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        drawer.clearItems();
        // drawer is null from here on, so no drawing or rendering call may follow.
        this.drawer = null;
        this.pendingItem = null;
        this.focusedItem = null;
    }

    public void onItemChosen(int chosenIndex) {
        layout.setSelection(chosenIndex);

        switch (state) {
        case STATE_ZERO:
            // Only in STATE_ZERO: hidden stops TouchHandler from resetting focus, and long press
            // is switched off.
            hidden = true;

            gestureHandler.setLongPressEnabled(false);
            break;
        default:
            break;
        }
    }

    @Override
    public void stop() {
        gestureHandler.unlockScroll();
    }

    @Override
    public void onStart() {
        notifyStart();
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isRunning() {
        // NONE, ZERO and ONE report running. ZERO also clears the selection and ONE falls back to
        // ZERO. Any other state returns false.
        boolean running = false;

        switch (state) {
        case STATE_NONE :
            running = true;

            break;
        case STATE_ZERO :
            running = true;
            gestureHandler.setSelectedIndex(-1);

            break;
        case STATE_ONE :
            running = true;
            setAttribute(STATE_ZERO, null);

            break;
        }

        return running;
    }

    public void resetItems() {
        items.invalidate();
        this.requestRedraw();

        state = STATE_NONE;
    }

    public void startEntrance() {
        // Input is released and the animations stopped before the state becomes STATE_ZERO. That
        // switch is the last step, so updates and drawing only resume once it is set.
        gestureHandler.releasePress();
        gestureHandler.resetSelection();

        this.enableRender();

        menu.collectVisiblePages();

        if(touchListener != null) {
            touchListener.onResume();
        }
        menu.stopAnimations();

        state = STATE_ZERO;
        requestRender();
    }

    public void enableRender() {
        this.drawer.resetHighlight(true);
    }

    public void disableRender() {
        this.drawer.resetHighlight(false);
    }

    @Override
    public void cancel() {
        // With no pending index, the first visible item is used. If that is also -1 the camera is
        // left where it is.
        this.pendingShowIndex = this.pendingShowIndex == -1 ? this.items.getVisibleRange().getStart() : this.pendingShowIndex;

        if (this.pendingShowIndex != -1) {
            // The target is set with zero duration and then synced, so the camera jumps. The final
            // scroll also uses duration 0.
            this.camera.animateTargetY(this.computeFocusPosition(this.pendingShowIndex), 0L, null);
            this.camera.syncCurrentToTarget();
        }

        this.scrollByAnimated(this.camera.targetY, 1.0f, 0);
    }

    @Override
    public void clearFinished() {
        // Locks on the adapter so that clearing finished animations and invalidating the items
        // happen as one step.
        synchronized (this.items) {
            super.clearFinished();

            this.items.invalidate();
        }
    }

    public void resetScroll() {
        menu.collectVisiblePages();
    }

    @Override
    public ListItem getBehavior() {
        return this.layout;
    }

    public void syncFrame() {
        this.items.refreshItems();
    }

    public void onSuspend() {
        menu.stopAnimations();
    }

    public void updateMenu() {
        menu.animateFocus();
    }

}
