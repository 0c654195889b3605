/*
 * Interprets touch and BACK-key events for text selection on an XmdfUIBase book view, keeping a
 * controller state that callers set through the setState methods. In the handle-drag state, a
 * touch down or up removes the mark under the finger. In the other non-none states, single-finger
 * touches start the view's select mode, move its pointer, and extend the selection by dragging the
 * start or end handle, whose rectangles callers supply through setStartRect and setEndRect. Select
 * mode is read from the view status on each call, not stored. Visibility and selection changes go
 * to the SelectionListener.
 */
package jp.co.welrirel.xmdf.xmdfng.ui.view;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import jp.co.welrirel.android.xmdf.XmdfMarkInfo;
import jp.co.welrirel.android.xmdf.XmdfViewer;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

public class TouchSelectController {
    /** 状態：なし */
    public static final byte STATE_NONE = 0;
    /** 状態：選択中 */
    public static final byte STATE_SELECTING = 1;
    /** 状態：タッチ位置のマークを削除する */
    public static final byte STATE_HANDLE_DRAG = 2;
    /** 状態：選択中（SELECT_MIN_LENGTH で選択モードを開始） */
    public static final byte STATE_LOCKED = 3;
    /** 状態：範囲選択中 */
    public static final byte STATE_RANGE = 4;

    /** 選択モード開始時に渡す値（通常） */
    public static final int SELECT_MAX_LENGTH = 1000;
    /** 選択モード開始時に渡す値（STATE_LOCKED 時） */
    public static final int SELECT_MIN_LENGTH = 20;

    public static final boolean ENABLED = true;

    /** XMDFブックView */
    private XmdfUIBase bookView = null;
    /** 現在の状態 */
    private byte state = STATE_NONE;

    /** 開始範囲 */
    private Rect startRect = null;
    /** 終了範囲 */
    private Rect endRect = null;

    /** 開始ハンドルをドラッグ中かどうか */
    private boolean startDragging = false;
    /** 終了ハンドルをドラッグ中かどうか */
    private boolean endDragging = false;

    /** 最後に反映されたアクション */
    private int lastAction = -1;

    /** マルチタッチ状態 */
    private boolean multiTouch = false;

    /** 指が押されているかどうか */
    private boolean touching = false;

    /** リスナ */
    private SelectionListener listener;

    /**
     * コンストラクタ
     */
    public TouchSelectController(final XmdfUIBase bookView, final SelectionListener listener) {
        // Most methods call bookView without a null check, so it has to be non-null; the listener
        // may be null because every notify checks it.
        this.bookView = bookView;
        this.listener = listener;
    }

    //
    // static
    //

    /**
     * ビットマスクテスト
     */
    private static boolean hasFlag(final long bitmask, final int flag) {
        // True only when every bit of flag is also set in bitmask; for example, bitmask 5 with
        // flag 4 gives true, and with flag 2 gives false.
        return ((flag & bitmask) == flag);
    }

    /**
     * 状態を設定
     */
    private void setState(final byte state) {
        // 状態が変わる場合のみ、選択状態を解除してから移行
        if (this.state != state) {
            // A state change first presses the clear key out of any active character selection, so
            // the new state does not inherit the old one. Setting the same state again leaves the
            // selection alone.
            this.clearSelectionKeys();
            this.state = state;
        }
    }

    /**
     * 状態を取得
     */
    public byte getState() {
        return this.state;
    }

    public void setStateLocked() {
        this.setState(STATE_LOCKED);
    }

    public void setStateNone() {
        this.setState(STATE_NONE);
    }

    /**
     * 選択状態を設定
     */
    public void setStateSelecting() {
        this.setState(STATE_SELECTING);
    }

    public void setStateHandleDrag() {
        this.setState(STATE_HANDLE_DRAG);
    }

    public void setStateRange() {
        this.setState(STATE_RANGE);
    }

    /**
     * Colour of the marker that a selection makes.
     */
    public void setSelectColor(int color) {
        this.bookView.setMarkColor(color);
    }

