package jp.co.welrirel.exapps.deskapp.app.list;

import java.util.ArrayList;

import jp.co.welrirel.exapps.deskapp.app.title.DisplayItem;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Interpolator;
import jp.co.welrirel.animation.KeyFrameSequence;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.animation.PropertyAnimation;
import jp.co.welrirel.animation.Waypoint;
import jp.co.welrirel.graphics.scene.ColorState;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.scene.Vector3;

/**
 * Helper class for DeskListViewSprite containing view-related operation
 */
class PageSlider {

  private static final int ORIGIN = 0;
  private static final int SWAP_DURATION = 500;
  private static final int MOVE_DURATION = 500;
  private static final int FULL_DURATION = 800;
  private static final float ZOOM_START = 100.0f;

  final DeskListViewSprite owner;
  /**
   * Focused item index, or -1 after reset. Its position in pages is found by subtracting
   * firstIndex.
   */
  int current;

  private AnimationController primaryAnimator;
  private AnimationController secondaryAnimator;
  private ArrayList pages;
  private int firstIndex;
  private int lastIndex;
  /**
   * Item index saved by saveAnchor; computeScrollOffset uses it as the page to keep in view.
   */
  private int anchor;
  /**
   * False while a pinch zoom holds the focus; the list does not advance the slider then.
   */
  boolean active = true;
  private int phase;

  public PageSlider(DeskListViewSprite owner) {
    this.owner = owner;
    primaryAnimator = new AnimationController();
    secondaryAnimator = new AnimationController();

    pages = new ArrayList();
    // -1 in both bounds means no tiles are loaded; shift, hide and animate methods return early in
    // that state.
    firstIndex = -1;
    lastIndex = -1;
  }

  /**
   * Create a Vector3 transition
   * @param p1 initial point
   * @param p2 final point
   * @param length transition length (milliseconds)
   * @return PropertyAnimation
   */
  private PropertyAnimation createTransition(Vector3 p1, Vector3 p2, int length) {
    KeyFrameSequence transition = new KeyFrameSequence(3);
    float[] startPoint = new float[3];
    MotionUtils.packVector(p1, startPoint);
    float[] endPoint = new float[3];
    MotionUtils.packVector(p2, endPoint);
    transition.addKeyFrame(ORIGIN, startPoint);
    transition.addKeyFrame(length, endPoint);
    return new PropertyAnimation(transition, 4);
  }

  /**
   * Create a Vector3 transition with an interpolator
   * @param p1 initial point
   * @param p2 final point
   * @param length transition length (milliseconds)
   * @param interp interpolator
   * @return PropertyAnimation
   */
  private PropertyAnimation createTransitionWithListener(Vector3 p1, Vector3 p2, int length,
          Interpolator interp) {
    KeyFrameSequence transition = new KeyFrameSequence(3);
    float[] startPoint = new float[3];
    MotionUtils.packVector(p1, startPoint);
    float[] endPoint = new float[3];
    MotionUtils.packVector(p2, endPoint);
    transition.addKeyFrame(ORIGIN, startPoint);
    transition.addKeyFrame(length, endPoint);
    transition.setInterpolator(interp);
    return new PropertyAnimation(transition, 4);
  }

  /**
   * Create a scale transition (with one scalar value)
   * @param p1 initial point (start scale)
   * @param sf end scale
   * @param length transition length (milliseconds)
   * @param interp interpolator
   * @return PropertyAnimation
   */
  private PropertyAnimation createScaleTransition(Point3 p1, float sf, int length,
          Interpolator interp) {
    KeyFrameSequence xitn = new KeyFrameSequence(3);
    float[] startScale = new float[3];
    MotionUtils.packPoint(p1, startScale);
    float[] endScale = {sf, ORIGIN, ORIGIN};
    xitn.addKeyFrame(ORIGIN, startScale);
    xitn.addKeyFrame(length, endScale);
    xitn.setInterpolator(interp);
    return new PropertyAnimation(xitn, 3);
  }

  /**
   * Create a move transition between two points
   * @param p1 initial point
   * @param p2 final point
   * @param length transition length (milliseconds)
   * @param interp interpolator
   * @return PropertyAnimation
   */
  private PropertyAnimation createMoveTransition(Point3 p1, Point3 p2, int length,
          Interpolator interp) {
    KeyFrameSequence xitn = new KeyFrameSequence(3);
    float[] startPoint = new float[3];
    MotionUtils.packPoint(p1, startPoint);
    float[] endPoint = new float[3];
    MotionUtils.packPoint(p2, endPoint);
    xitn.addKeyFrame(ORIGIN, startPoint);
    xitn.addKeyFrame(length, endPoint);
    xitn.setInterpolator(interp);
    return new PropertyAnimation(xitn, 2);
  }

