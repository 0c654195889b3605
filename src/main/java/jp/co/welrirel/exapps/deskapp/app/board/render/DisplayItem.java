/*
 * Animated sprite for one DataItem. Position, rotation and color are each driven by a
 * two-key-frame sequence on the root node, and those sequences write into float arrays. update()
 * copies the arrays back into the Point3 and ColorState objects that the getters return. Callers
 * edit the objects from getTargetPosition or getTargetRotation, then call applyPosition or
 * applyRotation to animate from the current value to that target. Textures and text facets built
 * from the data item are created on first request and cached until the item's changed flag,
 * resetState or surface loss drops them.
 */
package jp.co.welrirel.exapps.deskapp.app.board.render;

import android.content.Context;

import jp.co.welrirel.exapps.deskapp.app.data.DataItem;
import jp.co.welrirel.exapps.deskapp.drawing.BasicItem;
import jp.co.welrirel.exapps.deskapp.layout.ItemTexture;
import jp.co.welrirel.exapps.deskapp.layout.Point2;
import jp.co.welrirel.exapps.deskapp.layout.ScreenLayout;
import jp.co.welrirel.exapps.deskapp.sprite.MagazineItemSprite;
import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Interpolator;
import jp.co.welrirel.animation.KeyFrameSequence;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.animation.PropertyAnimation;
import jp.co.welrirel.graphics.scene.ColorState;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.texture.Facet;
import jp.co.welrirel.texture.Texture;

public class DisplayItem extends MagazineItemSprite {

  public static final int NO_INDEX = -1;
  public static final int INVALID_INDEX = -2;
  /**
   * Source of every texture and facet; it is non-null after construction or setDataItem, but
   * resetState sets it to null.
   */
  public DataItem dataItem;
  /**
   * Optional controller for color tracks: getOverlay creates it, update advances it only while it
   * exists, and clearOverlay or resetState drops it.
   */
  private AnimationController overlay;
  private ItemTexture itemTexture = null;
  /**
   * The Point3 and ColorState fields hold the values update last copied out of the arrays; the
   * getters hand out these live objects, not copies.
   */
  private Point3 position = new Point3();
  private Point3 targetPosition = new Point3();
  private Point3 rotation = new Point3();
  private Point3 targetRotation = new Point3();
  private ColorState color = new ColorState();
  /**
   * Arrays that the property animations write into and that the key frames are built from, each
   * holding x, y and z.
   */
  private float[] positionValues = new float[3];
  private float[] targetPositionValues = new float[3];
  private float[] rotationValues = new float[3];
  private float[] targetRotationValues = new float[3];
  /**
   * Red, green, blue and alpha, starting as opaque white; this one array supplies both color key
   * frames.
   */
  private float[] colorValues = { 1.0f, 1.0f, 1.0f, 1.0f };
  private KeyFrameSequence positionSequence;
  private KeyFrameSequence rotationSequence;
  private KeyFrameSequence colorSequence;
  /**
   * Cached label facets built from the data item's category, series and author; each is null until
   * first requested.
   */
  private Facet textureItem;
  private Facet titleItem;
  private Facet headItem;

  /**
   * コンストラクタ
   *
   * @param bookItem DataItem
   */
  public DisplayItem(DataItem bookItem) {
    // A null item is rejected before any sequence or animation is set up.
    if (bookItem == null) {
      throw new IllegalArgumentException(
          "Cannot create a displayitem from a null DataItem.");
    }
    this.dataItem = bookItem;
    // Each sequence gets two key frames at time 0, a start and an end, so later setKeyFrame calls
    // for frames 0 and 1 have slots to overwrite.
    this.positionSequence = new KeyFrameSequence(3);
    this.positionSequence.addKeyFrame(0L, this.positionValues);
    this.positionSequence.addKeyFrame(0L, this.targetPositionValues);
    // Position and rotation animations use property 2, which onPositionChanged, onRotationChanged
    // and addAnimation test for; the color animation uses property 0, which onColorChanged tests
    // for.
    this.rootNode.addAnimation(new PropertyAnimation(this.positionSequence, 2),
        this.positionValues);
    this.rotationSequence = new KeyFrameSequence(3);
    this.rotationSequence.addKeyFrame(0L, this.rotationValues);
    this.rotationSequence.addKeyFrame(0L, this.targetRotationValues);
    this.rootNode.addAnimation(new PropertyAnimation(this.rotationSequence, 2),
        this.rotationValues);
    this.colorSequence = new KeyFrameSequence(4);
    this.colorSequence.addKeyFrame(0L, this.colorValues);
    this.colorSequence.addKeyFrame(0L, this.colorValues);
    this.rootNode.addAnimation(new PropertyAnimation(this.colorSequence, 0),
        this.colorValues);
  }