    public void clearStartDragging() {
        this.startDragging = false;
    }

    public void clearEndDragging() {
        this.endDragging = false;
    }

    /**
     * 選択ハンドルをタッチした際のハンドルドラッグの開始
     */
    public void onHandleTouch(final int position) {
        // STATE_NONE and STATE_HANDLE_DRAG ignore handle touches.
        if (this.state != STATE_NONE && this.state != STATE_HANDLE_DRAG) {
            // 選択モード下かつ選択範囲がある場合のみ
            if (this.isSelectMode() && this.hasRects()) {
                this.startHandleDrag(position);
            }
        }
    }

    /**
     * ドラッグ状態になる（1:開始ハンドル 2:終了ハンドル）
     */
    private void startHandleDrag(final int position) {
        // Only one handle drags at a time. A drag already in progress, or a position other than 1
        // or 2, leaves the flags unchanged. Otherwise the listener hears of the drag before its
        // flag is set, and the handles are then shown.
        if (!this.isHandleDragging()) {
            if (position == 1) {
                this.notifyHandleDrag();
                this.startDragging = true;
                this.notifyHandleVisible(true);
            } else if (position == 2) {
                this.notifyHandleDrag();
                this.endDragging = true;
                this.notifyHandleVisible(true);
            }
        }
    }

    /**
     * 選択をリセット（タッチダウン時）
     */
    private void resetSelection(final Point point) {
        // With both rectangles cleared, hasRects stays false until a caller supplies new ones, so
        // later moves drive the pointer rather than the handles.
        this.startDragging = false;
        this.endDragging = false;
        this.startRect = null;
        this.endRect = null;

        this.pressPointerAt(point);
    }

    /**
     * 指定位置にポインタを移動させクリックする（タッチダウン時）
     */
    private void pressPointerAt(final Point point) {
        // A point that cannot be selected does nothing. Otherwise select mode is started, the pen
        // key is switched off if it was on, and the pointer is pressed at the point.
        if (this.isSelectablePoint(point)) {
            this.startSelectionMode();
            if (this.bookView.getPointerController().getPenKeyStatus()) {
                this.bookView.getPointerController().changePenKeyStatus(false);
            }
            this.bookView.getPointerController().pressPointer(point);
        }
    }

    /**
     * タッチ位置が開始・終了範囲内ならハンドルドラッグを開始
     */
    private void checkHandleHit(final MotionEvent event) {
        // Both rectangles have to be non-null; every caller checks hasRects first. When both
        // rectangles contain the point, the start handle wins.
        Point point = new Point((int) event.getX(), (int) event.getY());
        if (this.startRect.contains(point.x, point.y)) {
            this.startHandleDrag(1);
        } else if (this.endRect.contains(point.x, point.y)) {
            this.startHandleDrag(2);
        }
    }

    /**
     * 指定の位置が選択可能ポイントなのかを判定
     */
    public boolean isSelectablePoint(final Point point) {
        // For example, type 33 (bits 1 and 32) is selectable, 37 adds bit 4 and is not, and 2 has
        // none of the allowed bits and is not.
        final long objectType = this.bookView.getPointerController()
                .getPointerStatus(point).getObjectType();

        // フラグ4が立っている場合は選択不可、それ以外は1/128/32/64のいずれかがあれば選択可
        return !hasFlag(objectType, 4) &&
                (hasFlag(objectType, 1) ||
                        hasFlag(objectType, 128) ||
                        hasFlag(objectType, 32) ||
                        hasFlag(objectType, 64));
    }

