/*
 * Builds and schedules the title grid's keyframe animations by adding position, rotation, color
 * and size tracks to DisplayItems and placing a Waypoint subclass where each sequence ends to run
 * the follow-up step. Range-wide effects use the shared animator and only the items captured by
 * prepareItems between firstIndex and lastIndex. animateItemIn uses a separate endAnimator, and
 * the single-item color methods use each item's own controller. Each range-wide method resets the
 * animator, clears its tracks and waypoints, adds tracks, then adds one waypoint and calls cancel.
 * updateAnimations advances both shared controllers.
 */
package jp.co.welrirel.exapps.deskapp.app.book.page;

import java.util.ArrayList;

import jp.co.welrirel.exapps.deskapp.app.title.DisplayItem;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.KeyFrameSequence;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.animation.PropertyAnimation;
import jp.co.welrirel.animation.Waypoint;
import jp.co.welrirel.graphics.scene.ColorState;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.scene.Vector3;

/**
 * Drives the carousel animations in the title grid, including focus,
 * slot transitions, and item lifecycle.
 */
class CarouselController {

  /**
   * Length in milliseconds of the return movement in animateFocusReturn, which is also when its
   * ResetAnimation fires.
   */
  private static final int DURATION_MS = 1000;

  private AnimationController animator; // アニメーションタイマーの管理と、対象となるリストページ毎の動作指定を行う
  /**
   * Used only by animateItemIn; reset and the range-wide methods touch only animator, so they
   * never clear this controller's fade.
   */
  private AnimationController endAnimator;

  /**
   * Inclusive bounds captured by prepareItems; -1 means no range, and animateFocus, animateToIndex
   * and animateFocusReturn then do nothing.
   */
  private int firstIndex;
  private int lastIndex;
  /**
   * Items in index order, so index i sits at slot i minus firstIndex; with bounds 5 and 8 it holds
   * four items and index 7 is slot 2.
   */
  private ArrayList items;
  /**
   * Three ScreenLayout padding values read once; animateFocus and animateFocusReturn unpack them
   * as the rotation shared by every item.
   */
  private float[] backgroundColor;

  private static final int FOCUS_DURATION_MS = 1000;

  final TitleGridView host;

  public CarouselController(TitleGridView host) {
    this.host = host;

    animator = new AnimationController();
    endAnimator = new AnimationController();
    this.items = new ArrayList();
    this.firstIndex = -1;
    this.lastIndex = -1;
    ScreenLayout screen = ScreenLayout.getInstance();
    backgroundColor = new float[3];
    backgroundColor[0] = screen.getPaddingA2();
    backgroundColor[1] = screen.getPaddingB2();
    backgroundColor[2] = screen.getPaddingC2();
  }

  /**
   * 位置を動かすアニメーションを作成する。
   *
   * @param src 移動元の位置
   * @param dest 移動先の位置
   * @param duration 移動時間
   * @param startTime 開始時間
   * @param name アニメーション名（移動のみなら2を指定すること）
   * @return PropertyAnimation
   */
  private PropertyAnimation createPointAnimation(Point3 src, Point3 dest, int duration,
      int startTime, int name) {
    // Keyframes sit at startTime and startTime plus duration, so 0 and 1000 give frames at 0 and
    // 1000; only this helper sets the quad-out interpolator.
    KeyFrameSequence seq = new KeyFrameSequence(3);
    float[] srcValues = new float[3];
    MotionUtils.packPoint(src, srcValues);
    float[] destValues = new float[3];
    MotionUtils.packPoint(dest, destValues);
    seq.addKeyFrame(startTime, srcValues);
    seq.addKeyFrame(duration + startTime, destValues);
    seq.setInterpolator(MotionUtils.QUAD_OUT_INTERPOLATOR);
    return new PropertyAnimation(seq, name);
  }

