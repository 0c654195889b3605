/*
 * Binds a key-frame sequence to one target property id and, once added to a controller, a motion.
 * The constructor rejects a null sequence, an unknown property and a sequence whose dimension
 * differs from the property's component count, so a built object always has matching sizes: color
 * 4, alpha 1, and translation, scale and rotation 3.
 */
package jp.co.welrirel.animation;

/** Represents an animation that applies its values to a particular property. */
public class PropertyAnimation {

  public static final int PROPERTY_NONE = -1;

  public static final int PROPERTY_COLOR = 0;

  public static final int PROPERTY_ALPHA = 1;

  public static final int PROPERTY_TRANSLATION = 2;

  public static final int PROPERTY_SCALE = 3;

  public static final int PROPERTY_ROTATION = 4;

  public static final int COLOR_CHANNELS = 4;

  public static final int ALPHA_CHANNELS = 1;

  public static final int VEC3_SIZE = 3;

  public static final int TRANSLATION_SIZE = 3;

  public static final int SCALE_SIZE = 3;

  private KeyFrameSequence sequence = null;

  /**
   * Null until set through AnimationController.addAnimation or setMotion.
   */
  private MotionState motion = null;

  private int property = 0;

  public PropertyAnimation(final KeyFrameSequence seq, final int prop) {
    if (seq == null) {
      throw new NullPointerException("Animation sequence is null.");
    }
    // componentsFor returns PROPERTY_NONE (-1) for an unknown id, so that constant also serves as
    // the error marker for a count.
    final int components = componentsFor(prop);
    if (components == PROPERTY_NONE) {
      throw new IllegalArgumentException("Property can not be accepted.");
    }
    if (components != seq.getDimension()) {
      throw new IllegalArgumentException(
          "Animation sequence is not compatible with property.");
    }
    sequence = seq;
    property = prop;
  }

  public static int componentsFor(final int prop) {
    // This starting value is always replaced by the switch.
    int components = VEC3_SIZE;
    switch (prop) {
    case PROPERTY_COLOR:
      components = COLOR_CHANNELS;
      break;
    case PROPERTY_ALPHA:
      components = ALPHA_CHANNELS;
      break;
    case PROPERTY_TRANSLATION:
    case PROPERTY_SCALE:
    case PROPERTY_ROTATION:
      components = VEC3_SIZE;
      break;
    default:
      components = PROPERTY_NONE;
      break;
    }
    return components;
  }

  public MotionState getMotion() {
    return motion;
  }

  public void setMotion(final MotionState motion) {
    this.motion = motion;
  }

  public KeyFrameSequence getSequence() {
    return sequence;
  }

  public int getProperty() {
    return property;
  }
}