    /**
     * タッチ時にコールされる
     * 
     * @return true 処理済み, false 状態なしの場合
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        switch (this.state) {
            case STATE_NONE:
                // 処理なし
                break;
            // The handle-drag state consumes every event: a down or up tries to remove the mark
            // under the finger, and moves do nothing.
            case STATE_HANDLE_DRAG:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // delete markup
                        clearMarkAt(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        // delete markup
                        clearMarkAt(event);
                        break;
                }
                return true;

            default:

                // Contents types 2 and 4 count as non-text, so the event is consumed without any
                // selection starting.
                if (isTextContents() == false) {
                    // 対象外のコンテンツではハンドルを非表示にするのみ
                    this.notifyHandleVisible(false);
                    return true;
                }

                // A second finger ends any active selection and hides the handles. The multiTouch
                // flag lets the next single-finger event make them visible again.
                if (event.getPointerCount() > 1) {
                    // マルチタッチ
                    if(this.isSelectMode()) {
                        this.endSelection();
                    }
                    this.notifyHandleVisible(false);
                    multiTouch = true;
                    return true;
                } else {
                    // 前回マルチタッチだった場合は選択状態を戻す
                    if (multiTouch) {
                        multiTouch = false;
                        this.notifySelectVisible(false);
                        this.notifyHandleVisible(true);
                    }
                }
                // 最後のアクションを保持
                lastAction = event.getAction();

                Point point = new Point((int)event.getX(), (int)event.getY());

                switch (lastAction) {
                    case MotionEvent.ACTION_DOWN:
                        // タッチ時
                        this.touching = true;
                        // The status is read before resetSelection runs, so a touch that starts
                        // select mode here still follows the branch for the earlier status.
                        int mode = this.bookView.getBookViewStatus();
                        // 選択可能な場所をタッチしている場合
                        if (this.isSelectablePoint(point) && this.isSelectMode() == false) {
                            // 選択モードを開始
                            this.resetSelection(point);
                        }
                        if (mode == 6) {
                            // 選択モード時
                            // 範囲内にハンドルがあるかチェック
                            if (this.hasRects()) {
                                checkHandleHit(event);
                            }
                            if (this.isHandleDragging() == false) {
                                // ドラッグ中でないならハンドルを非表示にする
                                this.notifyHandleVisible(false);
                            }
                        } else {
                            this.notifySelectVisible(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // 指が離された
                        this.touching = false;
                        // On lift in select mode with rectangles, a dragged handle moves to the
                        // lift point (1 for start, 2 for end) and an undragged lift ends the
                        // selection. Without rectangles the pointer is released at the point.
                        // Outside select mode the selection is shown again.
                        if (this.isSelectMode()) {
                            // 選択モード時
                            if (this.hasRects()) {
                                // 選択範囲が存在する
                                if (this.isHandleDragging()) {
                                    // ハンドルがドラッグ中
                                    if (startDragging) {
                                        bookView.changeSelectRange(point, 1);
                                    } else if (endDragging) {
                                        bookView.changeSelectRange(point, 2);
                                    }
                                } else {
                                    // ドラッグ中でないなら、選択を終了する
                                    this.endSelection();
                                }
                            } else {
                                // 選択範囲が存在しない
                                this.bookView.releasePointer(point);
                            }
                        } else {
                            this.notifySelectVisible(true);
                        }
                        // Both drag flags are cleared on every lift, so each drag needs a new hit
                        // on a handle.
                        this.startDragging = false;
                        this.endDragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        this.onMoveSelect(event);
                        break;
                }
                ret = true;
                break;
        }

        return ret;
    }

    /**
     * ドラッグ中の選択処理
     * @param event
     */
    private void onMoveSelect(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Negative coordinates lie left of or above the view and are ignored.
        if(y < 0 || x < 0) {
            return;
        }
        Point point = new Point((int)event.getX(), (int)event.getY());
        if (this.isSelectablePoint(point) == false) {
            // このポイントは選択可能ではないので何もしない。
            return;
        }
        // Outside select mode, a move starts a selection only while touching is set, that is,
        // after a down with no up or cancel since.
        if (this.isSelectMode() == false) {
            if (this.touching) {
                // タッチしている場合のみ選択状態にする
                this.resetSelection(point);
            }
        } else if (this.hasRects()) {
            // With rectangles, a dragged handle follows the finger; otherwise the move is tested
            // for a handle hit, so sliding onto a handle starts dragging it.
            if (this.startDragging == true) {
                this.bookView.changeSelectRange(point, 1);
            } else if (this.endDragging == true) {
                this.bookView.changeSelectRange(point, 2);
            } else {
                // 範囲内にハンドルがあるかチェック
                this.checkHandleHit(event);
            }
        } else {
            // Without rectangles in select mode, the pointer follows the finger.
            this.bookView.getPointerController().movePointer(point);
        }
    }