  /**
   * アイテムサイズの変更をするアニメーションを作成する。
   *
   * @param src 変更前
   * @param dest 変更後
   * @param duration 変更時間
   * @return PropertyAnimation
   */
  private PropertyAnimation createVectorAnimation(Vector3 src, Vector3 dest, int duration) {
    // Size tracks start at time 0 and use id 4, which no other track in this class uses.
    KeyFrameSequence seq = new KeyFrameSequence(3);
    float[] srcValues = new float[3];
    MotionUtils.packVector(src, srcValues);
    float[] destValues = new float[3];
    MotionUtils.packVector(dest, destValues);
    seq.addKeyFrame(0, srcValues);
    seq.addKeyFrame(duration, destValues);
    return new PropertyAnimation(seq, 4);
  }

  /**
   * 色を動かすアニメーションを作成する。
   *
   * @param src 現在の色状態
   * @param dest 指定したい色状態
   * @param duration この遷移に費やす時間をミリ秒で指定する
   * @return 色遷移アニメーション
   */
  PropertyAnimation createColorAnimation(ColorState src, ColorState dest, int duration) {
    // Four values per keyframe hold the ColorState channels; a duration of 0 puts both keyframes
    // at time 0.
    KeyFrameSequence seq = new KeyFrameSequence(4);
    float[] srcValues = new float[4];
    MotionUtils.packQuad(src, srcValues);
    float[] destVaules = new float[4];
    MotionUtils.packQuad(dest, destVaules);
    seq.addKeyFrame(0, srcValues);
    seq.addKeyFrame(duration, destVaules);
    return new PropertyAnimation(seq, 0);
  }

  /**
   * 単ページで表示しているかどうかを判断する。
   *
   * @return 単ページで表示しているならtrueが戻る。
   */
  private boolean isSingleMode() {
    // Host states 1 and 2 count as single-page display, in which animateToIndex dims every item
    // but the focused one.
    return this.host.state == 1
        || this.host.state == 2;
  }


  /**
   * Bounds go to -1 before the list is emptied, and each item gets resetState and a null
   * controller before removal; prepareItems and the Dismiss, Refresh and Reset waypoints call
   * this.
   */
  final void reset() {
    animator.reset();
    firstIndex = -1;
    lastIndex = -1;
    stopAnimations();
    startAnimations();
    int itemNum = items.size();

    for (int i = 0; i < itemNum; i++) {
      DisplayItem item = (DisplayItem) this.items.get(i);
      item.resetState();
      item.attach((AnimationController) null);
    }

    this.items.clear();
  }

  /**
   * Initialize items with current visible range.
   */
  public void prepareItems() {
    // Reset runs first so the previous range is detached; if either visible bound is -1 the list
    // stays empty.
    reset();
    firstIndex = host.pageStore.getVisibleRange().getFirstIndex();
    lastIndex = host.pageStore.getVisibleRange().getLastIndex();
    if (firstIndex != -1 && lastIndex != -1) {
      for (int i = firstIndex; i <= lastIndex; i++) {
        DisplayItem item = host.pageStore.getItem(i);
        item.attach(animator);
        items.add(item);
      }
    }
  }

  /**
   * フォーカス時のアニメーション作成をする。
   *
   * @param duration フォーカス開始時に費やす時間をミリ秒で指定する
   */
  public void animateFocus(int duration) {
    // Every item moves over duration to one point at the layout offset, raised by the camera
    // target Y in pixels, at depth 3.0, takes the backgroundColor rotation and fades to its own
    // target color.
    if (firstIndex != -1 && lastIndex != -1) {
      host.drawer.animating = false;
      animator.reset();
      stopAnimations();
      startAnimations();
      Point3 finalyPosition = new Point3();
      Point3 finarlyRotation = new Point3();
      MotionUtils.unpackPoint(new float[] { host.layout.getOffsetX(),
          host.layout.getOffsetY()
              + host.camera.scaleToPixels(host.camera.getTargetY()),
          3.0f }, finalyPosition);
      MotionUtils.unpackPoint(backgroundColor, finarlyRotation);
      for (int i = this.firstIndex; i <= lastIndex; i++) {
        int slotIndex = i - this.firstIndex;
        DisplayItem item = (DisplayItem) this.items.get(slotIndex);
        PropertyAnimation positionAnimation =
            createPointAnimation(item.getPosition(), finalyPosition, duration, 0,
                2);
        PropertyAnimation rotationAnimation =
            createPointAnimation(item.getRotation(), finarlyRotation, duration, 0,
                3);
        PropertyAnimation colorAnimation =
            createColorAnimation(item.getColor(), item.getTargetColor(), 0 + duration);
        item.addTrack(positionAnimation);
        item.addTrack(rotationAnimation);
        item.addTrack(colorAnimation);
      }
      // The waypoint time equals the track length, so onConfirm runs once all three tracks reach
      // their last keyframe.
      animator.addWaypoint(new FinishAnimation(this, 0 + duration));
      animator.cancel();
    }
  }