  public DisplayItem(DisplayItem displayItem0) {
    // Builds fresh sequences bound to this object's own arrays first, then copies the base-class
    // state from the other item through copyFrom.
    this(displayItem0.dataItem);
    copyFrom(displayItem0);
  }

  /**
   * Releases cached resources and nulls them.
   */
  private void resetMatrices() {
    // Unlike onSurfaceDestroyed, each cached object is released before its reference is dropped.
    if (this.itemTexture != null) {
      this.itemTexture.release();
      this.itemTexture = null;
    }
    if (this.textureItem != null) {
      this.textureItem.release();
      this.textureItem = null;
    }
    if (this.titleItem != null) {
      this.titleItem.release();
      this.titleItem = null;
    }
    if (this.headItem != null) {
      this.headItem.release();
      this.headItem = null;
    }
  }

  /**
   * 表面を作り替える
   */
  private void releaseItems() {
    // When the data item is flagged changed, the caches are released so the next getter rebuilds
    // them, and the flag is cleared once.
    if (dataItem.changed) {
      resetMatrices();
      dataItem.changed = false;
    }
  }

  public Texture getItemTexture(Context context, Point2 size) {
    releaseItems();
    ItemTexture texture = this.itemTexture;
    // With a null size the cache is left alone and null is returned. With a timestamp of -1, no
    // texture is built and null is returned, and the next call tries again.
    if (texture == null && size != null) {
      if (this.dataItem.timestamp != -1L) {
        texture = new ItemTexture(context, size, this.dataItem);
        // The texture is parented to this sprite; onSurfaceDestroyed detaches it again.
        texture.setParent(this);
      }
      this.itemTexture = texture;
    }
    return texture;
  }

  /**
   * 座標を取得する
   *
   * @return the position
   */
  public Point3 getPosition() {
    return this.position;
  }

  public void applyPosition(int time) {
    applyPosition(time, null);
  }

  public void applyPosition(int time, Interpolator interpolator) {
    // Key frame 0 takes the current position at time 0 and key frame 1 takes the target at the
    // given time. Example: current (0,0,0), target (100,0,0) and time 300 animate x from 0 to 100
    // by key frame time 300.
    this.rootNode.reset();

    // impt: convert positions to values
    MotionUtils.packPoint(this.position, this.positionValues);
    MotionUtils.packPoint(this.targetPosition, this.targetPositionValues);
    this.positionSequence.setKeyFrame(0, 0L, this.positionValues);
    this.positionSequence.setKeyFrame(1, time, this.targetPositionValues);
    // A null interpolator, as passed by applyPosition(int), is handed to the sequence unchanged.
    this.positionSequence.setInterpolator(interpolator);
    this.rootNode.cancel();
  }

  public void onRotationChanged(PropertyAnimation animation) {
    // Acts only while overrideNode exists and the track's property is 2; the track then writes
    // into rotationValues, which update copies into rotation.
    if (this.overrideNode != null) {
      switch (animation.getProperty()) {
        case 2:
          this.overrideNode.addAnimation(animation, this.rotationValues);
          break;
        default:
          break;
      }
    }
  }

  public void onSurfaceDestroyed(Renderer renderer) {
    // Drops every cached reference without calling release, unlike resetMatrices; the getters
    // build new ones on the next request.
    if (this.itemTexture != null) {
      this.itemTexture.setParent((BasicItem) null);
    }
    this.itemTexture = null;
    this.titleItem = null;
    this.textureItem = null;
    this.headItem = null;
  }

  /**
   * DataItemを設定する
   *
   * @param dataItem
   *            the dataItem to set
   */
  public void setDataItem(DataItem dataItem) {
    // markNotReady runs before the null check, so even a rejected call leaves the sprite marked
    // not ready.
    super.markNotReady();
    if (dataItem == null) {
      throw new IllegalArgumentException(
          "Cannot create a displayitem from a null DataItem.");
    }
    this.dataItem = dataItem;
  }

