/*
 * Base for sprites that run a four-track animation on top of SpriteSettings and turn its output
 * into a render transform and alpha. reset builds the translate, rotate, scale and alpha
 * sequences, each with a State and a Delta key frame, and setKeyFrames gives them durations and
 * interpolators. update advances the controller and writes a Y rotation pivoted on the point in
 * scaleState, plus the alpha, into the LayerProperties renderer. Zoom goes separately through
 * scaler and progressListener. Subclasses supply the abstract content and lifecycle methods and
 * override the empty hooks they need.
 */
package jp.co.welrirel.exapps.deskapp.drawing;

import android.content.Context;
import jp.co.welrirel.animation.Animated;
import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Interpolator;
import jp.co.welrirel.animation.KeyFrameSequence;
import jp.co.welrirel.animation.LayerProperties;
import jp.co.welrirel.animation.Matrix4;
import jp.co.welrirel.animation.PropertyAnimation;
import jp.co.welrirel.animation.Waypoint;
import jp.co.welrirel.graphics.scene.AlphaProvider;
import jp.co.welrirel.graphics.scene.Camera2;
import jp.co.welrirel.graphics.scene.Renderer;
import jp.co.welrirel.graphics.scene.SpriteSettings;

public abstract class BasicSprite extends SpriteSettings implements Animated   {

  private static final String TAG = "BasicSprite";
  
  public final static int WIDTH = 400;
  public final static int HEIGHT = 400;
  
  /**
   * Bounds for zoomBy, which clamps results into 0 to 6.
   */
  private static final float MIN_ZOOM = 0.0f;
  private static final float MAX_ZOOM = 6.0f;
  public static final int DURATION = 2000;
  
  /**
   * Created in the constructor and kept for the sprite's life; reset clears its tracks and
   * waypoints instead of replacing it.
   */
  private AnimationController animationSet;
  /**
   * Must be set before update, which reads its transform and writes its alpha. setRenderer ignores
   * null, so once set it stays non-null.
   */
  protected LayerProperties renderer;

  public StateListener stateListener;
  protected ProgressListener progressListener;
  protected FrameListener frameListener;

  /**
   * Receives zoom targets from setScale. It has no default, so it must be assigned before
   * setScale, setScaleAnimated or zoomBy run.
   */
  public Camera2 scaler;
  
  /**
   * Current zoom factor. zoomBy adds to it and clamps; setScale overwrites it unchecked.
   */
  private float scale;

  /**
   * Null until reset builds them, so setKeyFrames needs reset to have run first.
   */
  private KeyFrameSequence translateAnim;
  private KeyFrameSequence rotateAnim;
  private KeyFrameSequence alphaAnim;
  private KeyFrameSequence scaleAnim;

  /**
   * Optional transform multiplied in before this sprite's own pivot and rotation in update.
   */
  private LayerProperties parentTransform = null;
  /**
   * Only index 1 is read, and only while mirrored, as an offset taken off the Y angle.
   */
  private float[] baseOffset = null;
  private boolean mirrored = false;
  private boolean finished = false;

  /**
   * Each pair is the start (State) and end (Delta) key of one track. update reads rotateState[1]
   * as the Y angle, scaleState as the pivot point and alphaState[0] as the alpha.
   */
  public float[] translateState = new float[3];
  public float[] translateDelta = new float[3];

  public float[] rotateState = new float[3];
  public float[] rotateDelta = new float[3];
  
  public float[] scaleState = new float[3];
  public float[] scaleDelta = new float[3];

  public float[] alphaState = new float[4];
  public float[] alphaDelta = new float[4];

  /** The sprite that owns this one; dropped on release. */
  protected SpriteSettings owner;
  /** When set, update takes the alpha from here instead of the alpha track. */
  private AlphaProvider alphaSource;
  private String name;

  /**
   * Only creates the controller; the tracks come from reset.
   */
  public BasicSprite(Context context, Renderer r, SpriteSettings setting) {
    super(context, r, setting);
    animationSet = new AnimationController();
  }

  @Override
  public AnimationController getTimeline() {
    return animationSet;
  }

  /**
   * Drops owner and the inherited parent reference, but keeps the controller and renderer.
   */
  @Override
  public void release() {  
	  owner = null;
	  parent = null;
  }

  @Override
  public abstract void dispose();