  /**
   * 指定のインデックスに画面を遷移するアニメーション実施
   *
   * @param duration 移動するためにかかる時間をミリ秒で指定する
   * @param index 遷移するインデックス
   */
  public void animateTo(int duration, int index) {
    // RefreshAnimation fires as the color tracks end and calls reset, so the range must be
    // prepared again afterwards.
    animateToIndex(duration, index, new RefreshAnimation(this, duration));
  }

  /**
   *
   * 指定のインデックスがフォーカスとなるアニメーションを実施
   *
   * @param duration アニメーションをするための時間をミリ秒で指定
   * @param index フォーカスするインデックスを指定
   * @param action アニメーションに追加するウェイポイント
   */
  public void animateToIndex(int duration, int index, Waypoint action) {
    host.focusPage = index;
    // State -1 or an empty range skips all animation, but focusPage is still recorded.
    if (host.state != -1 && firstIndex != -1 && lastIndex != -1) {
      animator.reset();
      startAnimations();
      stopAnimations();
      for (int i = firstIndex; i <= lastIndex; i++) {
        int slotIndex = i - firstIndex;
        DisplayItem item = (DisplayItem) items.get(slotIndex);
        KeyFrameSequence seq = new KeyFrameSequence(4);
        float[] srcValue = new float[4];
        MotionUtils.packQuad(item.getColor(), srcValue);
        float[] destValue = new float[4];
        // The target color is written into the item and then read back; with state 1, range 3 to 5
        // and index 4, items 3 and 5 fade to colorShadow and item 4 to white.
        if (isSingleMode() && index != i) {
          item.getTargetColor().set(ScreenLayout.colorShadow);
        } else {
          item.getTargetColor().set(ScreenLayout.colorWhite);
        }
        MotionUtils.packQuad(item.getTargetColor(), destValue);
        seq.addKeyFrame(0, srcValue);
        seq.addKeyFrame(duration, destValue);
        PropertyAnimation anim = new PropertyAnimation(seq, 0);
        item.addTrack(anim);
      }
      // The caller's waypoint is added as given; animateTo places it at duration so it fires as
      // the color tracks end.
      animator.addWaypoint(action);
      animator.cancel();
    }
  }

  /**
   * スクロール状態のアニメーション設定
   *
   * @param duration この変化に費やす時間をミリ秒単位で指定する
   * @param resume 真ならトラックとウェイポイントを消去しない
   */
  public void animateScroll(int duration, boolean resume) {
    // Moves each item from its current position to its layout slot over duration; with resume true
    // the tracks and waypoints already on animator are kept beside the new ones.
    if (host.state != -1) {
      animator.reset();
      if (resume == false) {
        startAnimations();
        stopAnimations();
      }
      Point3 destValue = new Point3();
      for (int i = firstIndex; i <= lastIndex; i++) {
        int slot = i - firstIndex;
        DisplayItem item = (DisplayItem) this.items.get(slot);
        Point3 srcValue = item.getPosition();
        host.layout.getItemPosition(i, destValue);
        KeyFrameSequence seq = new KeyFrameSequence(3);
        float[] srcValues = new float[3];
        MotionUtils.packPoint(srcValue, srcValues);
        float[] destValues = new float[3];
        MotionUtils.packPoint(destValue, destValues);
        seq.addKeyFrame(0, srcValues);
        seq.addKeyFrame(duration, destValues);
        PropertyAnimation anim = new PropertyAnimation(seq, 2);
        item.addTrack(anim);
      }
      // IdleAnimation does nothing and sits at 500 ms whatever duration is passed.
      animator.addWaypoint(new IdleAnimation(this, 500.0f));
      animator.cancel();
    }
  }

