/*
 * Holds a drawable item's transform and color as plain state objects and drives them through four
 * two-key-frame tracks on an AnimationController. reset builds the tracks. setTrackKeys,
 * setTransform and setKeyFrame copy the state objects into float arrays used as each track's start
 * and end keys. update advances the controller and copies the animated arrays back into position,
 * rotationAxis, rotationPivot and colorOffset. Once attach installs an override controller, update
 * stops advancing the own one and addTrack routes external tracks onto the same arrays.
 */
package jp.co.welrirel.exapps.deskapp.drawing;

import jp.co.welrirel.animation.Animated;
import jp.co.welrirel.animation.AnimationController;
import jp.co.welrirel.animation.Interpolator;
import jp.co.welrirel.animation.KeyFrameSequence;
import jp.co.welrirel.animation.MotionUtils;
import jp.co.welrirel.animation.PropertyAnimation;
import jp.co.welrirel.graphics.scene.ColorState;
import jp.co.welrirel.graphics.scene.Point3;
import jp.co.welrirel.graphics.scene.Vector3;

public class BasicItem implements Animated {
  private static final String TAG = "BasicItem";

  /**
   * Own controller, replaced by reset; update advances it only while overrideNode is null.
   */
  protected AnimationController rootNode;
  /**
   * Controller supplied through attach and returned by getTimeline. While set, it replaces
   * rootNode for update, and resetState sets it back to null.
   */
  protected AnimationController overrideNode;
  
  protected static final float DEFAULT_SCALE = 0.2f;
  
  // 基本状態フラグ
  private boolean enabled; //false
  private boolean pressed; // false
  
  // フラグ
  private boolean interactive = true;
  
  /**
   * Set to 1 by moveTo and resetState and read through getScale; it is not packed into any track.
   */
  private float scale = 1.0f;
  
  // 基キーフレームの参照
  private Point3 translation = new Point3();
  /**
   * position is the start key of the position track and translation its end. update writes the
   * animated value back only into position, so translation keeps the target.
   */
  private Point3 position = new Point3();

  /**
   * The other pairs, start to end, are rotationPivot to rotation, rotationAxis to scaleVector and
   * colorOffset to color. As with position, update writes back only the start objects.
   */
  private Vector3 scaleVector = new Vector3(1.0f, 1.0f, 1.0f);
  private Vector3 rotationAxis = new Vector3(1.0f, 1.0f, 1.0f);
  private Point3 rotation = new Point3();
  private Point3 rotationPivot = new Point3();
  private ColorState color = new ColorState(1.0f, 1.0f, 1.0f, 1.0f);
  /**
   * Separate from color.alpha, which getColorAlpha and setColorAlpha reach; this value goes into
   * no track.
   */
  private float alpha = 1.0f;
  private ColorState colorOffset = new ColorState(1.0f, 1.0f, 1.0f, 0.0f);

  /**
   * Each sequence has exactly two key frames: index 0 at time 0, and index 1 whose time acts as
   * the track's duration.
   */
  private KeyFrameSequence positionTrack;
  private KeyFrameSequence scaleTrack;
  private KeyFrameSequence rotationTrack;
  private KeyFrameSequence colorTrack;

  /**
   * Dropped by resetState, so a callback must be set again after a state reset.
   */
  private ItemCallback callback;

  /**
   * Buffers the tracks are built from and animate into. The pack calls refill them from the state
   * objects, and the unpack calls in update read them back.
   */
  private float[] positionValues = new float[3];
  private float[] translationValues = new float[3];
  private float[] rotationAxisValues = new float[3];
  private float[] scaleValues = new float[3];
  private float[] rotationValues = new float[3];
  private float[] pivotValues = new float[3];

  private float[] colorOffsetValues = new float[4];
  private float[] colorValues = new float[4];

  //保留
  private boolean pendingUpdate = true;
  /**
   * Read back through isLocked and cleared by resetState.
   */
  private boolean locked = false;
  
  /**
   * False from the start of resetState until its last step, and after markNotReady. The
   * constructor's reset alone leaves it false.
   */
  private boolean ready = false;