  @Override
  public void reset() {

    animationSet.resetTracks();
    animationSet.clearWaypoints();

    scaleAnim = new KeyFrameSequence(3);
    scaleAnim.addKeyFrame(0, scaleState);
    scaleAnim.addKeyFrame(0, scaleDelta);
    animationSet.addAnimation(new PropertyAnimation(scaleAnim,
    		2), scaleState);

    rotateAnim = new KeyFrameSequence(3);
    rotateAnim.addKeyFrame(0, rotateState);
    rotateAnim.addKeyFrame(0, rotateDelta);
    animationSet.addAnimation(new PropertyAnimation(rotateAnim,
    		3), rotateState);

    translateAnim = new KeyFrameSequence(3);
    translateAnim.addKeyFrame(0, translateState);
    translateAnim.addKeyFrame(0, translateDelta);
    animationSet.addAnimation(new PropertyAnimation(translateAnim,
    		2), translateState);

    alphaAnim = new KeyFrameSequence(4);
    alphaAnim.addKeyFrame(0, alphaState);
    alphaAnim.addKeyFrame(0, alphaDelta);
    animationSet.addAnimation(new PropertyAnimation(alphaAnim,
    		0), alphaState);
  }

  public abstract int resolveIndex(int selectedIndex, int focusIndex);

  public abstract float getDuration();

  public abstract void onScaleChanged(float scale);

  /**
   * Always reports progress, unlike setScale with animated false.
   */
  public void setScaleAnimated(float scale) {
    setScale(scale, true);
  }

  // 現在値に加算し、範囲内に収めて設定する
  public void zoomBy(float delta) {
    // Adds delta and clamps to the zoom range, then animates. E.g. 5.5 + 1 gives 6, 0.5 - 1 gives
    // 0, and a sum of exactly 0 or 6 lands in the matching bound branch unchanged.
    float value = scale + delta;
    if (value > MIN_ZOOM && value < MAX_ZOOM) {
      scale = value;
    } else if (value <= MIN_ZOOM) {
      scale = MIN_ZOOM;
    } else {
      scale = MAX_ZOOM;
    }
    setScaleAnimated(scale);
  }
  
  /**
   * Only forwards visibility; with no progress listener the call does nothing.
   */
  public void setProgressFlag(boolean shown) {
    if (progressListener != null) {
      progressListener.onVisibilityChanged(shown);
    }
  }

  // Z軸方向のスケール変化
  public void setScale(float scale, boolean animated) {
    // Stores scale with no range check and asks scaler to move its Z target with duration 500.
    // Progress is reported only when animated is true and a listener is set.
    this.scale = scale;
    scaler.animateTargetZ(this.scale, 500L, null);
    if (animated && progressListener != null) {
      progressListener.onProgressChanged(this.scale);
    }
  }

  public void setKeyFrames(int positionDuration, Interpolator pi, int rotationDuration,
		  Interpolator ri, int scaleDuration, Interpolator si, int colorDuration, Interpolator ci) {
    // Unlike BasicItem.setTrackKeys nothing is repacked: the State and Delta arrays are used as
    // they stand, so they must hold the wanted start and end values first.
    animationSet.reset();

    translateAnim.setKeyFrame(0, 0, translateState);
    translateAnim.setKeyFrame(1, positionDuration,  translateDelta);
    translateAnim.setInterpolator(pi);

    rotateAnim.setKeyFrame(0, 0, rotateState);
    rotateAnim.setKeyFrame(1, rotationDuration, rotateDelta);
    rotateAnim.setInterpolator(ri);

    scaleAnim.setKeyFrame(0, 0, scaleState);
    scaleAnim.setKeyFrame(1, scaleDuration, scaleDelta);
    scaleAnim.setInterpolator(si);

    alphaAnim.setKeyFrame(0, 0, alphaState);
    alphaAnim.setKeyFrame(1, colorDuration, alphaDelta);
    alphaAnim.setInterpolator(ci);

    animationSet.cancel();
  }

  public void setMirrored(boolean mirrored) {
    this.mirrored = mirrored;
  }
  
  public boolean isMirrored() {
    return mirrored;
  }

  public void finish() {
    finished = true;
  }

  protected void clearFinished() {
    finished = false;
  }

  public boolean isFinished() {
    return finished;
  }