  /**
   * 指定アイテムを目標位置へ移動し、透明にし、サムネイルサイズへ変えるアニメーションの作成と設定を行う。
   *
   * @param item 指定アイテム
   */
  public void animateItemIn(DisplayItem item) {
    // Over 500 ms the item moves to its target position, goes to alpha 0 with red, green and blue
    // kept, and shrinks to the ScreenLayout thumb B width and height.
    item.attach(this.endAnimator);
    this.endAnimator.reset();
    this.endAnimator.resetTracks();
    this.endAnimator.clearWaypoints();
    KeyFrameSequence positionSeq = new KeyFrameSequence(3);
    float[] srcValue = new float[3];
    MotionUtils.packPoint(item.getPosition(), srcValue);
    float[] destValue = new float[3];
    MotionUtils.packPoint(item.getTargetPosition(), destValue);
    positionSeq.addKeyFrame(0, srcValue);
    positionSeq.addKeyFrame(500, destValue);
    PropertyAnimation positionAnim = new PropertyAnimation(positionSeq, 2);
    item.addTrack(positionAnim); // 位置のアニメーション設定
    ColorState src = item.getColor();
    KeyFrameSequence colorSeq = new KeyFrameSequence(4);
    float[] colorSrc = new float[4];
    MotionUtils.packQuad(src, colorSrc);
    float[] colorDest = new float[4];
    ColorState dest = new ColorState();
    dest.red = src.red;
    dest.green = src.green;
    dest.blue = src.blue;
    dest.alpha = 0.0f;
    MotionUtils.packQuad(dest, colorDest);
    colorSeq.addKeyFrame(0, colorSrc);
    colorSeq.addKeyFrame(500, colorDest);
    PropertyAnimation colorAnim = new PropertyAnimation(colorSeq, 0);
    item.addTrack(colorAnim);
    Vector3 destSize =
        new Vector3(ScreenLayout.getInstance().getThumbWidthB(), ScreenLayout.getInstance()
            .getThumbHeightB(), 0.0f);
    PropertyAnimation sizeAnim = createVectorAnimation(item.getCurrentSize(), destSize, 500);
    item.addTrack(sizeAnim);
    // Fires as the 500 ms tracks end, clearing the host's activePage and calling stopDrag.
    this.endAnimator.addWaypoint(new ReturnFocusAnimation(this, 500.0f));
    this.endAnimator.cancel();
  }


  /**
   * アイテムの色を変化させるアニメーションのオブジェクト作成と設定を行う。 内容物を1個指定してそのアイテムのアニメーションを変更させる。
   *
   * @param item 対象となるアイテム
   * @param src 現在の色設定
   * @param dest 指定したい色設定
   */
  public void animateItemTo(DisplayItem item, ColorState src, ColorState dest) {
    // Uses the item's own controller, leaving range animations alone; after the 100 ms change to
    // dest, ItemMoveAnimation adds a further 100 ms gray to white fade.
    AnimationController controller = item.getAnimator();
    controller.reset();
    controller.clearWaypoints();
    controller.resetTracks();
    PropertyAnimation anim = createColorAnimation(src, dest, 100);
    item.addAnimation(anim);
    controller.addWaypoint(new ItemMoveAnimation(this, 100.0f, item));
    controller.cancel();
  }

  /**
   * アニメーションを更新する。
   */
  public boolean updateAnimations(long currentTimeMillis) {
    // The |= operator keeps endAnimator updated even when animator already reported a change; true
    // means either changed.
    boolean dirty = false;

    dirty |= this.animator.update(currentTimeMillis);
    dirty |= this.endAnimator.update(currentTimeMillis);

    return dirty;
  }

  /**
   * アニメーションを停止する。 次のアニメーションを組み込む際に、現在のアニメーションを停止したいときに呼ぶ。
   */
  public void stopAnimations() {
    animator.clearWaypoints();
  }