  /**
   * Builds the tracks at once; the field initializers above have already created every state
   * object and array the pack calls need.
   */
  public BasicItem() {
    reset();
  }

  public Point3 getTranslation() {
    return translation;
  }
  
  public Vector3 getRotationAxis() {
      return rotationAxis;
  }
  
  public Vector3 getScaleVector(){
	     return scaleVector;
  }
  
  public Point3 getRotation() {
	return rotation;
  }
  
  public Point3 getRotationPivot() {
	return rotationPivot;
  }
  
  public ColorState getColor() {
      return color;
  }
  
  public float getColorAlpha() {
	  return color.alpha;
  }
  
  public void setColorAlpha(float value) {
	  color.alpha = value;
  }
  
  public float getAlpha() {
	return alpha;
  }
  
  public void setAlpha(float value) {
	alpha = value;
  }

  public ColorState getColorOffset() {
      return colorOffset;
  }
  
  public void markNotReady() {
	  ready = false;
  }
  
  public boolean isReady(){
	  return ready;
  }
  
  public boolean isAnimating(){
	  return false;
  }
  
  public void onTick(){
  }

  /** Called when the item's texture has been released. */
  public void onRelease() {
  }
  
  /**
   * Null until attach has run.
   */
  @Override
  public AnimationController getTimeline() {
	  return overrideNode;
  }


  /**
   * Replaces the controller and creates all four sequences, with both key frames at time 0 and
   * seeded from the current state objects. The property codes given here are 2 position, 3
   * rotation, 0 color and 4 scale. They match the ones addTrack routes on, so an override track
   * with the same code drives the same array.
   */
  @Override
  public void reset() {
	rootNode = new AnimationController();

    MotionUtils.packPoint(position, positionValues);
    MotionUtils.packPoint(translation, translationValues);

    MotionUtils.packPoint(rotationPivot, rotationValues);
    MotionUtils.packPoint(rotation, pivotValues);
    MotionUtils.packVector(rotationAxis, rotationAxisValues);
    
    MotionUtils.packVector(scaleVector, scaleValues);

    MotionUtils.packQuad(colorOffset, colorOffsetValues);
    MotionUtils.packQuad(color, colorValues);

    positionTrack = new KeyFrameSequence(3);
    positionTrack.addKeyFrame(0, positionValues);
    positionTrack.addKeyFrame(0, translationValues);
    rootNode.addAnimation(new PropertyAnimation(positionTrack,
    		2), positionValues);

    rotationTrack = new KeyFrameSequence(3);
    rotationTrack.addKeyFrame(0, rotationValues);
    rotationTrack.addKeyFrame(0, pivotValues);
    rootNode.addAnimation(new PropertyAnimation(rotationTrack,
    		3), rotationValues);

    colorTrack = new KeyFrameSequence(4);
    colorTrack.addKeyFrame(0, colorOffsetValues);
    colorTrack.addKeyFrame(0, colorValues);
    rootNode.addAnimation(new PropertyAnimation(colorTrack,
    		0), colorOffsetValues);

    scaleTrack = new KeyFrameSequence(3);
    scaleTrack.addKeyFrame(0, rotationAxisValues);
	scaleTrack.addKeyFrame(0, scaleValues);
	rootNode.addAnimation(new PropertyAnimation(scaleTrack,
	    	4),rotationAxisValues);
  }

