/*
 * Handles touch, key and pinch input for the card table on top of TableGestureHandler. A tap or
 * focus change fades the card to gray and queues an ItemSelectAnimation, which opens the book
 * through handleItemTap once SELECT_HOLDTIME has passed. Long presses, from touch or from the menu
 * key through DelayedHandler, report the card or show an expiry dialog. A pinch fixes a pivot card
 * whose y drives the camera in updateZoomAnimation. scrollTo sets locked, and InputCallback or
 * ReturnAnimation later clears it and calls resetAll. DeskApp's allDisable flag, set when a
 * selection starts, makes onDown, onLongPress and onSingleTapUp ignore input.
 */
package jp.co.welrirel.exapps.deskapp.app.cardstack;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.welrirel.bsfw.cmc.content.ContentInfo2;
import jp.co.welrirel.exapps.deskapp.DeskApp;
import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.layout.Callback;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.exapps.deskapp.table.TableGestureHandler;
import jp.co.welrirel.exapps.deskapp.table.TableItem;
import jp.co.welrirel.exapps.deskapp.table.TableMode;
import jp.co.welrirel.exapps.deskapp.table.TableModel;
import jp.co.welrirel.exapps.deskapp.tabcarousel.PageInfo;
import jp.co.welrirel.exapps.deskapp.tabcarousel.TabCarousel;
import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.KeyFrameSequence;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.animation.PropertyAnimation;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.ColorState;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.util.BookAppUtil;
import jp.co.welrirel.util.log.LogUtil;

public class TableInputController extends TableGestureHandler {
    public TableInputController(final Context context, final Camera2 renderer, final DeskTableSprite sprite,
            final DeskAppItem model, final TableModel tableView) {
        super(context, renderer, sprite, tableView);
        itemModel = model;
        listener = new InputCallback(this);
        cameraControl = new CameraControl(renderer, sprite.getSpriteRoot());
    }

    /**
     * Const value of logcat tag
     */
    private static final String TAG = "DeskTableInputController";

    /**
     * Duration of the item selection animation.
     */
    private static final int SELECT_HOLDTIME = 100;

    /**
     * Instance of selected item.
     */
    private DeskTableItem selectedItem = null;

    /**
     * Source of thumbnails for openSelectedBook and of data items for onItemLongPress.
     */
    private DeskAppItem itemModel;

    /**
     * Index of the card under the finger at onDown, or of the focused card for the menu key.
     * onItemTap and onItemLongPress consume it and set it back to -1, which means none.
     */
    int downItemCache = -1;
    /**
     * Pinch pivot card index, or -1 when none. getSelectedIndex and hasSelection report this
     * value, not selectedItem.
     */
    private int speedPivot = -1;
    /**
     * Pivot y minus the camera offset at pinch start. updateZoomAnimation subtracts it from the
     * pivot's current y.
     */
    private float speedBaseline;

    /**
     * Only onItemLongPress checks this flag; taps still open books when it is false.
     */
    private boolean enableClick = true; // Thumbnail clickable flag

    /**
     * Registered with tableModel by scrollTo and onZoomStart, and removed by cancelInput.
     */
    protected Callback listener = null;

    /**
     * Bound to the main looper, so the menu-key long press runs there after onKey returns.
     */
    private Handler mHandler = new DelayedHandler(this, Looper.getMainLooper());

    private final CameraControl cameraControl;

    /**
     * Grows from 0 to 1 while a card is held, over the long-press time.
     */
    private float pressProgress;

    /**
     * Two keyframes, at 0 ms and at ms, each holding the four values MotionUtils.packQuad takes
     * from a ColorState. With ms = 100 the colour moves from fromState to toState over 100 ms.
     */
    PropertyAnimation buildAnimPath(final ColorState fromState, final ColorState toState, final int ms) {
        KeyFrameSequence frames = new KeyFrameSequence(4);
        float[] fromValues = new float[4];
        MotionUtils.packQuad(fromState, fromValues);
        float[] toValues = new float[4];
        MotionUtils.packQuad(toState, toValues);
        frames.addKeyFrame(0L, fromValues);
        frames.addKeyFrame((long) ms, toValues);
        return new PropertyAnimation(frames, 0);
    }