  /**
   * Shift the items in view around the focused index, with trigger callbacks
   * @param index index to focus
   * @param length time length (milliseconds)
   * @param length2 not used
   * @param first first waypoint to add
   * @param second second waypoint to add
   * @param interp interpolator
   * @param pause when false, existing tracks and waypoints are cleared first
   */
  final void animateShift(int index, int length, int length2, Waypoint first, Waypoint second,
          Interpolator interp, boolean pause) {
    // With no tiles loaded the loop below would read pages out of range, so nothing is animated.
    if (firstIndex == -1 || lastIndex == -1) {
      return;
    }
    owner.setScrollWaypoint(null);
    primaryAnimator.reset();
    // When pause is false, tracks and then waypoints from any earlier run are dropped before new
    // ones are added.
    if (!pause) {
      pauseAnimations();
      resumeAnimations();
    }
    current = index;
    Point3 target = new Point3();
    Point3 shrinkSize = new Point3();
    shrinkSize.set(ScreenLayout.getInstance().getRightAnchorY(),
            ScreenLayout.getInstance().getBottomAnchorX(), ORIGIN);
    Point3 shrinkOffset = new Point3();
    shrinkOffset.set(ScreenLayout.getInstance().getLeftAnchorY(),
            ScreenLayout.getInstance().getRightAnchorX(), ORIGIN);
    Vector3 axis = new Vector3();
    axis.setX(ScreenLayout.getInstance().getTickMargin());
    axis.setY(ScreenLayout.getInstance().getTickInset());
    // Items before the focus move by lowShift cells and items after it by highShift. The gap of
    // getBottomAnchorY cells leaves room around the focused tile. For example, offset 8 and index
    // 10 give lowShift -2.
    int lowShift = computeScrollOffset() - index;
    final int highShift = lowShift + (int) ScreenLayout.getInstance().getBottomAnchorY();
    // Every tile in the range gets the same length and interpolator, so all of them arrive
    // together when the waypoints fire.
    for (int item = firstIndex; item <= lastIndex; item++) {
      if (item < current) {
        owner.layout.getItemPosition(item + lowShift, target);
      } else if (item > current) {
        owner.layout.getItemPosition(item + highShift, target);
      } else {
        owner.layout.getItemPosition(item + lowShift, target);
      }
      // pages is indexed from firstIndex, not from the item index.
      int pageIndex = item - firstIndex;
      DisplayItem tile = (DisplayItem)pages.get(pageIndex);
      tile.addTrack(createMoveTransition(tile.getPosition(), target, length, interp));
      tile.addTrack(createTransitionWithListener(tile.getRotationAxis(), axis, length, interp));
      tile.setSizeAnimation(createMoveTransition(tile.getSize(), shrinkSize, length, interp));
      tile.setPositionOffsetAnimation(createMoveTransition(tile.getPositionOffset(),
              shrinkOffset, length, interp));
    }
    // Waypoints are added only after all tracks are in place, so the callbacks see the full shift.
    primaryAnimator.addWaypoint(first);
    primaryAnimator.addWaypoint(second);
    primaryAnimator.cancel();
    owner.scrolling = true;
  }

  /**
   * Shift the items in view around the given index, with trigger callbacks
   * @param index index to focus
   * @param length time length (milliseconds)
   * @param w1 first waypoint to add
   * @param w2 second waypoint to add
   * @param interp interpolator
   */
  private void animateItem(int index, int length, Waypoint w1, Waypoint w2, Interpolator interp) {
    // The third argument is passed through but animateShift never reads it.
    animateShift(index, length, MOVE_DURATION, w1, w2, interp, false);
  }

  /**
   * Apply a frame colour animation to the current item
   * @param frame1 initial colour offset
   * @param frame2 final colour offset
   * @param length time length (milliseconds)
   */
  private void applyFrame(ColorState frame1, ColorState frame2, int length) {
    // current is an item index, so firstIndex is subtracted to find its position in pages.
    if (current == -1) {
      return;
    }
    DisplayItem tile = (DisplayItem)pages.get(current - firstIndex);
    AnimationController animator = tile.getAnimator();
    // The tile's own animator is cleared of state, waypoints and tracks before the new frame
    // animation is set.
    animator.reset();
    animator.clearWaypoints();
    animator.resetTracks();
    tile.setFrameAnimation(createFrameAnimation(frame1, frame2, length));
    animator.cancel();
  }