  @Override
  public boolean update(long time) {
    boolean changed = false;
    // Uses |= rather than ||, so the overlay is still advanced when the base class has already
    // reported a change.
    changed |= super.update(time);
    if (this.overlay != null) {
      changed |= this.overlay.update(time);
    }
    // Copies the animated arrays into the objects the getters return; this has to follow the
    // animation steps above to see this frame's values.
    MotionUtils.unpackPoint(this.positionValues, this.position);
    MotionUtils.unpackPoint(this.rotationValues, this.rotation);
    MotionUtils.unpackQuad(this.colorValues, this.color);
    return changed;
  }

  /**
   * 相対座標を取得する
   *
   * @return the targetPosition
   */
  public Point3 getTargetPosition() {
    return this.targetPosition;
  }

  public void applyRotation(int time) {
    applyRotation(time, null);
  }

  public void applyRotation(int time, Interpolator interpolator) {
    // Follows the same scheme as applyPosition: the current rotation at time 0 and the target
    // rotation at the given time.
    this.rootNode.reset();
    MotionUtils.packPoint(this.rotation, this.rotationValues);
    MotionUtils.packPoint(this.targetRotation, this.targetRotationValues);
    this.rotationSequence.setKeyFrame(0, 0L, this.rotationValues);
    this.rotationSequence.setKeyFrame(1, time, this.targetRotationValues);
    this.rotationSequence.setInterpolator(interpolator);
    this.rootNode.cancel();
  }

  public void onPositionChanged(PropertyAnimation animation) {
    // Uses the same gate as onRotationChanged, but the track writes into positionValues.
    if (this.overrideNode != null) {
      switch (animation.getProperty()) {
        case 2:
          this.overrideNode.addAnimation(animation, this.positionValues);
          break;
        default:
          break;
      }
    }
  }

  /**
   * カラーを取得する
   *
   * @return the color
   */
  public ColorState getColorState() {
    return this.color;
  }

  public void onColorChanged(PropertyAnimation animation) {
    // Needs the overlay from getOverlay; while it is null, color tracks are ignored.
    if (this.overlay != null) {
      switch (animation.getProperty()) {
        case 0:
          this.overlay.addAnimation(animation, this.colorValues);
          break;
        default:
          break;
      }
    }
  }

  /**
   * 回転を取得する
   *
   * @return the targetRotation
   */
  public Point3 getTargetRotation() {
    return this.targetRotation;
  }

  @Override
  public void resetState() {
    super.resetState();
    resetMatrices();
    // Positions, rotations and their targets go back to zero, as do the arrays behind them.
    this.position.set(0.0f, 0.0f, 0.0f);
    this.targetPosition.set(0.0f, 0.0f, 0.0f);
    this.rotation.set(0.0f, 0.0f, 0.0f);
    this.targetRotation.set(0.0f, 0.0f, 0.0f);
    this.color.set(0.0f, 0.0f, 0.0f, 0.0f);
    this.positionValues[0] = 0.0f;
    this.positionValues[1] = 0.0f;
    this.positionValues[2] = 0.0f;
    this.targetPositionValues[0] = 0.0f;
    this.targetPositionValues[1] = 0.0f;
    this.targetPositionValues[2] = 0.0f;
    this.rotationValues[0] = 0.0f;
    this.rotationValues[1] = 0.0f;
    this.rotationValues[2] = 0.0f;
    this.targetRotationValues[0] = 0.0f;
    this.targetRotationValues[1] = 0.0f;
    this.targetRotationValues[2] = 0.0f;
    // The color array returns to opaque white, so the next update turns color from all zeros back
    // to white.
    this.colorValues[0] = 1.0f;
    this.colorValues[1] = 1.0f;
    this.colorValues[2] = 1.0f;
    this.colorValues[3] = 1.0f;
    // Every key frame returns to time 0, so each sequence starts and ends at the same instant.
    this.positionSequence.setKeyFrame(0, 0L, this.positionValues);
    this.positionSequence.setKeyFrame(1, 0L, this.targetPositionValues);
    this.rotationSequence.setKeyFrame(0, 0L, this.rotationValues);
    this.rotationSequence.setKeyFrame(1, 0L, this.targetRotationValues);
    this.colorSequence.setKeyFrame(0, 0L, this.colorValues);
    this.colorSequence.setKeyFrame(1, 0L, this.colorValues);

    // After this, setDataItem must run before any texture or facet getter, because they all read
    // dataItem.
    this.dataItem = null;
    this.overlay = null;
  }

  public Point3 getRotation() {
    return this.rotation;
  }