    /**
     * animateItemFocus queues an ItemAnimation, and the clearWaypoints call removes it. The
     * ItemSelectAnimation that replaces it runs handleItemTap instead of fading back. Expects an
     * item at itemIndex.
     */
    private void startItemAnimation(final int itemIndex) {
        final DeskTableItem target = (DeskTableItem) tableModel.getItem(itemIndex);
        animateItemFocus(target, target.getTintState(), ScreenLayout.colorGray);
        target.getAnimator().clearWaypoints();
        target.getAnimator().addWaypoint(new ItemSelectAnimation(this, SELECT_HOLDTIME, itemIndex));
    }

    /**
     * Needs two pointers in the event. The card under the pointer midpoint becomes the pivot; for
     * example, pointers at (100,200) and (300,400) test (200,300). The baseline is taken only when
     * a card is hit.
     */
    private void trackPinchCenter(final MotionEvent ev) {
        final float handle1X = ev.getX(0);
        final float handle1Y = ev.getY(0);
        final float handle2X = ev.getX(1);
        final float handle2Y = ev.getY(1);
        final float midScreenX = (handle1X + handle2X) / 2.0f;
        final float midScreenY = (handle1Y + handle2Y) / 2.0f;
        speedPivot = tableView.getSpriteAt(midScreenX, midScreenY);
        ((DeskTableSprite) tableView).setSpeed(speedPivot);
        if (speedPivot != -1) {
            speedBaseline = computeOffset(speedPivot);
        }
    }

    /**
     * Stores the index as the direction and reports event 0 to the sprite with a PageInfo. In that
     * PageInfo, hasLocalFile or needsDownload are combined into one flag.
     */
    private void notifyItemSelected(final int itemIndex) {
        final DeskTableSprite sprite = ((DeskTableSprite) tableView);
        setDirection(itemIndex);
        final DataItem selectedData = sprite.getSprite2(itemIndex).dataItem;
        final PageInfo ev = new PageInfo(itemIndex, selectedData.missingUrl,
                (selectedData.hasLocalFile || selectedData.needsDownload), selectedData.hasCount,
                selectedData.flagged, selectedData.itemType, selectedData);
        sprite.notifyEvent(0, ev);
    }

    /**
     * Only y of ptWork is used. The result is the pivot's y minus the offset that setTargetPos
     * returns for the current target position. Throws if the pivot has no item.
     */
    private float computeOffset(final int speedPivot) {
        final Point3 ptWork = new Point3();
        final TableItem target = tableModel.getItem(speedPivot);
        if (target == null) {
            throw new IllegalArgumentException("This item must be NOT null." + speedPivot);
        }
        final Point3 itemCenter = target.getPosition(); // position of pivot item
        ptWork.y = itemCenter.y; // Y coordinate of item
        final float camOffset = cameraControl.setTargetPos(cameraControl.targetPos);
        final float startDelta = ptWork.y - camOffset;
        return startDelta; // Position when pinch start.
    }

    /**
     * Opens the thumbnail at getDirection(), so callers set the direction first; scrolling stays
     * off until handleTouch sees state 2.
     */
    private void openSelectedBook() {
        disableScroll();
        ((DeskApp) context).openBook(itemModel.getThumbnail(this.getDirection()));
        LogUtil.debug(TAG, "One item ", Integer.valueOf(this.getDirection()), " is clicked.");
    }

    /**
     * Undoes cleanupTouch's disable and pause.
     */
    private void finishScroll() {
        ((DeskTableSprite) tableView).setEnabled(true);
        ((DeskTableSprite) tableView).onResume();
        ((DeskTableSprite) tableView).updateSelection();
    }