  /**
   * アイテムの色を変化させるアニメーションの設定を行う。 完了時の処理は設定しない。
   *
   * @param item 対象のアイテム
   * @param src 現在の色設定
   * @param dest 指定したい色設定
   */
  public void animateItemOut(DisplayItem item, ColorState src, ColorState dest) {
    // Same 100 ms change as animateItemTo but with no waypoint, so the item stays at dest; taps
    // gray an item with it and pinch start returns it to white.
    AnimationController controller = item.getAnimator();
    controller.reset();
    controller.clearWaypoints();
    controller.resetTracks();
    PropertyAnimation anim = createColorAnimation(src, dest, 100);
    item.addAnimation(anim);
    controller.cancel();
  }

  /**
   * アニメーショントラックを初期化する。
   */
  public void startAnimations() {
    animator.resetTracks();
  }

  /**
   * 全アイテムの色を白へ戻すアニメーションオブジェクトの作成と設定を行う。
   */
  public void animateOut() {
    // Each item's target color becomes white and is reached over 500 ms; DismissAnimation then
    // clears the selection, refreshes the callback and resets.
    if (host.state != -1) {
      this.animator.reset();
      startAnimations();
      stopAnimations();
      int duration = 500;
      for (int i = this.firstIndex; i <= this.lastIndex; ++i) {
        int slotIndex = i - this.firstIndex;
        DisplayItem item = (DisplayItem) this.items.get(slotIndex);
        ColorState src = item.getColor();
        KeyFrameSequence seq = new KeyFrameSequence(4);
        float[] srcValue = new float[4];
        MotionUtils.packQuad(src, srcValue);
        float[] destValue = new float[4];
        item.getTargetColor().set(ScreenLayout.colorWhite);
        MotionUtils.packQuad(item.getTargetColor(), destValue);
        seq.addKeyFrame(0, srcValue);
        seq.addKeyFrame(duration, destValue);
        PropertyAnimation anim = new PropertyAnimation(seq, 0);
        item.addTrack(anim);
      }
      this.animator.addWaypoint(new DismissAnimation(this, 500.0f));
      this.animator.cancel();
    }
  }

  /**
   * フォーカス解除時のアニメーション作成をする。
   *
   */
  public void animateFocusReturn() {
    // The reverse of animateFocus: items leave the shared point and rotation for their own target
    // position and rotation over DURATION_MS.
    if (firstIndex != -1 && lastIndex != -1) {
      host.drawer.animating = false;
      animator.reset();
      stopAnimations();
      startAnimations();
      int duration = DURATION_MS;
      Point3 finalyPosition = new Point3();
      Point3 finarlyRotation = new Point3();
      MotionUtils.unpackPoint(new float[] { host.layout.getOffsetX(),
          host.layout.getOffsetY()
              + host.camera.scaleToPixels(host.camera.getTargetY()),
          3.0f }, finalyPosition);

      MotionUtils.unpackPoint(backgroundColor, finarlyRotation);
      for (int i = firstIndex; i <= lastIndex; i++) {
        int slotIndex = i - firstIndex;
        DisplayItem item = (DisplayItem) items.get(slotIndex);
        PropertyAnimation positionAnimation =
            createPointAnimation(finalyPosition, item.getTargetPosition(), duration, 0,
                2);
        PropertyAnimation rotationAnimation =
            createPointAnimation(finarlyRotation, item.getTargetRotation(), duration, 0,
                3);
        // Both color keyframes are white at time 0, so items show white from the start of the
        // return.
        PropertyAnimation colorAnimation =
            createColorAnimation(ScreenLayout.colorWhite, ScreenLayout.colorWhite, 0);
        item.addTrack(positionAnimation);
        item.addTrack(rotationAnimation);
        item.addTrack(colorAnimation);
      }
      // ResetAnimation calls the listener's onDismiss before reset empties the range.
      animator.addWaypoint(new ResetAnimation(this, duration));
      animator.cancel();
    }
  }

  /**
   * フォーカス発生アニメーションのオブジェクト作成と設定を行う。
   */
  public void animateDefault() {
    animateFocus(FOCUS_DURATION_MS);
  }
}