  /**
   * Create an animation that transforms frame colours
   * @param start initial colour offset
   * @param end final colour offset
   * @param length time length (milliseconds)
   */
  PropertyAnimation createFrameAnimation(ColorState start, ColorState end,
          int length) {
    KeyFrameSequence transition = new KeyFrameSequence(4);
    float[] startPoint = new float[4];
    MotionUtils.packQuad(start, startPoint);
    float[] endPoint = new float[4];
    MotionUtils.packQuad(end, endPoint);
    transition.addKeyFrame(0, startPoint);
    transition.addKeyFrame(length, endPoint);
    return new PropertyAnimation(transition, 0);
  }

  /**
   * Compute the first item index of the page to scroll to
   * @return desired scroll index, or -1 when no anchor is set
   */
  final int computeScrollOffset() {
    int newOffset = -1;
    if (anchor != -1) {
      int currentPage = current / owner.layout.getStepSize();
      int previousPage = anchor / owner.layout.getStepSize();
      int startPage;
      // The window moves only when the pages from the anchor page to the current page do not fit.
      // For example, with 2 visible pages, anchor page 0 and current page 3, start page is 3 - 2 +
      // 1 = 2.
      if (owner.layout.getVisibleCount() - ((currentPage - previousPage) + 1) < 0) {
        startPage = (currentPage - owner.layout.getVisibleCount()) + 1;
      } else {
        startPage = previousPage;
      }
      // The start page is clamped so the window never runs past the last page. When all pages fit,
      // it stays at 0.
      int maxPage = owner.itemList.getRange().getLast() / owner.layout.getStepSize();
      if (maxPage >= owner.layout.getVisibleCount()) {
        startPage = Math.max(0, Math.min(startPage,
                (maxPage - owner.layout.getVisibleCount()) + 1));
      } else {
        startPage = 0;
      }
      // For example, start page 2 with 6 items per page gives offset 12.
      newOffset = startPage * owner.layout.getStepSize();
    }
    return newOffset;
  }

  /**
   * Reset tile states ready for reuse
   */
  final void reset() {
    // Clears the index bounds and focus, drops primary waypoints and tracks, returns each tile to
    // its start transform, and detaches it before pages is emptied.
    firstIndex = -1;
    lastIndex = -1;
    current = -1;
    resumeAnimations();
    pauseAnimations();
    int listSize = pages.size();
    for (int index = 0; index < listSize; index++) {
      DisplayItem tile = (DisplayItem)pages.get(index);
      tile.resetTransform();
      tile.rotateToStart();
      tile.moveToStart();
      tile.attach(null); // detach from the animator
    }
    pages.clear();
  }

  public int getCurrent() {
    return current;
  }

  public void setCurrent(int index) {
    current = index;
  }

  public void scrollTo(int index, int w) {
    owner.lastIndex = w;
    if (firstIndex == -1 || lastIndex == -1) {
      return;
    }
    primaryAnimator.reset();
    pauseAnimations();
    resumeAnimations();
    // This is the position of the selected item w within pages. The selected tile fades to white
    // and the others to shadow.
    int selectionIndex = w - firstIndex;
    // go through all items in view
    for (int i = firstIndex; i <= lastIndex; i++) {
      int listIndex = i - firstIndex;
      if (selectionIndex == listIndex) {
        applyTransform(listIndex, index, ScreenLayout.colorWhite);
      } else {
        applyTransform(listIndex, index, ScreenLayout.colorShadow);
      }
      // In mode 0 each tile's position is set to its translation and its item state is set to 2.
      if (owner.mode == 0) {
        DisplayItem tile = (DisplayItem)pages.get(listIndex);
        if (tile != null) {
          tile.getPosition().set(tile.getTranslation());
          tile.setItemState(2);
        }
      }
    }
    primaryAnimator.cancel();
  }