    /**
     * Acts only when not locked and not zooming. It drops the pivot, detaches the completion
     * listener, scrolls back, and sends event 3 with false, the counterpart of onZoomStart's true.
     */
    private void cancelInput() {
        if (!locked && (mode != TableMode.ZOOM)) {
            clearSelectedIndex();
            tableModel.setCompletionListener(null);
            tableView.scrollToCurrent();
            ((DeskTableSprite) tableView).notifyEvent(3, Boolean.valueOf(false));
        }
    }

    private void refreshZoomState() {
        if (!locked && mode != TableMode.ZOOM) {
            ((DeskTableSprite) tableView).showBackground();
        }
    }

    /**
     * Runs when ItemSelectAnimation is reached. In state 0 with a sprite present it keeps
     * allDisable set and opens the book. In any other case it clears allDisable, which onItemTap
     * or onFocusChanged had set, so input works again.
     */
    protected void handleItemTap(final int itemIndex) {
        final DeskTableSprite sprite = (DeskTableSprite) tableView;
        if (sprite.getState() == 0) {
            if (sprite.getSprite2(itemIndex) != null) {
                ((DeskApp) context).setAllDisable(true);
                setDirection(itemIndex);
                openSelectedBook();

            } else {
                ((DeskApp) context).setAllDisable(false);
                // Nothing to do.
            }
        } else {
            ((DeskApp) context).setAllDisable(false);
            // Nothing to do.
        }
    }

    @Override
    protected void onDrag(final int touchX, final int touchY, final float deltaX, final float deltaY) {
        final TabCarousel tab = (TabCarousel) tableView.getParentSprite();
        // Dragging is passed on only while the carousel is in MODE_TAP and no multi-touch is
        // active.
        boolean tapMode = (tab.getFlags() & TabCarousel.MODE_TAP) == TabCarousel.MODE_TAP;
        if (!tapMode || tab.isMultiTouchActive()) {
            // none to do.
        } else {
            super.onDrag(touchX, touchY, deltaX, deltaY);
        }
    }

    /**
     * Same reset and 100 ms fade as animateItemFocus, but with no waypoint, so the colour stays at
     * toColor; restoreSelection uses it to return to white.
     */
    public void animateItemBounds(final DeskTableItem target, final ColorState fromColor, final ColorState toColor) {
        AnimationController focusController = target.getAnimator();
        focusController.reset();
        focusController.clearWaypoints();
        focusController.resetTracks();

        PropertyAnimation colorAnimation = buildAnimPath(fromColor, toColor, 100);
        target.applyEvent(colorAnimation);
        focusController.cancel();
    }

    public void setClickEnabled(final boolean enabled) {
        enableClick = enabled;
    }

    /**
     * States 1, 2 and 3 swallow keys and return false. The menu key posts a long press, and the
     * result reflects focusedItem at send time, before handleMessage clears it.
     */
    @Override
    public boolean onKey(final int keyCode, final KeyEvent event) {
        boolean result = false;

        if (tableView.getState() != 1
                && tableView.getState() != 2
                && tableView.getState() != 3) {

            if (keyCode == KeyEvent.KEYCODE_MENU) {
                mHandler.sendEmptyMessage(0);
                if (focusedItem != -1) {
                    result = true;
                }
            } else {
                result = super.onKey(keyCode, event);
            }
        }
        return result;
    }

    /**
     * In states 1 and 3, events do not reach the base class. A gesture that is active is ended at
     * the event point with zero velocity, and false is returned.
     */
    @Override
    public boolean onTouch(final MotionEvent event) {
        boolean result = false;
        if (tableView.getState() == 1
                || tableView.getState() == 3) {

            if (active) {
                onRelease((int) event.getX(), (int) event.getY(), 0.0f);
            }
        } else {
            result = super.onTouch(event);
        }
        return result;
    }