  // 全状態を初期値に戻す
  public void resetState() {
    // Needs reset to have created rootNode and the sequences, because it rewrites key frames in
    // place instead of recreating them. Defaults here mirror the field initializers.
    enabled = false;
    pressed = false;
    callback = null;
    interactive = true;
    scale = 1.0f;
    position.set(0.0f, 0.0f, 0.0f);
    translation.set(0.0f, 0.0f, 0.0f);
    rotationAxis.set(1.0f, 1.0f, 1.0f);
    scaleVector.set(1.0f, 1.0f, 1.0f);
    rotationPivot.set(0.0f, 0.0f, 0.0f);
    rotation.set(0.0f, 0.0f, 0.0f);
    colorOffset.set(1.0f, 1.0f, 1.0f, 0.0f);
    color.set(1.0f, 1.0f, 1.0f, 1.0f);
    alpha = 1.0f;
    overrideNode = null;
    pendingUpdate = true;
    locked = false;
    ready = false;
    // The controller is reset before the arrays are repacked, and every key 1 returns to time 0.
    rootNode.reset();

    MotionUtils.packPoint(position, positionValues);
    MotionUtils.packPoint(translation, translationValues);
    MotionUtils.packPoint(rotationPivot, rotationValues);
    MotionUtils.packPoint(rotation, pivotValues);
    MotionUtils.packVector(rotationAxis, rotationAxisValues);
    MotionUtils.packVector(scaleVector, scaleValues);
    MotionUtils.packQuad(colorOffset, colorOffsetValues);
    MotionUtils.packQuad(color, colorValues);

    positionTrack.setKeyFrame(0, 0, positionValues);
    positionTrack.setKeyFrame(1, 0, translationValues);
    rotationTrack.setKeyFrame(0, 0, rotationValues);
    rotationTrack.setKeyFrame(1, 0, pivotValues);
    colorTrack.setKeyFrame(0, 0, colorOffsetValues);
    colorTrack.setKeyFrame(1, 0, colorValues);
    scaleTrack.setKeyFrame(0, 0, rotationAxisValues);
    scaleTrack.setKeyFrame(1, 0, scaleValues);
    ready = true;
  }

  /**
   * Repacks every track from the current state with all four durations 0 and no interpolators.
   */
  public void resetTransform() {
    setTransform(0, 0, 0, 0);
  }

  public Point3 getPosition() {
    return position;
  }

  public int getNodeCount(){
	  return rootNode.getState();
  }

  public boolean isLocked() {
    return locked;
  }

  public boolean isPendingUpdate() {
    return pendingUpdate;
  }
  
  public void clearPendingUpdate() {
    pendingUpdate = false;
  }

  public void unlock() {
    locked = false;
  }

  public void lock() {
    locked = true;
  }
  
  protected void setScale(float value){
    this.scale = value;
  }
  
  /**
   * Delegates with no interpolator. clearFrameValue passes a duration of 0, e.g.
   * clearFrameValue(2) puts position key 1 at time 0.
   */
  public void setFrameValue(int position, int value) {
    setKeyFrame(position, value, null);
  }

  public void clearFrameValue(int track) {
    setFrameValue(track, 0);
  }

  /**
   * setTrackKeys with null interpolators. moveTo passes 500 for all four.
   */
  public void setTransform(int positionTime, int rotationTime, int rotationAxisTime, int alphaTime) {
    setTrackKeys(positionTime, null,
    		rotationTime, null,
    		rotationAxisTime, null,
    		alphaTime, null);
  }