  /**
   * 座標の設定
   */
  public void resetPosition() {
    // Re-applies with a duration of 0, so both position key frames sit at time 0.
    applyPosition(0);
  }

  public void resetRotation() {
    applyRotation(0);
  }

  public Facet getTextureItem() {
    releaseItems();
    Facet matrixItem = this.textureItem;
    // A facet is built only when the timestamp is not -1 and the category is non-null; otherwise
    // null is returned and the next call tries again.
    if (matrixItem == null) {
      if (this.dataItem.timestamp != -1L
          && this.dataItem.category != null) {
        ScreenLayout layout = ScreenLayout.getInstance();
        // The category and author facets use paint A, and the series facet uses paint B.
        matrixItem = new Facet(this.dataItem.category, layout.getPaintA());
      }
      this.textureItem = matrixItem;
    }
    return matrixItem;
  }

  public Facet getHeadItem() {
    releaseItems();
    Facet matrixItem = this.headItem;
    if (matrixItem == null) {
      if (this.dataItem.timestamp != -1L
          && this.dataItem.author != null) {
        ScreenLayout layout = ScreenLayout.getInstance();
        matrixItem = new Facet(this.dataItem.author, layout.getPaintA());
      }
      this.headItem = matrixItem;
    }
    return matrixItem;
  }

  public Facet getTitleItem() {
    // Example: with changed set, this call releases all four caches and clears the flag, so a
    // following getHeadItem finds headItem null and rebuilds it as well.
    releaseItems();
    Facet matrixItem = this.titleItem;
    if (matrixItem == null) {
      if (this.dataItem.timestamp != -1L
          && this.dataItem.series != null) {
        ScreenLayout layout = ScreenLayout.getInstance();
        matrixItem = new Facet(this.dataItem.series, layout.getPaintB());
      }
      this.titleItem = matrixItem;
    }
    return matrixItem;
  }

  /**
   * アニメーションコントローラ
   *
   * @return the overlay
   */
  public AnimationController getOverlay() {
    // Created on first request and kept until clearOverlay or resetState; update advances it only
    // while it exists.
    if (this.overlay == null) {
      this.overlay = new AnimationController();
    }
    return this.overlay;
  }

  public void clearOverlay() {
    this.overlay = null;
  }

  @Override
  public void onRelease() {
  }

  /** Tint the item is drawn with; the list and grid animate the color toward it. */
  private final ColorState targetColor = new ColorState(1.0f, 1.0f, 1.0f, 1.0f);

  /** Size of the item box in pixels (x width, y height). */
  private final Point3 size = new Point3();

  /** Fade factor set by the renderer each frame, 1 when fully inside the view. */
  private float fade = 1.0f;

  /**
   * Written by setFocus and read by isSelected; false until setFocus is first called.
   */
  private boolean focused;

  public ColorState getTargetColor() {
    return this.targetColor;
  }

  public Point3 getSize() {
    return this.size;
  }

  /**
   * Point the item is drawn around: its current position.
   */
  public Point3 getCenter() {
    return getPosition();
  }

  /**
   * Point the item's labels are drawn from: its current position.
   */
  public Point3 getOrigin() {
    return getPosition();
  }

  /**
   * Extra displacement drawn on top of the position.
   */
  public Point3 getOffset() {
    return getTranslation();
  }

  public void setFade(float fade) {
    this.fade = fade;
  }

  public float getFadeProgress() {
    return this.fade;
  }

  /**
   * The second flag is not read; the renderer passes it as the inverse of the first.
   */
  public void setFocus(boolean focused, boolean animate) {
    this.focused = focused;
  }

  public boolean isSelected() {
    return this.focused;
  }

  public Texture resolveTexture(Context context, Point2 size) {
    return getItemTexture(context, size);
  }

  /** True from creation until the grid first places the item (grideye.Scene3DView). */
  private boolean loaded = true;

  /**
   * Nothing in this class sets it back to true, not even resetState.
   */
  public boolean isLoaded() {
    return this.loaded;
  }

  public void finishLoad() {
    this.loaded = false;
  }

  /**
   * Adds a track to the controller the item is attached to: position tracks (2) drive the drawn
   * position, the others the base item's values.
   */
  public void addAnimation(PropertyAnimation track) {
    // Property 2 tracks go to the override node through onPositionChanged and are ignored while it
    // is null; every other track goes to addTrack.
    if (track.getProperty() == 2) {
      onPositionChanged(track);
    } else {
      addTrack(track);
    }
  }
}