    /**
     * Hides, disables and pauses the sprite while a scroll runs; resetAll through finishScroll
     * re-enables it, and onPinchEnd makes it visible.
     */
    protected void cleanupTouch() {
        ((DeskTableSprite) tableView).setVisible(false);
        ((DeskTableSprite) tableView).setEnabled(false);

        ((DeskTableSprite) tableView).onLoad();
        ((DeskTableSprite) tableView).onPause();
    }

    /**
     * Uses downItemCache from onDown and ignores viewIndex. Setting allDisable blocks new input
     * until handleItemTap runs, and clearing the cache stops a later long press from reusing it.
     */
    @Override
    protected void onItemTap(final int viewIndex) {
        if (downItemCache != -1) {
            ((DeskApp) context).setAllDisable(true);
            startItemAnimation(downItemCache);
            downItemCache = -1;
        }
    }

    /**
     * Fades from fromColor to toColor over 100 ms, then ItemAnimation fades gray back to white
     * after SELECT_HOLDTIME, unless startItemAnimation replaces that waypoint.
     */
    public void animateItemFocus(final DeskTableItem target, final ColorState fromColor, final ColorState toColor) {
        AnimationController controller = target.getAnimator();
        controller.reset();
        controller.clearWaypoints();
        controller.resetTracks();
        target.applyEvent(buildAnimPath(fromColor, toColor, 100));
        controller.addWaypoint(new ItemAnimation(this, SELECT_HOLDTIME, target));
        controller.cancel();
    }

    /**
     * State 2 turns scrolling back on before the base class handles the event.
     */
    @Override
    public boolean handleTouch(final MotionEvent event) {
        if (tableView.getState() == 2) {
            enableScroll();
        }
        return super.handleTouch(event);
    }

    /**
     * InputCallback and ReturnAnimation clear locked before calling this, which lets cancelInput
     * and refreshZoomState act.
     */
    protected void resetAll() {
        cancelInput();
        finishScroll();
        refreshZoomState();
    }

    /**
     * Blocks input and clears focus, then highlights the card and queues the tap hold.
     * startItemAnimation restarts the fade that selectItem began.
     */
    @Override
    protected void onFocusChanged(final int viewIndex) {
        ((DeskApp) context).setAllDisable(true);
        setFocusedItem(-1);
        selectItem(viewIndex);
        startItemAnimation(viewIndex);
    }

    /**
     * The pivot is taken only once per pinch, until clearSelectedIndex resets it. The previously
     * pressed card is faded back to white.
     */
    @Override
    protected void onZoomStart(final MotionEvent event) {
        super.onZoomStart(event);
        if (speedPivot == -1) {
            trackPinchCenter(event);
        }

        tableModel.setCompletionListener(listener);
        restoreSelection();
        ((DeskTableSprite) tableView).notifyEvent(3, Boolean.valueOf(true));
        ((DeskTableSprite) tableView).onSwitchPending(false);
    }

    /**
     * Clearing focus, pressed and active keeps a tap or long press from firing after the pinch.
     */
    @Override
    protected void onPinchEnd() {
        focusedItem = -1;
        pressed = false;
        active = false;
        cancelInput();
        refreshZoomState();
        ((DeskTableSprite) tableView).setVisible(true);
        ((DeskTableSprite) tableView).onSwitchPending(true);
    }

    /**
     * Uses downItemCache and ignores viewIndex. isBookExpired returning true leads to the dialog,
     * and false reports the card. The cache is cleared only when the item has content.
     */
    @Override
    protected void onItemLongPress(final int viewIndex) {
        if (downItemCache != -1 && enableClick) {
            DataItem info = itemModel.getSelectedItem().getItem(downItemCache);
            ContentInfo2 contentInfo = info.getContent();
            if (contentInfo != null) {
                boolean valid = BookAppUtil.isBookExpired(context, contentInfo.getGroupName());

                if (valid) {
                    ((DeskApp) context).openOutTimeDialog(info);
                } else {
                    notifyItemSelected(downItemCache);
                }
                downItemCache = -1;
            }
        }
    }

