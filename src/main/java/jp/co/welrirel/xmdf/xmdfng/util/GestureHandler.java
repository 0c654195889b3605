/*
 * Turns raw touch events into drag, scroll, swipe and fling callbacks. It also routes the same
 * events to a multi-touch detector whose results reach a separate listener. Each event goes first
 * to a cancel-aware platform detector (for flings), then through handleTouch's state machine, then
 * to the multi-touch detector. The shared mode field arbitrates between the two paths: a
 * multi-touch start puts the handler in MODE_DONE, and single-finger tracking is suspended until
 * the multi-touch ends. The static helpers measure distance and classify angles into coarse
 * directions.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import jp.co.welrirel.xmdf.xmdfng.DeviceCompat;

public class GestureHandler {

  /**
   * Sentinels for the direction field. STATE_NONE means no sequence is tracked; STATE_PENDING
   * means a DOWN was seen but no move has passed the slop yet.
   */
  public static final int STATE_NONE = -2;

  public static final int STATE_PENDING = -1;

  public static final int DIRECTION_NONE = 0;

  public static final int DIRECTION_UP = 1;

  public static final int DIRECTION_RIGHT = 2;

  public static final int DIRECTION_LEFT = 3;

  /**
   * DOWN and OTHER share value 3 with LEFT, so a callback cannot tell these three apart.
   */
  public static final int DIRECTION_DOWN = DIRECTION_LEFT;

  public static final int DIRECTION_OTHER = DIRECTION_LEFT;

  public static final float MM_PER_INCH = 25.4f;

  private static final boolean TRACE_ENABLED = false;

  /**
   * Sticky within a sequence: once any callback returns true it stays true until an UP, a CANCEL
   * or a reset.
   */
  private boolean handled = false;

  private static final boolean SCALE_ENABLED = true;

  private static final boolean FLING_ENABLED = true;

  private int direction = STATE_NONE;

  private int swipeDirection = STATE_NONE;

  private MotionEvent downEvent = null;

  private MotionEvent lastEvent;

  private boolean firstMove = true;

  /**
   * Pixels between the DOWN point and a move. It is checked only until the first move that reaches
   * it, so onSwipe fires at most once per sequence.
   */
  private static final int MIN_SWIPE_DISTANCE = 150;

  private static final int TOLERANCE_RIGHT = 45;

  private static final int TOLERANCE_DOWN = 45;

  private static final int TOLERANCE_LEFT = 45;

  private static final int TOLERANCE_UP = 45;

  /**
   * Static, so every init overwrites it for all instances with the latest display's value.
   */
  private static int SLOP_X = 10;

  private static int SLOP_Y = 10;

  private static final int MODE_IDLE = 0;

  private static final int MODE_ACTIVE = 1;

  private static final int MODE_DONE = 2;

  private GestureDetector detector;

  /**
   * Also written by CallbackForwarder, which moves it between MODE_IDLE and MODE_DONE.
   */
  int mode = MODE_IDLE;

  boolean dragEnabled = false;

  boolean touchEnabled = true;

  /**
   * Set by a CANCEL. From then on, callbacks are suppressed until the next DOWN clears it.
   * FlingListener reads it as well.
   */
  boolean cancelled = false;

  private GestureDetector.SimpleOnGestureListener gestureListener = new FlingListener(this);

  private MultiTouchDetector edgeScroller = new MultiTouchDetector(new CallbackForwarder(this));

  MultiTouchListener listener;

  GestureCallback callback;


  public GestureHandler(Context context, GestureCallback callback) {
    init(context, callback);
  }


  /**
   * Each coordinate is truncated to int before the distance is taken.
   */
  public static int distance(float x1, float y1, float x2, float y2) {
    return distance((int) x1, (int) y1, (int) x2, (int) y2);
  }


  /**
   * xy平面の指定した2点間の距離を算出する。
   * 
   * @param fx 点1のx座標
   * @param fy 点1のy座標
   * @param tx 点2のx座標
   * @param ty 点2のy座標
   * @return 点1と点2の距離
   */
  public static int distance(int fx, int fy, int tx, int ty) {
    // Example: (0,0) to (3,4) gives sqrt(9+16) = 5. Non-integer results are truncated.
    return (int) Math.sqrt(Math.pow(tx - fx, 2) + Math.pow(ty - fy, 2));
  }


  /**
   * <b>機能概要</b><br>
   * 
   * @param from タッチ開始点
   * @param to タッチ終了点
   * @return 縦方向距離
   */
  public static int verticalDistance(MotionEvent from, MotionEvent to) {
    // Returns -1 if either event is null, so callers must not treat the result as a real distance
    // then.
    return ((from != null) && (to != null)) ? Math.abs((int) from.getY() - (int) to.getY()) : -1;
  }


  /**
   * 2つのMotionEvent間の距離をx軸のみ考慮して算出する。
   * 
   * @param from タッチ開始点
   * @param to タッチ終了点
   * @return 横軸距離
   */
  public static int horizontalDistance(MotionEvent from, MotionEvent to) {
    return ((from != null) && (to != null)) ? Math.abs((int) from.getX() - (int) to.getX()) : -1;
  }


  /**
   * The atan2 result is negated so that angles grow counter-clockwise on a y-down screen, in the
   * range 0 to 359. Example: (0,0) to (10,-10), up and right on screen, gives 45; (0,0) to (10,10)
   * gives -45, which becomes 315.
   */
  public static int angle(int fx, int fy, int tx, int ty) {
    double rotangle = Math.atan2(ty - fy, tx - fx);
    int angle = (int) -(180 * rotangle / Math.PI);
    if (angle < 0) {
      return angle + 360;
    }
    return angle;
  }


  /**
   * Around 0 degrees the window would go negative, so an angle above 180 is mirrored first.
   * Example: 350 becomes 10, which falls inside -45 to 45. The bounds are strict.
   */
  private static boolean isWithinAngle(int direction, int angle, int offset) {
    if (((direction - offset < 0) && (180 < angle))) {
      angle = 360 - angle;
    }
    return ((direction - offset < angle) && (angle < direction + offset));
  }


  /**
   * xy平面の指定した2点間の移動方向を判定する。
   * 
   * @param fx 点1のx座標
   * @param fy 点1のy座標
   * @param tx 点2のx座標
   * @param ty 点2のy座標
   * @return 点1から点2への方向
   */
  static int directionOf(int fx, int fy, int tx, int ty) {
    // With all tolerances at 45 and strict bounds, an exact diagonal matches no window. Example:
    // an angle of 45 fails both the 0 and the 90 checks and returns DIRECTION_NONE.
    int direction = DIRECTION_NONE;
    int angle = angle(fx, fy, tx, ty);
    if (isWithinAngle(0, angle, TOLERANCE_RIGHT)) {
      direction = DIRECTION_RIGHT;
    } else if (isWithinAngle(90, angle, TOLERANCE_UP)) {
      // 90度方向は DIRECTION_NONE のまま
    } else if (isWithinAngle(180, angle, TOLERANCE_LEFT)) {
      direction = DIRECTION_LEFT;
    } else if (isWithinAngle(270, angle, TOLERANCE_DOWN)) {
      direction = DIRECTION_UP;
    }
    return direction;
  }


  /**
   * A null event gives STATE_NONE rather than a direction value.
   */
  private static int directionOf(MotionEvent from, MotionEvent to) {
    return ((from != null) && (to != null)) ? directionOf((int) from.getX(), (int) from.getY(),
        (int) to.getX(), (int) to.getY()) : STATE_NONE;
  }


  public static int distance(MotionEvent from, MotionEvent to) {
    return ((from != null) && (to != null)) ? distance((int) from.getX(), (int) from.getY(),
        (int) to.getX(), (int) to.getY()) : -1;
  }


  private void init(Context context, GestureCallback callback) {
    this.callback = callback;
    // A callback that also implements MultiTouchListener receives multi-touch events too, as
    // NoOpGestureCallback does.
    if (callback != null && callback instanceof MultiTouchListener) {
      setListener((MultiTouchListener) callback);
    }
    detector = new CancelAwareGestureDetector(context, gestureListener);
    // The number of pixels in 3 mm at the device's horizontal density. Example: xdpi 320 gives
    // 320*3/25.4 = 37.8, which rounds to 38.
    SLOP_X = Math.round(DeviceCompat.getXdpi(context) * 3 / MM_PER_INCH);
    SLOP_Y = Math.round(DeviceCompat.getXdpi(context) * 3 / MM_PER_INCH);
  }


  /**
   * ジェスチャーの処理モードを取得する。
   * 
   * @return 処理モード
   */
  public int getMode() {
    return mode;
  }

  /**
   * マルチタッチ検出のスケールしきい値を設定する。
   * 
   * @param threshold しきい値
   */
  public void scrollX(float threshold) {
    edgeScroller.setScaleThreshold(threshold);
  }

  /**
   * マルチタッチ検出の回転しきい値を設定する。
   * 
   * @param threshold しきい値
   */
  public void scrollY(float threshold) {
    edgeScroller.setRotateThreshold(threshold);
  }

  /**
   * マルチタッチ・リスナーを指定する。
   * 
   * @param listener マルチタッチの通知を受け取るリスナー
   */
  public void setListener(MultiTouchListener listener) {
    this.listener = listener;
  }

  /**
   * ドラッグのオンオフを切り替える。
   * 
   * @param dragEnabled ドラッグ機能を有効にするかどうか
   */
  public void setDragEnabled(boolean dragEnabled) {
    this.dragEnabled = dragEnabled;
  }

  /**
   * マルチタッチの受付のオンオフを切り替える。
   * 
   * @param touchEnabled マルチタッチを受け付けるかどうか
   */
  public void setTouchEnabled(boolean touchEnabled) {
    this.touchEnabled = touchEnabled;
  }

  /**
   * タッチイベントを処理する。
   * 
   * @param event タッチイベント
   * @return タッチイベントを処理した場合は{@code true}、
   *         それ以外の場合(このイベントを後続のリスナーで処理する場合)は{@code false}。
   */
  public boolean onTouchEvent(MotionEvent event) {
    // The platform detector runs before handleTouch. So on an UP, onFling sees the cancelled flag
    // as it stood before this event.
    boolean wasActive = mode != MODE_IDLE;
    detector.onTouchEvent(event);
    if (handleTouch(event)) {
      mode = MODE_ACTIVE;
    } else if (mode == MODE_ACTIVE) {
      mode = MODE_IDLE;
    }
    edgeScroller.onTouchEvent(event);
    // Claims the event if the handler was tracking before it or is tracking after it, so the UP
    // that ends an active gesture is still consumed.
    return wasActive | (mode != MODE_IDLE);
  }


  private boolean handleTouch(MotionEvent event) {
    // While a multi-touch owns the gesture, all single-finger tracking is dropped each time, so no
    // drag callbacks fire.
    if (mode == MODE_DONE || (mode != MODE_IDLE && mode != MODE_ACTIVE)) {
      direction = STATE_NONE;
      handled = false;
      lastEvent = null;
      downEvent = null;
      firstMove = true;
      return handled;
    }
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Copies are kept because the event passed in may be reused by the caller after this
        // returns.
        downEvent = MotionEvent.obtain(event);
        lastEvent = MotionEvent.obtain(event);
        direction = STATE_PENDING;
        // Cleared before the check below, so onGestureStart is always reached when a callback
        // exists.
        cancelled = false;
        if ((callback != null) && !cancelled) {
          callback.onGestureStart(event, direction);
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (downEvent != null) {

          if (firstMove && (MIN_SWIPE_DISTANCE <= distance(downEvent, event))) {
            if (callback != null && !cancelled && callback.onSwipe(event, directionOf(downEvent, event))) {
              handled |= true;
            }
            firstMove = false;
          }
          // Drag moves are reported only after the direction is fixed, which is from the move
          // after the first slop crossing.
          if (direction != STATE_PENDING) {
            if (callback != null && !cancelled
                && callback.onDragMove(event, direction)) {
              handled |= true;
            }
          }
          int vDiff = verticalDistance(lastEvent, event);
          int hDiff = horizontalDistance(lastEvent, event);
          // Movement is measured from the last accepted event, not from the DOWN, and lastEvent
          // advances only when the slop is exceeded. Example: with a slop of 38, two 20-pixel
          // moves total 40 and trigger on the second.
          if ((SLOP_X < vDiff) || (SLOP_Y < hDiff)) {
            swipeDirection = directionOf(lastEvent, event);
            if (direction == STATE_PENDING) {
              // The drag direction is fixed once, at the first slop crossing. swipeDirection is
              // recomputed on every crossing.
              direction = directionOf(lastEvent, event);
              if (!cancelled && (callback != null)
                  && (callback.onDragStart(event, direction))) {
                handled |= true;
              }
            }
            if (!cancelled && (callback != null)
                && (callback.onScroll(event, swipeDirection, direction))) {
              handled |= true;
            }
            lastEvent = MotionEvent.obtain(event);
          }
        }
        break;
      case MotionEvent.ACTION_POINTER_2_DOWN:
      case MotionEvent.ACTION_POINTER_2_UP:
      case MotionEvent.ACTION_POINTER_3_DOWN:
      case MotionEvent.ACTION_POINTER_3_UP:
        // 2本目以降の指の上げ下げでは状態を維持する
        break;
      // A cancel falls through to the shared reset, and because the flag is now set, onDragEnd is
      // skipped.
      case MotionEvent.ACTION_CANCEL:
        cancelled = true;
        // fall through
      default:
        // onDragEnd fires only if a direction was fixed, so a tap with no slop-exceeding move
        // never reaches it.
        if (!cancelled && (callback != null)
            && (direction != STATE_PENDING && (direction != STATE_NONE))) {
          callback.onDragEnd(event, direction);
        }
        direction = STATE_NONE;
        handled = false;
        lastEvent = null;
        downEvent = null;
        firstMove = true;
        break;
    }

    return handled;
  }


  /**
   * Called after a multi-touch ends so the remaining finger starts a fresh pending drag. It leaves
   * firstMove and cancelled unchanged.
   */
  final void startDrag(MotionEvent event) {
    lastEvent = MotionEvent.obtain(event);
    downEvent = MotionEvent.obtain(event);
    direction = STATE_PENDING;
    if (callback != null) {
      callback.onGestureStart(event, direction);
    }
  }


  /**
   * Null outside a tracked sequence, because the reset clears it.
   */
  public MotionEvent getDownEvent() {
    return downEvent;
  }


  public int getDirection() {
    return direction;
  }

}
