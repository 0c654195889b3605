/*
 * Holds one animation with the float buffer that receives its values; with a null buffer, a new
 * one sized to the sequence's dimension is made, and anim must be non-null since its sequence is
 * read first.
 */
package jp.co.welrirel.animation;

/** Pairs an animation with its value buffer. */
class AnimationTrack {

  final AnimationPlayer container;

  public PropertyAnimation animation = null;

  public float[] values = null;

  public AnimationTrack(final AnimationPlayer tracks,
      final PropertyAnimation anim, final float[] value) {
    container = tracks;

    final int dimension = anim.getSequence().getDimension();
    animation = anim;

    values = value == null ? new float[dimension] : value;
  }
}
