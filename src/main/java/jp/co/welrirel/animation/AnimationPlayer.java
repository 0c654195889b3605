package jp.co.welrirel.animation;

import java.util.ArrayList;

/** The tracks of an AnimationController: each track writes its sequence's value into its buffer. */
public class AnimationPlayer {

  private final ArrayList<AnimationTrack> tracks = new ArrayList<AnimationTrack>();

  public void addTrack(final PropertyAnimation anim, final float[] buf) {
    tracks.add(new AnimationTrack(this, anim, buf));
  }

  public PropertyAnimation getTrack(final int index) {
    return tracks.get(index).animation;
  }

  public int getTrackCount() {
    return tracks.size();
  }

  public void clear() {
    tracks.clear();
  }

  /**
   * Evaluates every track at its motion's position for now (now itself when a track has no
   * motion). Returns true while any track is before its last key frame.
   */
  public boolean update(final long now) {
    boolean running = false;
    for (int i = 0; i < tracks.size(); i++) {
      final AnimationTrack track = tracks.get(i);
      final MotionState motion = track.animation.getMotion();
      final float position = motion == null ? now : motion.getPosition(now);
      running |= track.animation.getSequence().getValue(position, track.values);
    }
    return running;
  }

  /** Copies the current values into the layer by property. */
  public void applyTo(final LayerProperties layer) {
    for (int i = 0; i < tracks.size(); i++) {
      final AnimationTrack track = tracks.get(i);
      switch (track.animation.getProperty()) {
      case PropertyAnimation.PROPERTY_COLOR:
        layer.setColor(track.values);
        break;
      case PropertyAnimation.PROPERTY_ALPHA:
        layer.setAlpha((int) (track.values[0] * 255));
        break;
      case PropertyAnimation.PROPERTY_TRANSLATION:
        layer.setTranslation(track.values);
        break;
      case PropertyAnimation.PROPERTY_SCALE:
        layer.setScale(track.values);
        break;
      default:
        // LayerProperties takes rotation only as one float (setRotation), so rotation tracks are
        // not copied.
        break;
      }
    }
  }
}