  public void animateSelect(int index, int w, Interpolator interp, Waypoint waypoint, boolean pause) {
    if (index == -1) {
      return;
    }
    primaryAnimator.reset();
    if (!pause) {
      pauseAnimations();
      resumeAnimations();
    }
    // Only the upper bound is checked, so index must not be below firstIndex.
    int pageIndex = index - firstIndex;
    if (pageIndex < pages.size()) {
      DisplayItem tile = (DisplayItem)pages.get(pageIndex);
      // Scales the tile's pivot toward 0 over w milliseconds. The waypoint fires from the primary
      // animator.
      tile.addTrack(createScaleTransition(tile.getRotationPivot(), 0.0f, w, interp));
    }
    primaryAnimator.addWaypoint(waypoint);
    primaryAnimator.cancel();
  }

  public void applyTransform(int index, int duration, ColorState frame) {
    DisplayItem tile = (DisplayItem)pages.get(index);
    ColorState start = tile.getColorOffset();
    KeyFrameSequence transition = new KeyFrameSequence(4);
    float[] startPoint = new float[4];
    MotionUtils.packQuad(start, startPoint);
    float[] endPoint = new float[4];
    MotionUtils.packQuad(frame, endPoint);
    transition.addKeyFrame(ORIGIN, startPoint);
    transition.addKeyFrame(duration, endPoint);
    tile.addTrack(new PropertyAnimation(transition, 0));
  }

  public void animateToPage(int index, Waypoint waypoint) {
    // Arguments reach animateItem as index=current and length=index; the first waypoint is null.
    animateItem(current, index, null, waypoint, null);
  }

  public void showPage(int index, boolean pause) {
    if (index == -1) {
      return;
    }
    primaryAnimator.reset();
    if (!pause) {
      pauseAnimations();
      resumeAnimations();
    }
    int pageIndex = index - firstIndex;
    if (pageIndex < pages.size()) {
      DisplayItem tile = (DisplayItem)pages.get(pageIndex);
      tile.addTrack(createScaleTransition(tile.getRotationPivot(), ZOOM_START,
            FULL_DURATION, MotionUtils.QUAD_OUT_INTERPOLATOR));
    }
    // The scroll step fires at FULL_DURATION and the scroll-up step fires at 0.
    primaryAnimator.addWaypoint(new ScrollToIndexStep(this, FULL_DURATION, index));
    primaryAnimator.addWaypoint(new ScrollUpStep(this, ORIGIN, index));
    primaryAnimator.cancel();
  }

  /**
   * Runs on the secondary animator, so it does not disturb the primary page animations. The tile
   * slides to its translation and fades to alpha 0 over SWAP_DURATION.
   */
  public void attachItem(DisplayItem tile) {
    tile.attach(secondaryAnimator);
    secondaryAnimator.reset();
    KeyFrameSequence move = new KeyFrameSequence(3);
    float[] startPos = new float[3];
    MotionUtils.packPoint(tile.getPosition(), startPos);
    float[] endPos = new float[3];
    MotionUtils.packPoint(tile.getTranslation(), endPos);
    move.addKeyFrame(ORIGIN, startPos);
    move.addKeyFrame(SWAP_DURATION, endPos);
    tile.addTrack(new PropertyAnimation(move, 2));
    // fade the item out
    ColorState color = tile.getColorOffset();
    KeyFrameSequence fade = new KeyFrameSequence(4);
    float[] startColor = new float[4];
    MotionUtils.packQuad(color, startColor);
    float[] endColor = new float[4];
    // Keeps the tile's RGB and changes only alpha, so the fade does not shift its colour.
    ColorState transparent = new ColorState();
    transparent.red = color.red;
    transparent.green = color.green;
    transparent.blue = color.blue;
    transparent.alpha = ORIGIN;
    MotionUtils.packQuad(transparent, endColor);
    fade.addKeyFrame(ORIGIN, startColor);
    fade.addKeyFrame(SWAP_DURATION, endColor);
    tile.addTrack(new PropertyAnimation(fade, 0));
    Vector3 axis = new Vector3(ScreenLayout.getInstance().getTickMargin(),
            ScreenLayout.getInstance().getTickInset(), ORIGIN);
    tile.addTrack(createTransition(tile.getRotationAxis(), axis, SWAP_DURATION));
    // Fires once the slide and fade of SWAP_DURATION finish.
    secondaryAnimator.addWaypoint(new DismissCallback(this, SWAP_DURATION));
    secondaryAnimator.cancel();
  }