  /**
   * Sets one track's duration and interpolator while keeping durations for the others. For codes
   * 2, 3, 4 and 0 the chosen track is repacked from its state objects. The others are not repacked
   * and keep the durations MotionUtils.estimateDuration derives from their current keys. Any other
   * code repacks nothing and uses only estimates. E.g. setKeyFrame(3, 250, ip) puts rotation key 1
   * at time 250 with interpolator ip.
   */
  public void setKeyFrame(int track, int value, Interpolator interpolator) {
    // The controller is reset before the keys change and cancelled after, the same bracket
    // setTrackKeys uses.
    rootNode.reset();

    // Each estimate uses the track's own first key value, its start and end arrays and its current
    // key 1 time.
    long duration = MotionUtils.estimateDuration(positionTrack.getKeyFrameValue(0), positionValues,
        translationValues, positionTrack.getKeyFrameTime(1));
    long keepDuration = duration;
    duration = MotionUtils.estimateDuration(rotationTrack.getKeyFrameValue(0), rotationValues,
        pivotValues, rotationTrack.getKeyFrameTime(1));
    long keepRotationDuration = duration;
    
    duration = MotionUtils.estimateDuration(scaleTrack.getKeyFrameValue(0), rotationAxisValues,
	        scaleValues, scaleTrack.getKeyFrameTime(1));
	long keepTransformDuration = duration;
    
    duration = MotionUtils.estimateDuration(colorTrack.getKeyFrameValue(0), colorOffsetValues,
        colorValues, colorTrack.getKeyFrameTime(1));
    long keepAlphaDuration = duration;

    // Codes match those in reset and addTrack.
    switch (track) {
    case 2:
      keepDuration = value;
      MotionUtils.packPoint(position, positionValues);
      MotionUtils.packPoint(translation, translationValues);

      positionTrack.setInterpolator(interpolator);
      break;

    case 3:
      keepRotationDuration = value;
      MotionUtils.packPoint(rotationPivot, rotationValues);
      MotionUtils.packPoint(rotation, pivotValues);

      rotationTrack.setInterpolator(interpolator);
      break;
      
    case 4:
  	      keepTransformDuration = value;
  	      MotionUtils.packVector(rotationAxis, rotationAxisValues);
  	      MotionUtils.packVector(scaleVector, scaleValues);

  	      scaleTrack.setInterpolator(interpolator);
  	      break;

    case 0:
      keepAlphaDuration = value;
      MotionUtils.packQuad(colorOffset, colorOffsetValues);
      MotionUtils.packQuad(color, colorValues);

      colorTrack.setInterpolator(interpolator);
      break;
    }

    positionTrack.setKeyFrame(0, 0, positionValues);
    positionTrack.setKeyFrame(1, keepDuration, translationValues);
    rotationTrack.setKeyFrame(0, 0, rotationValues);
    rotationTrack.setKeyFrame(1, keepRotationDuration, pivotValues);
    
    scaleTrack.setKeyFrame(0, 0, rotationAxisValues);
	scaleTrack.setKeyFrame(1, keepTransformDuration, scaleValues);
	
    colorTrack.setKeyFrame(0, 0, colorOffsetValues);
    colorTrack.setKeyFrame(1, keepAlphaDuration, colorValues);

    rootNode.cancel();
  }

  /**
   * Repacks all four tracks from the state objects and gives each its own duration and
   * interpolator. pt and pi go to position, rt and ri to rotation, rat and rai to the
   * rotationAxis-to-scaleVector track, and ct and ci to color.
   */
  public void setTrackKeys(int pt, Interpolator pi, int rt, Interpolator ri,
		  int rat, Interpolator rai, int ct, Interpolator ci) {
    rootNode.reset();

    MotionUtils.packPoint(position, positionValues);
    MotionUtils.packPoint(translation, translationValues);

    positionTrack.setKeyFrame(0, 0, positionValues);
    positionTrack.setKeyFrame(1, pt, translationValues);
    positionTrack.setInterpolator(pi);

    MotionUtils.packPoint(rotationPivot, rotationValues);
    MotionUtils.packPoint(rotation, pivotValues);

    rotationTrack.setKeyFrame(0, 0, rotationValues);
    rotationTrack.setKeyFrame(1, rt, pivotValues);
    rotationTrack.setInterpolator(ri);
    
    MotionUtils.packVector(rotationAxis, rotationAxisValues);
    MotionUtils.packVector(scaleVector, scaleValues);

    scaleTrack.setKeyFrame(0, 0, rotationAxisValues);
    scaleTrack.setKeyFrame(1, rat, scaleValues);
    scaleTrack.setInterpolator(rai);

    MotionUtils.packQuad(colorOffset, colorOffsetValues);
    MotionUtils.packQuad(color, colorValues);

    colorTrack.setKeyFrame(0, 0, colorOffsetValues);
    colorTrack.setKeyFrame(1, ct, colorValues);
    colorTrack.setInterpolator(ci);

    rootNode.cancel();
  }

  public void start() {
  }

  /**
   * From here on update skips rootNode.update and returns false until resetState clears the
   * override.
   */
  @Override
  public void attach(AnimationController rootNode) {
	overrideNode = rootNode;
  }