    /**
     * onDown may pass -1, which the viewIndex check filters. The faded card is remembered so that
     * restoreSelection can whiten it later.
     */
    protected void selectItem(final int viewIndex) {
        final TabCarousel tab = (TabCarousel) tableView.getParentSprite();
        boolean tapMode = (tab.getFlags() & TabCarousel.MODE_TAP) == TabCarousel.MODE_TAP;
        if (tapMode && tableView.getState() != 2 && viewIndex >= 0) {
            final DeskTableItem target = ((DeskTableItem) tableModel.getItem(viewIndex));
            if (target != null) {
                animateItemFocus(target, target.getTintState(), ScreenLayout.colorGray);
                selectedItem = target;
            } // if
        }
    }

    public boolean isZoomMode() {
        return (mode == TableMode.ZOOM);
    }

    /**
     * Clears press state and the pivot, then runs the resetAll steps.
     */
    public void resetSelection() {
        focusedItem = -1;
        pressed = false;
        active = false;
        clearSelectedIndex();
        cancelInput();
        finishScroll();
        refreshZoomState();
    }

    /**
     * newPosition is a relative step, clamped into 0..2; for example, selection 2 with step +1
     * stays 2 and returns early. If the drag range is non-empty, the model's completion listener
     * unlocks later. Otherwise ReturnAnimation does so after SELECT_HOLDTIME * 5 = 500.
     */
    @Override
    public void scrollTo(final int newPosition) {
        final int prev = tableView.getBehavior().getSelection();
        final int targetIndex = MotionUtils.clampInt(
                (prev + newPosition), 0, 2);
        if (targetIndex == prev) {
            return;
        }
        locked = true;
        boolean isDragRangeEmpty = tableModel.isDragRangeEmpty();

        if (!isDragRangeEmpty) {
            onScrollStart(targetIndex);
            tableModel.setCompletionListener(listener);
            cleanupTouch();
        } else {
            onScrollStart(targetIndex);
            ((DeskTableSprite) tableView).setEnabled(false);
            ((DeskTableSprite) tableView).setCallback(new ReturnAnimation(this, SELECT_HOLDTIME * 5));
        }
    }

    public void clearSelectedIndex() {
        speedPivot = -1;
        ((DeskTableSprite) tableView).setSpeed(speedPivot);
    }

    @Override
    protected void onScrollStart(final int viewIndex) {
        ((DeskTableSprite) tableView).showMenu(viewIndex);
    }

    public int getSelectedIndex() {
        return speedPivot;
    }

    /**
     * With no pivot the camera goes to 0. Otherwise the pivot's y minus speedBaseline is passed to
     * advance; for example, y 100 with baseline 40 passes 60. The camera moves only when the
     * result differs from its current position.
     */
    public void updateZoomAnimation() {
        if (speedPivot == -1) {
            cameraControl.setPosition(0.0f);
            cameraControl.update();
            return;
        }
        final Point3 pos = new Point3();
        final TableItem target = tableModel.getItem(speedPivot);
        if (target != null) {
            final Point3 itemCenter = target.getPosition(); // 아이템의 중심좌표를 얻는다.
            pos.y = itemCenter.y; // 아이템의 y좌표
            final float curOffset = pos.y - speedBaseline;
            final float nextOffset = cameraControl.advance(curOffset);
            final float fixOffset = cameraControl.getCurrentPosition();

            if (fixOffset != nextOffset) {
                cameraControl.setPosition(nextOffset);
                cameraControl.update();
            }
        }
    }