  public void moveItem(DisplayItem tile, ColorState frame1, ColorState frame2) {
    AnimationController animator = tile.getAnimator();
    animator.reset();
    animator.clearWaypoints();
    animator.resetTracks();
    tile.setFrameAnimation(createFrameAnimation(frame1, frame2, 100));
    // This waypoint fires at 100, matching the frame animation length.
    animator.addWaypoint(new ScrollToItemStep(this, 100.0f, tile));
    animator.cancel();
  }

  public void applyZoom(boolean full) {
    if (current == -1) {
      return;
    }
    // When full is false the duration is 0, so the colour changes at once.
    int duration = full ? FULL_DURATION : ORIGIN;
    int pageIndex = current - firstIndex;
    DisplayItem tile = (DisplayItem)pages.get(pageIndex);
    tile.setColorAnimation(createFrameAnimation(ScreenLayout.colorClear, ScreenLayout.colorWhite,
            duration));
  }

  public boolean advance(long time) {
    boolean changed = false;
    // Both animators are always updated, since |= does not short-circuit. The result is true if
    // either one changed.
    changed |= primaryAnimator.update(time);
    changed |= secondaryAnimator.update(time);
    return changed;
  }

  public void refreshCurrent() {
    showPage(current, false);
  }

  public void slideTo(int index) {
    // The anchor must be saved before animateShift, because computeScrollOffset reads it there.
    saveAnchor();
    animateShift(index, MOVE_DURATION, SWAP_DURATION, new NotifyCallback(this, ORIGIN),
            new ReleaseStep(this, MOVE_DURATION), null, false);
  }

  public void moveFrom(int index, int w) {
    animateItem(index, w, null, new ReleaseStep(this, w), null);
  }

  public void moveItemIfNotCurrent(DisplayItem tile, ColorState frame1, ColorState frame2) {
    // If tile is the focused tile it is left alone. Otherwise its animator is cleared and given a
    // 100 ms frame fade.
    if (current != -1 && current >= firstIndex && current - firstIndex < pages.size()) {
      DisplayItem currentTile = (DisplayItem)pages.get(current - firstIndex);
      if (currentTile != null && tile == currentTile) {
        return;
      }
    }
    AnimationController animator = tile.getAnimator();
    animator.reset();
    animator.clearWaypoints();
    animator.resetTracks();
    tile.setFrameAnimation(createFrameAnimation(frame1, frame2, 100));
    animator.cancel();
  }

  public void animateToEnd(boolean full) {
    final int duration = full ? FULL_DURATION : ORIGIN;
    applyFrame(ScreenLayout.colorWhite, ScreenLayout.colorClear, duration);
  }

  public void centerCurrent() {
    animateSelect(current, FULL_DURATION, MotionUtils.QUAD_OUT_INTERPOLATOR,
            new ScrollDownStep(this, FULL_DURATION, current), false);
  }

  public void hideAll(boolean pause) {
    if (firstIndex == -1 || lastIndex == -1) {
      return;
    }
    primaryAnimator.reset();
    if (!pause) {
      pauseAnimations();
      resumeAnimations();
    }
    for (int index = firstIndex; index <= lastIndex; index++) {
      applyTransform(index - firstIndex, MOVE_DURATION, ScreenLayout.colorWhite);
    }
    // The reset callback fires after the MOVE_DURATION fade to white.
    primaryAnimator.addWaypoint(new ResetCallback(this, MOVE_DURATION));
    primaryAnimator.cancel();
  }

  public boolean isScrolling() {
    return owner.mode == 1
            || owner.mode == 9;
  }

  public void resetCurrentZoom() {
    if (current == -1) {
      return;
    }
    DisplayItem currentTile = (DisplayItem)pages.get(current - firstIndex);
    currentTile.setColorAnimation(createFrameAnimation(ScreenLayout.colorWhite, ScreenLayout.colorClear,
            FULL_DURATION));
  }

  public void swapBack() {
    applyFrame(ScreenLayout.colorClear, ScreenLayout.colorWhite, FULL_DURATION);
  }

  public void updateSelection() {
    if (firstIndex == -1 || lastIndex == -1) {
      return;
    }
    primaryAnimator.reset();
    // A selection outside the range matches no tile, so every tile gets the shadow colour.
    int listIndex = owner.lastIndex - firstIndex;
    for (int i = firstIndex; i <= lastIndex; i++) {
      int j = i - firstIndex;
      if (listIndex == j) {
        applyTransform(j, ORIGIN, ScreenLayout.colorWhite);
      } else {
        applyTransform(j, ORIGIN, ScreenLayout.colorShadow);
      }
    }
    primaryAnimator.cancel();
  }