    /**
     * タッチ位置のマークを消す
     */
    private boolean clearMarkAt(MotionEvent event) {
        // Returns true only when a mark lies under the touch with a non-zero start or end offset;
        // a mark whose offsets are both 0 counts as none.
        boolean ret = false;
        // delete markup

        XmdfMarkInfo existMark = this.getMarkAt(event);
        if (existMark != null) {
            if (existMark.getStartOffset() != 0 || existMark.getEndOffset() != 0) {
                // 実際にタッチした位置にマークが存在している。
                this.bookView.markClear(existMark);
                if(this.listener != null) {
                    this.listener.onMarkRemoved(existMark);
                }
                // The handle-drag state is kept so further touches can remove more marks. Any
                // other state is set to STATE_NONE directly, which skips the clear-key step in
                // setState.
                if (this.state == STATE_HANDLE_DRAG) {
                    // 処理なし
                } else {
                    this.state = STATE_NONE;
                }
                ret = true;
            }
        }
        return ret;
    }

    /**
     * BACKキーのアップで選択を解除する。
     * @param event
     * @return true 選択を解除した
     */
    public boolean onKeyBack(KeyEvent event) {
        // Only the key-up of BACK cancels. Key-downs and other keys return false, so the caller
        // keeps handling them.
        if(event.getAction() == KeyEvent.ACTION_UP &&
                event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return this.cancelSelect();
        }
        return false;
    }

    /**
     * Same as the BACK handling, but discards whether anything was cancelled.
     */
    public void cancelSelection() {
        this.cancelSelect();
    }

    /**
     * 選択解除
     */
    private boolean cancelSelect() {
        boolean ret = false;
        // Cancels when select mode is active or a finger is still down, and returns false
        // otherwise.
        if (this.isSelectMode() || this.touching) {
            // 選択モード中、またはタッチ中の場合
            this.touching = false;

            this.notifyHandleVisible(false);
            this.endSelection();
            ret = true;
        }
        return ret;
    }

    /**
     * 選択モードを終了
     */
    private void endSelection() {

        // notifySelectBegin calls the listener's onSelectEnd and notifySelectEnd calls
        // onSelectCancel, so ending a range selection reports both, in that order.
        this.notifySelectBegin();

        // Only STATE_RANGE is reset here, by direct assignment; every other state survives the end
        // of a selection.
        if (this.state == STATE_RANGE) {
            this.notifySelectEnd();
            this.state = STATE_NONE;
        }

        this.notifySelectVisible(true);

        // The clear key is pressed while the view is in char-select status, and the rectangles and
        // drag flags are then dropped so the next touch starts fresh.
        this.clearSelectionKeys();

        // 選択開始時の範囲と選択終了時の範囲を削除
        this.startRect = null;
        this.endRect = null;

        this.startDragging = false;
        this.endDragging = false;
    }

    /**
     * 選択モードを開始
     */
    private void startSelectionMode() {
        if (this.isSelectMode() == false) {
            // Nothing starts for STATE_NONE or STATE_HANDLE_DRAG, and the pen key is switched on
            // first. SELECTING and RANGE pass SELECT_MAX_LENGTH (1000) and LOCKED passes
            // SELECT_MIN_LENGTH (20), each with 39 as the second argument.
            if (this.state == STATE_SELECTING || this.state == STATE_LOCKED || this.state == STATE_RANGE) {
                this.bookView.getPointerController().changePenKeyStatus(true);
                if (this.state == STATE_SELECTING) {
                    this.bookView.startSelectMode(SELECT_MAX_LENGTH, 39);
                } else if(this.state == STATE_LOCKED) {
                    this.bookView.startSelectMode(SELECT_MIN_LENGTH, 39);
                } else if(this.state == STATE_RANGE) {
                    this.bookView.startSelectMode(SELECT_MAX_LENGTH, 39);
                }
            }
        }
    }