  public void setRenderer(LayerProperties renderer) {
    // A null argument leaves the current renderer in place.
    if (renderer != null) {
      this.renderer = renderer;
    }
  }

  public LayerProperties getRenderer() {
    return renderer;
  }

  public abstract void setFrame(int displayFrame);
  public abstract void setAttribute(int name, Object value);
  public abstract void setLevel(int level);

  public abstract ListItem getBehavior();
  public abstract int getState();
  public abstract boolean isRunning();
  public abstract void start2();
  public abstract void stop();
  public abstract void refresh();

  public abstract void prepare();
  public abstract void cancel();
  
  public void setBaseOffset(float[] positions) {
    baseOffset = positions;
  }
  
  @Override
  public void setAlphaAnimated(){}
  
  @Override
  public boolean update(long timer) {
    // Advances the controller, then rebuilds the transform from identity each frame. The order is
    // parent transform, translate to the scaleState point, rotate about Y, then translate back, so
    // the rotation pivots on that point. The angle is rotateState[1], less baseOffset[1] when
    // mirrored with an offset set; e.g. 30 and 10 give 20. Returns whether the controller still
    // runs.
    boolean running = animationSet.update(timer);

    Matrix4 tx = renderer.getTransform();

    // Y軸回転の角度
    float angle = 0;

    if ((mirrored && (baseOffset != null))) {
      angle =  rotateState[1] - baseOffset[1];
     } else {
      angle = rotateState[1];
     }
    
    tx.setIdentity();

    if (parentTransform != null) {
      tx.multiplyBy(parentTransform.getTransform());
    }

    float sx = 0.0f;
    float sy = 0.0f;
    float sz = 0.0f;
    
    tx.translate(sx = scaleState[0], sy = scaleState[1], sz= scaleState[2]); 
    tx.rotate(angle, 0.0f, 1.0f, 0.0f);
    tx.translate(-sx, -sy, -sz);

    // An alpha provider overrides the track, and its value is also written into both alpha keys at
    // index 0 so the track holds it. Alpha 0.5 becomes (int) 127.5, i.e. 127 on the 0 to 255
    // scale.
    float value = alphaState[0];
    if (alphaSource != null) {
      value = alphaSource.getAlpha(this);
      alphaState[0] = value;
      alphaDelta[0] = value;
    }
    renderer.setAlpha((int) (value * 255.0f));
    
    return running;
  }

  public void setFrameListener(FrameListener frameListener) {
    this.frameListener = frameListener;
  }

  public void setProgressListener(ProgressListener progressListener) {
    this.progressListener = progressListener;
  }

  public void setStateListener(StateListener stateListener) {
    this.stateListener = stateListener;
  }

  public void setParentTransform(LayerProperties parentTransform) {
    this.parentTransform = parentTransform;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setAlphaProvider(AlphaProvider alphaSource) {
    this.alphaSource = alphaSource;
  }

  public boolean isAnimating() {
    // True while the controller reports any running animation.
    return animationSet.getRunningCount() > 0;
  }

  @Override
  public void start() {
    animationSet.start();
  }

  /** Hooks for the pages; each page overrides the ones it handles. */
  public void clear() {
  }

  public void resetState() {
  }

  public void setProgress(float progress) {
  }

  public void reset2() {
  }

  public void finishDrag() {
  }

  public void onActiveSpriteChanged(BasicSprite active) {
  }

  /**
   * Default reports no hit as -1.
   */
  public int selectAt(int rawX, int rawY) {
    return -1;
  }

  public void onPostLayout() {
  }

  /**
   * Default leaves the scroll unhandled.
   */
  public boolean handleScroll(Renderer renderer, float delta) {
    return false;
  }

  /**
   * Waypoints go onto the controller and are cleared by the next reset.
   */
  public void addAnimation(Waypoint waypoint) {
    animationSet.addWaypoint(waypoint);
  }

  /**
   * Track access from Animated has no effect here: getTrack returns null, addTrack and removeTrack
   * do nothing, and getTrackCount is 0.
   */
  @Override
  public PropertyAnimation getTrack(int property) {
    return null;
  }

  @Override
  public void addTrack(PropertyAnimation track) {
  }

  @Override
  public void removeTrack(PropertyAnimation track) {
  }
  
  @Override
  public int getTrackCount(){
	  return 0;
  }

	@Override
	public void attach(AnimationController rootNode) {
	}

}