  public void saveAnchor() {
    anchor = owner.itemList.getQuery().getFirst();
  }

  /**
   * Nothing scrolls when no anchor is set.
   */
  public void scheduleCenter() {
    int offset = computeScrollOffset();
    if (offset != -1) {
      owner.animator.scrollTo(owner.getItemOffset(offset), MOVE_DURATION, null);
    }
  }

  public void animateAll() {
    if (firstIndex == -1 || lastIndex == -1) {
      return;
    }
    primaryAnimator.reset();
    pauseAnimations();
    resumeAnimations();
    Point3 target = new Point3();
    for (int index = firstIndex; index <= lastIndex; index++) {
      owner.layout.getItemPosition(index, target);
      int pageIndex = index - firstIndex;
      DisplayItem tile = (DisplayItem)pages.get(pageIndex);
      tile.addTrack(createMoveTransition(tile.getPosition(), target, MOVE_DURATION, null));
    }
    primaryAnimator.addWaypoint(new RefreshCallback(this, MOVE_DURATION));
    primaryAnimator.cancel();
  }

  public void resumeAnimations() {
    // This clears waypoints only; tracks are kept.
    primaryAnimator.clearWaypoints();
  }

  public void pauseAnimations() {
    // This clears tracks only; waypoints are kept.
    primaryAnimator.resetTracks();
  }

  public void reloadPages() {
    // reset detaches the old tiles before the new range is attached to the primary animator.
    reset();
    firstIndex = owner.itemList.getRange().getFirst();
    lastIndex = owner.itemList.getRange().getLast();
    // An empty range leaves the slider in its reset state.
    if (firstIndex == -1 || lastIndex == -1) {
      return;
    }
    for (int index = firstIndex; index <= lastIndex; index++) {
      DisplayItem tile = owner.itemList.getItem(index);
      tile.onTick();
      tile.attach(primaryAnimator);
      pages.add(tile);
    }
  }

  public void rebuildPages() {
    // Unlike reloadPages, this detaches old tiles without resetting their transforms.
    firstIndex = owner.itemList.getRange().getFirst();
    lastIndex = owner.itemList.getRange().getLast();
    for (int index = 0; index < pages.size(); index++) {
      ((DisplayItem)pages.get(index)).attach(null);
    }
    pages.clear();
    if (firstIndex == -1 || lastIndex == -1) {
      return;
    }
    for (int index = firstIndex; index <= lastIndex; index++) {
      DisplayItem tile = owner.itemList.getItem(index);
      tile.onTick();
      tile.attach(primaryAnimator);
      pages.add(tile);
    }
  }

  public int getAnimationStatus() {
    return primaryAnimator.getState();
  }

  /**
   * Number of page tracks still playing; 0 when the slider is idle.
   */
  public int getCount() {
    return primaryAnimator.getRunningCount();
  }

  /**
   * Drops the page tracks and waypoints and stops the primary animator.
   */
  public void stop() {
    primaryAnimator.reset();
    pauseAnimations();
    resumeAnimations();
  }

  public void cancelAnimations() {
    pauseAnimations();
    resumeAnimations();
  }

  public void setInteractive(boolean interactive) {
    owner.setInteractive(interactive);
  }

  public void setPhase(int phase) {
    this.phase = phase;
  }

  /**
   * Edge state of the list, as ScrollEventHandler reports it: locked while the edge is not reached.
   */
  public void onEdgeReached(boolean reached) {
    owner.setEdgeLocked(!reached);
  }

  /**
   * Lifts a tile for the drag menu: its frame colour fades to the given colour.
   */
  public void showItem(DisplayItem tile, Point3 position, ColorState frame) {
    moveItemIfNotCurrent(tile, tile.getColorOffset(), frame);
  }

  /**
   * Puts a lifted tile back: its frame colour fades to the given colour.
   */
  public void hideItem(DisplayItem tile, Point3 position, ColorState frame) {
    moveItem(tile, tile.getColorOffset(), frame);
  }

  /**
   * Fades out the frame of the focused tile when it is the given item.
   */
  public void hideFocus(int index) {
    if (index == current) {
      animateToEnd(true);
    }
  }

  /**
   * Marks the item as the selected tile (or clears the selection) and recolours the tiles.
   */
  public void setSelected(int index, boolean selected) {
    owner.lastIndex = selected ? index : -1;
    updateSelection();
  }
}