    public XmdfMarkInfo getMarkAt(MotionEvent event) {
        XmdfMarkInfo mark = null;
        // Returns null unless the view status is STATUS_OPENED and the contents type is 1 or 3.
        // Otherwise the view looks up the mark at the touch coordinates truncated to int.
        if (this.bookView.getBookViewStatus() == XmdfViewer.STATUS_OPENED) {
            if (this.bookView.getContentsType() == 1 ||
                    this.bookView.getContentsType() == 3) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                mark = bookView.getMarkInfoByXYPos(x, y);
            }
        }
        return mark;
    }

    public void setStartRect(Rect rect) {
        // The given rectangle is copied rather than kept, and an existing copy is reused. Null
        // clears the rectangle and makes hasRects false.
        if (rect == null) {
            this.startRect = null;
        } else if (this.startRect == null) {
            this.startRect = new Rect(rect);
        } else {
            this.startRect.set(rect);
        }
    }

    /**
     * Follows the same copy-and-reuse rule as setStartRect.
     */
    public void setEndRect(Rect rect) {
        if (rect == null) {
            this.endRect = null;
        } else if (this.endRect == null) {
            this.endRect = new Rect(rect);
        } else {
            this.endRect.set(rect);
        }
    }

    /**
     * Returns the internal instance, so a caller that changes it alters the hit area used by
     * checkHandleHit.
     */
    public Rect getStartRect() {
        return this.startRect;
    }

    public Rect getEndRect() {
        return this.endRect;
    }

    public boolean hasRects() {
        return (this.startRect != null && this.endRect != null);
    }

    public boolean isSelectMode() {
        // Read from the view status on each call; a null bookView counts as not selecting.
        return this.bookView != null && this.bookView.getBookViewStatus() == XmdfViewer.STATUS_CHAR_SELECT;
    }

    public boolean isHandleDragging() {
        return this.startDragging || this.endDragging;
    }

    /**
     * Holds the raw getAction value of the last single-pointer event handled in a text selection
     * state, or -1 before any such event.
     */
    public int getLastAction() {
        return this.lastAction;
    }

    public void notifyHandleVisible(boolean visible) {
        if (this.listener != null) {
            this.listener.onHandleVisibleChanged(visible);
        }
    }

    public void notifySelectVisible(boolean visible) {
        if (this.listener != null) {
            this.listener.onSelectVisibleChanged(visible);
        }
    }

    public void notifySelectBegin() {
        if (this.listener != null) {
            this.listener.onSelectEnd();
        }
    }

    public void notifySelectEnd() {
        if (this.listener != null) {
            this.listener.onSelectCancel();
        }
    }

    private void notifySelectStart() {
        if (this.listener != null) {
            this.listener.onSelectStart();
        }
    }

    private void notifyHandleDrag() {
        if (this.listener != null) {
            this.listener.onHandleDragStart();
        }
    }

    private boolean isTextContents() {
        byte type = this.bookView.getContentsType();
        // Only types 2 and 4 count as non-text; every other type, including unknown ones, counts
        // as text.
        return type != 2 && type != 4;
    }

    /**
     * 選択状態を解除
     */
    private void clearSelectionKeys() {
        // 選択モードに入っている場合のみ解除
        if (this.bookView.getBookViewStatus() != XmdfViewer.STATUS_OPENED) {
            // Presses the clear key once, and a second time when the view reports that character
            // selection has started. Exceptions from these presses are ignored, so setState and
            // endSelection still finish.
            if (this.bookView.getBookViewStatus() == XmdfViewer.STATUS_CHAR_SELECT) {
                try {
                    this.bookView.getKeyController().pressClearKey();
                    if (this.bookView.isCharSelectingStart()) {
                        this.bookView.getKeyController().pressClearKey();
                    }
                } catch (final Exception e) {
                    // 何もしない
                }
            }
        }
    }

}