  @Override
  public void removeTrack(PropertyAnimation track) {
  }

  /**
   * Ignored until attach has set an override controller, and also ignored for property codes other
   * than 2, 3, 0 and 4.
   */
  @Override
  public void addTrack(PropertyAnimation track) {
	if ((overrideNode != null)){

     switch (track.getProperty()) {
     case 2:
    	 overrideNode.addAnimation(track, positionValues);
  	  break;
     case 3:
    	 overrideNode.addAnimation(track,  rotationValues);
  	  break;
     case 0:
    	 overrideNode.addAnimation(track, colorOffsetValues);
  	  break;
     case 4:
    	 overrideNode.addAnimation(track, rotationAxisValues);
  	  break;
     }
    }
  }
  
  @Override
  public int getTrackCount(){
	return 0;
  }
  
  @Override
  public void setAlphaAnimated(){}

  @Override
  public PropertyAnimation getTrack(int property) {
    return null;
  }

  public void setCallback(ItemCallback c) {
    callback = c;
  }
  
  public ItemCallback getCallback() {
    return callback;
  }

  
  /**
   * Copies the eight state objects from another item, then resetTransform repacks the tracks with
   * zero durations. scale, alpha, flags, callback and controllers are not copied.
   */
  public void copyFrom(BasicItem from){
	  
      getPosition().set(from.getPosition());
      getTranslation().set(from.getTranslation());
      getRotationPivot().set(from.getRotationPivot());
      getRotation().set(from.getRotation());
      getRotationAxis().set(from.getRotationAxis());
      getScaleVector().set(from.getScaleVector());
      getColorOffset().set(from.getColorOffset());
      
      getColor().set(from.getColor());
	  
      resetTransform();
  }

  
  /**
   * Returns the own controller's result, or false while an override controller is attached. The
   * unpacking runs in both cases, so arrays animated by either controller reach the state objects.
   */
  @Override
  public boolean update(long timer) {
	boolean result = false;
	if (overrideNode ==null) result = rootNode.update(timer);
      
      MotionUtils.unpackPoint(positionValues, position);
      
      MotionUtils.unpackVector(rotationAxisValues, rotationAxis);
      MotionUtils.unpackPoint(rotationValues, rotationPivot);
      
      MotionUtils.unpackQuad(colorOffsetValues, colorOffset);
      
      return result;
  }

  public boolean isInteractive() {
    return interactive;
  }
  
  public void setInteractive(boolean interactive) {
    this.interactive = interactive;
  }
  
  
  /**
   * onPressedChanged fires only on an actual change; setting true twice calls it once.
   */
  public void setPressed(boolean flag) {
	    if (pressed != flag) {
	      pressed = flag;
	      onPressedChanged();
	    }
	  }

	  protected void onPressedChanged() {
	  }

	  public boolean isPressed(){
		    return pressed;
	  }
      
	  protected void setEnabled(boolean value) {
	      enabled = value;
	  }
	  
	  public boolean isEnabled(){
      	return enabled;
	  }
	  
	  public void onAlphaChanged(float alpha2){
	  }

	  public float getScale(){
		  return scale;
	  }
	  
	  public void onScaleChanged(float scale) {

		    if (!isInteractive()) {
		    }
     }  
	  
	  /**
	   * Targets pt with duration 500 on every track. An interactive item starts from its current
	   * position. A non-interactive one first jumps to pt with z forced to -2.8, so it moves only
	   * along z. E.g. pt (1, 2, 0) takes a non-interactive item from (1, 2, -2.8) to (1, 2, 0).
	   */
	  public final void moveTo(Point3 pt) {

	    setScale(1.0f);
	    Point3 p = getPosition();
	    Point3 tkp = getTranslation();
	    
	    if (!isInteractive()) {
	      p.set(pt);
	      p.z = -2.8f;
	    }
	      tkp.set(pt);

	      setTransform(500, 500,
	      	    500, 500);
	  }
}
