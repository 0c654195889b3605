package jp.co.welrirel.exapps.deskapp.app.board.render.piece;

import android.content.Context;
import android.opengl.GLU;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL11;

import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.board.render.DisplayItem;
import jp.co.welrirel.exapps.deskapp.app.board.render.ToolItem;
import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.app.data.DataLoader;
import jp.co.welrirel.exapps.deskapp.drawing.ListItem;
import jp.co.welrirel.exapps.deskapp.layout.DeskResources;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.exapps.deskapp.sprite.touch.BacknumberTouchSprite;
import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.exapps.deskapp.tabcarousel.SelectionState;
import jp.co.welrirel.exapps.deskapp.tabcarousel.StateHolder;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.SpriteSettings;
import jp.co.welrirel.util.BookAppUtil;

/**
 * Piece list of the book board (desk tab 4): the books of the board's ToolItem slot, laid out by
 * DeskListViewLayout, scrolled by ListViewEye, drawn by PieceRenderer and animated by
 * PageAnimator. Touch and keys come in through DeskListViewInputController, whose listeners this
 * sprite is. Page commands go to the board's PageCommandListener and list events to its
 * PageViewListener. States (attribute): 0 list, 1 opening a piece, 2 piece menu shown, 3 busy.
 */
public class ListViewSprite extends BacknumberTouchSprite implements ItemListener,
        SelectionListener, NavigationListener, GestureListener, FlingListener,
        jp.co.welrirel.exapps.deskapp.drawing.ItemListener {

    public static final int STATE_LIST = 0;
    public static final int STATE_OPENING = 1;
    public static final int STATE_MENU = 2;
    public static final int STATE_BUSY = 3;

    /** Duration of a scroll to an item. */
    private static final int SCROLL_DURATION = 500;

    /**
     * Page commands, fired by the animator's waypoints (the board's ModeEventHandler).
     */
    PageCommandListener listener;

    /**
     * List events (the board's ControlActions).
     */
    PageViewListener viewListener;

    final DeskListViewInputController inputController;

    final Camera2 camera;
    final ToolItem toolItem;
    final DeskListAdapter adapter;
    final DeskListViewLayout layout;
    final ListViewEye eye;
    final PieceRenderer pieceRenderer;
    final PageAnimator animator;

    private int state = STATE_LIST;
    private int selectedIndex = -1;
    private int focusIndex = -1;
    private int expandedIndex = -1;
    private int scrollState;
    private boolean zoomFlag;
    private boolean busy;

    /**
     * Copy of the opened piece, drawn in front of the list while the piece is zoomed.
     */
    private DisplayItem zoomItem;

    public ListViewSprite(Context context, Renderer r, SpriteSettings parent, ToolItem toolItem,
            DeskResources resources, DeskListViewLayout layout, PageCommandListener listener,
            PageViewListener viewListener) {
        super(context, r, parent);
        this.toolItem = toolItem;
        this.layout = layout;
        this.listener = listener;
        this.viewListener = viewListener;
        camera = new Camera2((int) layout.getX(), (int) layout.getY(), (int) Camera2.ORIGIN_Z, 1);
        adapter = new DeskListAdapter(toolItem);
        adapter.setListener(this);
        eye = new ListViewEye(camera, adapter, layout);
        pieceRenderer = new PieceRenderer(context, camera, resources, toolItem, layout, adapter, eye);
        inputController = new DeskListViewInputController(context, camera, layout, adapter);
        inputController.setItemListener(this);
        inputController.setSelectionListener(this);
        inputController.setNavigationListener(this);
        inputController.setGestureListener(this);
        inputController.setFlingListener(this);
        animator = new PageAnimator(this);
    }

    public DeskListAdapter getItemList() {
        return adapter;
    }

    public DeskListViewInputController getInputController() {
        return inputController;
    }

    /**
     * The list's eye, which scrolls the list's camera.
     */
    public ListViewEye getCamera() {
        return eye;
    }

    public Camera2 getViewCamera() {
        return camera;
    }

    /**
     * Data of the board's slot changed: the adapter rebuilds its views and reports back through
     * onItemAction.
     */
    public void onDataChanged(DataLoader loader, boolean reset) {
        adapter.onDataChanged(loader, reset);
    }

    /**
     * The slot's loader finished; reported back through onCancel.
     */
    public void onDataReset() {
        adapter.onReset();
    }

    /**
     * Data changes are queued as a task rather than applied on the calling thread: the list is
     * rebuilt on the GL thread, between frames.
     */
    @Override
    public void onItemAction(DataLoader loader, int index, boolean selected) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                adapter.init();
                // The kept range is built again for the new items: a smaller set leaves it past their end.
                adapter.setRange(-1, -1);
                notifyLayoutChanged();
            }
        });
    }

    @Override
    public void onCancel() {
        if (viewListener != null) {
            viewListener.onReset();
        }
    }

    /**
     * Puts every piece at its layout slot, with the layout's item size.
     */
    public void notifyLayoutChanged() {
        int count = adapter.getSprites();
        layout.setItemIndex(count - 1);
        for (int i = 0; i < count; i++) {
            DisplayItem item = adapter.getItem(i);
            if (item != null) {
                layout.getItemPosition(i, item.getTargetPosition());
                item.getSize().set(layout.getItemWidth(), layout.getItemHeight(), 0.0f);
                item.applyPosition(0);
            }
        }
        eye.updateVisibleItems(layout, toolItem);
        invalidate();
    }

    /**
     * A tap on a piece: an expired book asks for the out-of-time dialog; otherwise the piece is
     * raised and opened, and at the end of the open it is selected.
     */
    @Override
    public void onItemSelected(int index) {
        if (busy || state != STATE_LIST || index == -1) {
            return;
        }
        DisplayItem item = adapter.getItem(index);
        if (item == null || item.dataItem == null) {
            return;
        }
        ContentInfo2 content = item.dataItem.getContent();
        // The license expiry stays in force: an expired book is not opened.
        if (content != null && BookAppUtil.isBookExpired(getActivity(), content.getExpiry())) {
            if (viewListener != null) {
                viewListener.onItemMoved(new StateHolder(item.dataItem));
            }
            return;
        }
        state = STATE_OPENING;
        expandedIndex = index;
        setItemState(index);
        inputController.setDragBlocked(true);
        animator.animateFlash(item, ScreenLayout.colorWhite, ScreenLayout.colorGray);
        animator.animateOpen(index, new ResetAnimation(this, PageAnimator.OPEN_DURATION, index));
        invalidate();
    }

    /**
     * End of an open: the selected book goes to the board as event 9.
     */
    void selectItem(int index) {
        if (index == -1) {
            return;
        }
        DisplayItem item = adapter.getItem(index);
        if (item != null && item.dataItem != null && viewListener != null) {
            SelectionState selection =
                    new SelectionState(item.dataItem.getContent(), item.dataItem.hasCount);
            viewListener.onItemAdded(selection);
            viewListener.onClear();
        }
        if (state == STATE_OPENING) {
            state = STATE_LIST;
        }
    }

    /**
     * A long press shows the piece's menu (event 10 of the board).
     */
    @Override
    public void onItemLongPressed(int index) {
        if (busy || index == -1) {
            return;
        }
        DisplayItem item = adapter.getItem(index);
        if (item == null || item.dataItem == null || viewListener == null) {
            return;
        }
        DataItem data = item.dataItem;
        ContentInfo2 content = data.getContent();
        PageInfo info = new PageInfo(index, data.missingUrl, data.hasLocalFile || data.needsDownload,
                data.hasCount, data.flagged, 3, content != null ? content.getContentId() : null, data);
        // The board puts the list in STATE_MENU (ControlActions.onItemRemoved).
        viewListener.onItemRemoved(info);
    }

    @Override
    public void onItemFocused(int index) {
        setFocusItem(index);
    }

    @Override
    public void onItemUnfocused(int index) {
        resetFocus();
    }

    @Override
    public void onItemDragged(int index) {
        resetFocus();
    }

    @Override
    public void onItemSwiped(int index) {
    }

    @Override
    public void onItemSwipeReleased(int index) {
    }

    @Override
    public void onItemPressed(int index) {
        pieceRenderer.showFocusShadow();
    }

    @Override
    public void onItemClicked(int index) {
        onItemSelected(index);
    }

    @Override
    public void onItemUnpressed(int index) {
        pieceRenderer.showFocusCover();
    }

    @Override
    public void onItemCanceled(int index) {
        if (listener != null) {
            listener.onPageCancel(index);
        }
    }

    @Override
    public void onSubStateChanged(int previousSubState, int newSubState) {
        invalidate();
    }

    @Override
    public void onFocusMoved(int previousIndex, int newIndex, int keyCode) {
        if (viewListener != null) {
            viewListener.onPageChanged(newIndex);
        } else {
            setFocusItem(newIndex);
        }
        scrollToFocus();
    }

    @Override
    public void onEdgeReached(boolean next) {
        resetFocus();
    }

    @Override
    public void onStop() {
        if (viewListener != null) {
            viewListener.onStop();
        }
    }

    @Override
    public void onPinchStart(float x, float y) {
        if (viewListener != null) {
            viewListener.onStart();
        }
    }

    @Override
    public void onPinchStep(int stepSize) {
        camera.zoom = MotionUtils.clampFloat(camera.zoom + 0.1f * stepSize, 0.5f, 2.0f);
        invalidate();
    }

    /**
     * A fling scrolls to the item offset; -1 (touch released) only ends the drag.
     */
    @Override
    public void onFlingTo(int position, int durationMs) {
        if (position == -1) {
            scrollState = 0;
            return;
        }
        scrollState = 1;
        eye.animateToWithDuration(camera.scaleToWorld(layout.getOffsetForIndex(position)),
                camera.zoom, camera.scaleToWorld(layout.getMaxOffset()), durationMs);
        animator.animateScroll(position, durationMs);
    }

    /**
     * Scrolls so that the focused (or else the selected) item is in view.
     */
    public void scrollToFocus() {
        int index = focusIndex != -1 ? focusIndex : selectedIndex;
        if (index < 0) {
            return;
        }
        eye.highlightItemAt(layout, index, layout.getItemWidth(), layout.getItemHeight(),
                adapter.getDataRange());
    }

    /**
     * Goes back to the piece that was opened, at its slot.
     */
    public void recoverToExpanded(int index) {
        if (index < 0) {
            return;
        }
        expandedIndex = index;
        setFocusItem(index);
        scrollToFocus();
    }

    public int getExpandedIndex() {
        return expandedIndex;
    }

    public void setFocusItem(int index) {
        focusIndex = index;
        pieceRenderer.setFocusIndex(index);
        inputController.setFocusIndex(index);
        invalidate();
    }

    public void resetFocus() {
        focusIndex = -1;
        pieceRenderer.clearFocus();
        inputController.clearKeyFocus();
        invalidate();
    }

    /**
     * The selected piece, which the renderer draws focused; -1 for none.
     */
    public void setItemState(int index) {
        selectedIndex = index;
        eye.setSelectedIndex(index);
        pieceRenderer.setState(index, state == STATE_MENU ? 1 : 0, false, index != -1);
    }

    public int getScrollState() {
        return scrollState;
    }

    public void setZoomFlag(boolean zoom) {
        zoomFlag = zoom;
    }

    /**
     * Ready for a zoom when no piece is zoomed and the list is idle.
     */
    public boolean isZoomReady() {
        return !zoomFlag && state == STATE_LIST;
    }

    /**
     * Copies the opened piece so the copy can be drawn in front of the list.
     */
    public void createZoomCopy() {
        int index = expandedIndex != -1 ? expandedIndex : selectedIndex;
        DisplayItem item = index != -1 ? adapter.getItem(index) : null;
        if (item != null) {
            zoomItem = new DisplayItem(item);
            pieceRenderer.setLockedIndex(index);
        }
    }

    public void clearZoomHighlight() {
        zoomItem = null;
        pieceRenderer.setLockedIndex(-1);
        invalidate();
    }

    public void resumeZoom() {
        zoomFlag = false;
        pieceRenderer.setDimmed(false);
    }

    public void refreshHoverItem() {
        pieceRenderer.showFocusCover();
    }

    /**
     * Closes the opened piece: the list is shown undimmed and nothing stays expanded.
     */
    public void collapseList() {
        expandedIndex = -1;
        clearZoomHighlight();
        pieceRenderer.setDimmed(false);
        if (state == STATE_OPENING) {
            state = STATE_LIST;
        }
    }

    public void resetTimers() {
        animator.reset();
    }

    public void unlockInput() {
        busy = false;
        inputController.unblock();
        inputController.setDragBlocked(false);
        inputController.setEventsEnabled(true);
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
        if (busy) {
            inputController.block();
        }
    }

    public boolean isBusy() {
        return busy;
    }

    @Override
    public void onResume() {
        unlockInput();
        invalidate();
    }

    /**
     * 0 list, 2 menu shown (the selection is cleared by the caller), 3 busy; the list is dimmed
     * in every state but the list.
     */
    @Override
    public void setAttribute(int name, Object value) {
        state = name;
        pieceRenderer.setDimmed(name != STATE_LIST);
        pieceRenderer.setMode(name == STATE_MENU ? 1 : 0);
        invalidate();
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (busy) {
            return false;
        }
        return inputController.onTouch(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (busy) {
            return false;
        }
        // A D-pad key on the list without key focus puts the focus on its first or last piece.
        if (!inputController.isKeyActive() && keyCode >= KeyEvent.KEYCODE_DPAD_UP
                && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT) {
            inputController.enterKeyFocus(keyCode);
            setFocusItem(inputController.getFocusIndex());
            return true;
        }
        return inputController.handleKey(keyCode, event, 0);
    }

    @Override
    public boolean onUpdate(Renderer r, float elapsedTime) {
        long time = r.getFrameTime();
        boolean changed = false;
        // The menu state of a long press or MENU lasts while the item menu that it opened is shown.
        if (state == STATE_MENU && !((DeskApp) getActivity()).mOptionMenuIsShow) {
            setAttribute(STATE_LIST, null);
        }
        boolean moved = camera.update(time);
        changed |= moved;
        if (moved && frameListener != null) {
            frameListener.onFrame((int) camera.scaleToPixels(camera.getTargetY()),
                    (int) layout.getMinOffset(), (int) layout.getMaxOffset());
        }
        changed |= adapter.update(camera.zoom, time);
        changed |= animator.update(time);
        if (zoomItem != null) {
            changed |= zoomItem.update(time);
        }
        changed |= pieceRenderer.stepColor(elapsedTime);
        eye.updateVisibleItems(layout, toolItem);
        return changed;
    }

    @Override
    public void onDrawFrame(Renderer r, GL11 gl) {
        gl.glMatrixMode(GL11.GL_MODELVIEW);
        gl.glLoadIdentity();
        GLU.gluLookAt(gl, -camera.eyeX, -camera.eyeY, -camera.eyeZ, -camera.targetX,
                -camera.targetY, -camera.targetZ, camera.upX, camera.upY, camera.upZ);
        pieceRenderer.drawAll(r, gl, 0, 1.0f);
        if (zoomItem != null) {
            pieceRenderer.drawPreview(r, gl, zoomItem);
        }
    }

    @Override
    public void dispose() {
        adapter.releaseSprites();
    }

    @Override
    public int resolveIndex(int selectedIndex, int focusIndex) {
        return selectedIndex != -1 ? selectedIndex : focusIndex;
    }

    @Override
    public float getDuration() {
        return SCROLL_DURATION;
    }

    @Override
    public void onScaleChanged(float scale) {
        invalidate();
    }

    @Override
    public void setFrame(int displayFrame) {
    }

    @Override
    public void setLevel(int level) {
        layout.setSelection(level);
        notifyLayoutChanged();
    }

    @Override
    public ListItem getBehavior() {
        return layout;
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning() || camera.isMoving();
    }

    @Override
    public void start2() {
    }

    @Override
    public void stop() {
        inputController.stop();
        camera.syncCurrentToTarget();
    }

    @Override
    public void refresh() {
        notifyLayoutChanged();
    }

    @Override
    public void prepare() {
        adapter.init();
        notifyLayoutChanged();
    }

    @Override
    public void cancel() {
        animator.reset();
        inputController.clearTouching();
    }
}