    /**
     * dt is multiplied by 1000 against LONG_PRESS_MS, so progress reaches 1 after that many
     * milliseconds of holding. It is capped at 1 and drops to 0 as soon as the press ends.
     */
    public void update(final float dt) {
        pressProgress = isPressed() ? Math.min(1.0f, pressProgress + dt * 1000.0f / LONG_PRESS_MS) : 0.0f;
    }

    public int getPressedIndex() {
        return isPressed() ? focusedItem : -1;
    }

    public float getPressProgress() {
        return pressProgress;
    }

    /**
     * After a viewport change the pinch starts again from where the camera is.
     */
    public void refreshLayout() {
        cameraControl.setTargetPos(cameraControl.getCurrentPosition());
    }

    public void start() {
        setGesturesEnabled(true);
    }

    /**
     * Turns gestures off first, then deactivates.
     */
    public void stop() {
        setGesturesEnabled(false);
        deactivate();
    }

    public boolean hasSelection() {
        return (speedPivot != -1);
    }

    public void resetInput() {
        restoreSelection();
    }

    /**
     * selectedItem is not cleared, so a later call fades the same card again.
     */
    protected void restoreSelection() {
        final TabCarousel tab = (TabCarousel) tableView.getParentSprite();
        boolean tapMode = (tab.getFlags() & TabCarousel.MODE_TAP) == TabCarousel.MODE_TAP;
        if (tapMode && tableView.getState() != 2 && selectedItem != null) {
            // After animation at touch item, Reset selected item after repair.
            selectedItem.getAnimator().clearWaypoints();
            // Selected item restore
            animateItemBounds(selectedItem, selectedItem.getTintState(), ScreenLayout.colorWhite);
        }
    }

    /**
     * Ignored while allDisable is set. Otherwise it records the card under the finger and
     * highlights it.
     */
    @Override
    public boolean onDown(final MotionEvent event) {
        boolean result = false;
        if (((DeskApp) context).getAllDisable()) {
            return result;
        }
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        downItemCache = tableView.getSpriteAt(x, y);

        selectItem(downItemCache);
        result = true;
        return result;
    }

    /**
     * onSwitchPending(true) is sent even when the fling is then rejected in state 1, outside tap
     * mode, or during multi-touch.
     */
    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        ((DeskTableSprite) tableView).onSwitchPending(true);
        if (tableView.getState() == 1) {
            return false;
        }

        final TabCarousel tab = (TabCarousel) tableView.getParentSprite();
        boolean tapMode = (tab.getFlags() & TabCarousel.MODE_TAP) == TabCarousel.MODE_TAP;
        if (tapMode && !tab.isMultiTouchActive()) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
        return false;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
        if (((DeskApp) context).getAllDisable()) {
            return;
        }
        final TabCarousel tab = (TabCarousel) tableView.getParentSprite();
        boolean tapMode = (tab.getFlags() & TabCarousel.MODE_TAP) == TabCarousel.MODE_TAP;

        if (tapMode && !tab.isMultiTouchActive()) {
            super.onLongPress(e);
        }
    }

    /**
     * Unlike onFling, no tap-mode or multi-touch check is made here.
     */
    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        ((DeskTableSprite) tableView).onSwitchPending(true);
        boolean result = false;
        result = super.onScroll(e1, e2, distanceX, distanceY);
        return result;
    }

    /**
     * Taps pass only when input is enabled, state is not 1, tap mode is set, and no multi-touch is
     * active.
     */
    @Override
    public boolean onSingleTapUp(final MotionEvent event) {
        boolean result = false;
        if (((DeskApp) context).getAllDisable()) {
            return result;
        }
        final TabCarousel tab = (TabCarousel) tableView.getParentSprite();
        final boolean isAnimating = (tableView.getState() == 1);
        boolean tapMode = (tab.getFlags() & TabCarousel.MODE_TAP) == TabCarousel.MODE_TAP;

        if (isAnimating || tab.isMultiTouchActive() || !tapMode) {
            return result;
        }

        result = super.onSingleTapUp(event);
        return result;
    }
}
